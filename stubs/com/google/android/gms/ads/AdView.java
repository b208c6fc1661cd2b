// Stand-in for Google Mobile Ads (no ad server can be reached here): a banner, shown as a plain strip that says "Ad".
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout
{
    private AdListener listener;

    public AdView ( Context context, AttributeSet attrs )
    {
        super ( context, attrs );
    }

    public void setAdListener ( AdListener listener )
    {
        this.listener = listener;
    }

    public void loadAd ( AdRequest request )
    {
        // No server is asked: a connected network adds a green "Ad" strip, and success tells the
        // listener nothing, unlike the SDK.
        request.load ( getContext (), () ->
        {
            TextView ad = new TextView ( getContext () );
            ad.setText ( "Ad" );
            ad.setGravity ( Gravity.CENTER );
            ad.setPadding ( 0, 16, 0, 16 );
            ad.setTextColor ( Color.WHITE );
            ad.setBackgroundColor ( 0xFF2E7D32 );
            addView ( ad );
        }, () ->
        {
            if ( listener != null )
            {
                listener.onAdFailedToLoad ( AdRequest.ERROR_CODE_NETWORK_ERROR );
            }
        } );
    }
}
