// Stand-in for Google Mobile Ads (no ad server can be reached here): an ad request, and how a load ends.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class AdRequest
{
    static final int ERROR_CODE_NETWORK_ERROR = 2;

    /** Ends a load a moment later on the main thread, as a round trip would: loaded with a network, else failed. */
    void load ( final Context context, final Runnable loaded, final Runnable failed )
    {
        // The SDK's AdRequest has no load method; here the result rests only on whether a network
        // is connected one second later.
        new Handler ( Looper.getMainLooper () ).postDelayed ( () ->
        {
            NetworkInfo network = (( ConnectivityManager ) context.getSystemService ( Context.CONNECTIVITY_SERVICE )).getActiveNetworkInfo ();
            ( network != null && network.isConnected () ? loaded : failed ).run ();
        }, 1000 );
    }

    public static class Builder
    {
        public AdRequest build ()
        {
            return new AdRequest ();
        }
    }
}
