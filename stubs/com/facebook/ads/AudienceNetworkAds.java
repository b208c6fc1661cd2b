// Stand-in for the Audience Network SDK (not served, and no ad server here): there is nothing to set up.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds
{
    /**
     * Does nothing here; the SDK's version sets the SDK up.
     */
    public static void initialize ( Context context )
    {
    }
}
