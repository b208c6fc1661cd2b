// Stand-in for Google Mobile Ads (no ad server can be reached here): what an ad tells the app.
package com.google.android.gms.ads;

public abstract class AdListener
{
    /**
     * Only two callbacks here; the SDK's AdListener also has onAdLoaded and onAdOpened.
     */
    public void onAdClosed ()
    {
    }

    public void onAdFailedToLoad ( int errorCode )
    {
    }
}
