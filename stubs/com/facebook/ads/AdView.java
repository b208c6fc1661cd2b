// Stand-in for the Audience Network SDK (not served, and no ad server here): a banner that stays empty, as no ad fills it.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout
{
    public AdView ( Context context, String placementId, AdSize adSize )
    {
        super ( context );
    }

    /**
     * Requests nothing, unlike the SDK's AdView, which fetches a banner.
     */
    public void loadAd ()
    {
    }

    public void destroy ()
    {
    }
}
