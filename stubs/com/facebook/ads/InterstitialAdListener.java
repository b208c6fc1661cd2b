// Stand-in for the Audience Network SDK (not served, and no ad server here): what a full-screen ad tells the app.
package com.facebook.ads;

public interface InterstitialAdListener
{
    void onInterstitialDisplayed ( Ad ad );

    void onInterstitialDismissed ( Ad ad );

    void onError ( Ad ad, AdError adError );

    void onAdLoaded ( Ad ad );

    void onAdClicked ( Ad ad );

    void onLoggingImpression ( Ad ad );
}
