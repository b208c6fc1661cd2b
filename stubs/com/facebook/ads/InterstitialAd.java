// Stand-in for the Audience Network SDK (not served, and no ad server here): a full-screen ad that no ad ever fills.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad
{
    private final Handler handler = new Handler ( Looper.getMainLooper () );
    private InterstitialAdListener listener;

    public InterstitialAd ( Context context, String placementId )
    {
    }

    public void setAdListener ( InterstitialAdListener listener )
    {
        this.listener = listener;
    }

    public void loadAd ()
    {
        // Always fails with "No fill" after one second; the SDK would request a real ad.
        handler.postDelayed ( () -> listener.onError ( this, new AdError ( "No fill" ) ), 1000 );
    }

    public boolean isAdInvalidated ()
    {
        return true;
    }

    public void show ()
    {
    }

    public void destroy ()
    {
        handler.removeCallbacksAndMessages ( null );
    }
}
