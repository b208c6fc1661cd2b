// Stand-in for Google Mobile Ads (no ad server can be reached here): a full-screen ad, shown as a plain placeholder dialog.
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;

public class InterstitialAd
{
    private final Context context;
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd ( Context context )
    {
        this.context = context;
    }

    public void setAdUnitId ( String adUnitId )
    {
        this.adUnitId = adUnitId;
    }

    public void setAdListener ( AdListener listener )
    {
        this.listener = listener;
    }

    public void loadAd ( AdRequest request )
    {
        // Success only sets the flag, and no onAdLoaded is sent as the SDK would.
        request.load ( context, () -> loaded = true, () ->
        {
            if ( listener != null )
            {
                listener.onAdFailedToLoad ( AdRequest.ERROR_CODE_NETWORK_ERROR );
            }
        } );
    }

    public boolean isLoaded ()
    {
        return loaded;
    }

    public void show ()
    {
        if ( !loaded )
        {
            return;
        }
        loaded = false;
        // Shows a plain dialog naming the ad unit in place of the SDK's full-screen ad; dismissing
        // it reports onAdClosed.
        new AlertDialog.Builder ( context )
                .setTitle ( "Ad" )
                .setMessage ( adUnitId )
                .setPositiveButton ( "Close", null )
                .setOnDismissListener ( dialog ->
                {
                    if ( listener != null )
                    {
                        listener.onAdClosed ();
                    }
                } )
                .show ();
    }
}
