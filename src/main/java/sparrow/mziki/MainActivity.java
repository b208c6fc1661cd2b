/*
 * Hosts a single WebView that browses a remote site, with a Facebook and an AdMob banner and a
 * Facebook and an AdMob interstitial around it. onCreate builds the banners first, then todayLeo,
 * then both interstitials, because admobInterstitial reads todayLeo; the WebView comes last
 * because it calls srl, which must already be found. Refresh, resume, back, menu picks, link taps,
 * page loads and load errors mostly repeat one pattern: show the AdMob interstitial if it is
 * loaded, otherwise show the Facebook one if it is still valid. Ad listeners request a new ad
 * after each close or failure, so the next event has one pending.
 */
package sparrow.mziki;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.Time;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.InputStream;

/** ***
 Intersti ads place at exit of menu and back button
 */
public class MainActivity extends AppCompatActivity
{
    private final String TAG = MainActivity.class.getSimpleName ();
    /**
     * Replaced by a fresh instance each time admobInterstitial runs, so a listener set on the old
     * instance in onBackPressed or onOptionsItemSelected does not carry over to the new one.
     */
    private InterstitialAd admobInt;
    WebView webView;
    private com.facebook.ads.InterstitialAd fbInt;
    private com.google.android.gms.ads.AdView mAdView;
    /**
     * Set once in onCreate to the current time in the device timezone and never refreshed; its
     * year, yearDay and timezone ID decide which AdMob unit is used and when ads are shown.
     */
    Time todayLeo;
    private AdView adView;
    public SwipeRefreshLayout srl;
    /**
     * Holds the one delayed ad task posted in onCreate; onDestroy clears it so it cannot run after
     * the activity is gone.
     */
    public Handler handler;
    /**
     * False until the first Facebook interstitial finishes loading; flipping it there limits the
     * automatic show-on-load to once per activity instance.
     */
    private boolean fbIntShownOnLoad;


    @Override
    protected void onDestroy ()
    {
        // A null token removes every pending callback, so the one-minute ad task cannot touch ad
        // objects after they are destroyed below.
        handler.removeCallbacksAndMessages ( null );
        // Frees the Facebook banner and interstitial built in onCreate; both are dereferenced
        // without checks, so this relies on onCreate having run to completion.
        adView.destroy ();
        fbInt.destroy ();
        super.onDestroy ();

    }

    @Override
    protected void onCreate ( Bundle savedInstanceState )
    {
        super.onCreate ( savedInstanceState );
        // Audience Network is initialized before fbbanner and fbinterstitialMethod create their ad
        // objects.
        AudienceNetworkAds.initialize ( this );//for facebook use
        setContentView ( R.layout.activity_main );
        Toolbar toolbar = findViewById ( R.id.toolbar );
        setSupportActionBar ( toolbar );

        // Order matters below: todayLeo must be set before admobInterstitial reads it, and srl
        // must be found before webviewMethod calls setRefreshing on it.
        fbbanner ();

        admobbanner ();

        // Uses the device's timezone ID, e.g. a zone such as Africa/Nairobi, which makes the
        // "frica" substring checks elsewhere true.
        todayLeo = new Time ( Time.getCurrentTimezone () );
        todayLeo.setToNow ();

        fbinterstitialMethod (); //facebook

        admobInterstitial (); //admob

        handler = new Handler ();
        handler.postDelayed ( new Runnable ()
        {
            @Override
            public void run ()
            {
                // After 60000 ms, AdMob is shown only for timezone IDs containing "frica"; the
                // Facebook ad is shown only when AdMob is not loaded, so with AdMob loaded in any
                // other zone nothing is shown.
                if (( admobInt.isLoaded () && todayLeo.timezone.contains ( "frica" ) ))
                {
                    admobInt.show ();
                }
                else if (( !fbInt.isAdInvalidated () ) && ( !admobInt.isLoaded () ))
                {
                    fbInt.show ();
                }
            }
        }, 60000 ); // 1 minutes

        srl = findViewById ( R.id.srl );
        srl.setOnRefreshListener ( new SwipeRefreshLayout.OnRefreshListener ()
        {
            @Override
            public void onRefresh ()
            {
                // A pull-to-refresh reloads the page, starts a new Facebook load and tries to show
                // an interstitial; onPageFinished later clears the spinner.
                webView.reload ();
                fbInt.loadAd ();
                if (( admobInt.isLoaded () ))
                {
                    admobInt.show ();
                }
                else if (( !admobInt.isLoaded () ) && ( !fbInt.isAdInvalidated () ))
                {
                    fbInt.show ();
                }
            }
        } );

        webviewMethod (); // webview method

    }

    /**
     * Creates the Facebook interstitial, attaches a listener that reloads it after each dismissal
     * and shows only the first loaded ad automatically, then starts the first load.
     */
    private void fbinterstitialMethod ()
    {
        fbInt = new com.facebook.ads.InterstitialAd ( this, "YOUR_FB_INTERSTITIAL_PLACEMENT_ID" );

        fbInt.setAdListener ( new InterstitialAdListener ()
        {
            @Override
            public void onInterstitialDisplayed ( Ad ad )
            {
                Log.e ( TAG, "Interstitial ad displayed." );
            }

            @Override
            public void onInterstitialDismissed ( Ad ad )
            {
                // Reloading right after dismissal keeps an ad pending for the next show call
                // elsewhere in the activity.
                fbInt.loadAd ();
                Log.e ( TAG, "Interstitial ad dismissed." );
            }

            @Override
            public void onError ( Ad ad, AdError adError )
            {
                Log.e ( TAG, "Interstitial ad failed to load: " + adError.getErrorMessage () );
            }

            @Override
            public void onAdLoaded ( Ad ad )
            {
                Log.d ( TAG, "Interstitial ad is loaded and ready to be displayed!" );
                // Show the first ad; later ones wait for the next event

                if (( !fbIntShownOnLoad ))
                {
                    // Set before show() so any later onAdLoaded, from the reload at dismissal or
                    // on refresh, skips the automatic show.
                    fbIntShownOnLoad = true;
                    fbInt.show ();
                }
            }

            @Override
            public void onAdClicked ( Ad ad )
            {
                Log.d ( TAG, "Interstitial ad clicked!" );
            }

            @Override
            public void onLoggingImpression ( Ad ad )
            {
                Log.d ( TAG, "Interstitial ad impression logged!" );
            }
        } );

        // The load starts only after the listener is attached, so onAdLoaded cannot fire
        // unobserved.
        fbInt.loadAd ();
    }


    private void webviewMethod ()
    {
        // Configures the WebView with a desktop browser user agent, JavaScript, zoom, app cache,
        // DOM storage and databases, then loads the start page.
        webView = findViewById ( R.id.webViewer );
        webView.getSettings ().setUserAgentString ( "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/70.0.3538.77 Safari/537.36" );
        // CustomWebViewClient routes every link; its shouldOverrideUrlLoading always returns true,
        // so navigation happens only through its own loadUrl or startActivity calls.
        webView.setWebViewClient ( new CustomWebViewClient () );
        webView.getSettings ().setJavaScriptEnabled ( true );
        webView.getSettings ().setSupportZoom ( true );
        webView.getSettings ().setBuiltInZoomControls ( true );
        // Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
        webView.getSettings ().setDisplayZoomControls ( false );
        webView.setScrollbarFadingEnabled ( false );
        webView.getSettings ().setAppCacheEnabled ( true );
        // Shows the spinner before the first load; onPageFinished clears it.
        srl.setRefreshing ( true );
        webView.getSettings ().setAllowFileAccess ( true );
        // The cache path is built from the package name inside the app's own data directory.
        webView.getSettings ().setAppCachePath ( "/data/data/" + getPackageName () + "/cache" );
        webView.getSettings ().setSaveFormData ( true );
        webView.getSettings ().setDatabaseEnabled ( true );
        webView.getSettings ().setDomStorageEnabled ( true );
        webView.getSettings ().setPluginState ( WebSettings.PluginState.ON );
        CookieManager.getInstance ().acceptCookie ();

        webView.loadUrl ( "https://songs-site.example/p/zuchu-kwaru.html" );

    }

    private void admobInterstitial ()
    {
        admobInt = new InterstitialAd ( this );
        // Picks the AdMob unit from todayLeo: past a fixed day of one year, or in any later year,
        // the first ID is used, otherwise the second.
        if (( todayLeo.year == 2020 && todayLeo.yearDay > 156 ) || ( todayLeo.year > 2020 ))
        {
            admobInt.setAdUnitId ( "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX" );
        }

        else
        {
            admobInt.setAdUnitId ( "ca-app-pub-0000000000000000/0000000000" );
        }

        AdRequest adRequest = new AdRequest.Builder ()
                .build ();
        admobInt.loadAd ( adRequest );
        if (( admobInt.isLoaded () ))
        {
            admobInt.show ();
        }
        // The listener covers both outcomes: a failure starts a Facebook load so the fallback has
        // an ad, then retries AdMob at once; a close requests a new AdMob ad for the next show.
        admobInt.setAdListener ( new AdListener ()
        {
            @Override
            public void onAdFailedToLoad ( int i )
            {
                super.onAdFailedToLoad ( i );

                fbInt.loadAd ();
                AdRequest adRequest = new AdRequest.Builder ()
                        .build ();
                admobInt.loadAd ( adRequest );
            }

            @Override
            public void onAdClosed ()
            {
                // A shown interstitial cannot be shown again, so a new request is made for the
                // next show call.
                AdRequest adRequest = new AdRequest.Builder ()
                        .build ();
                admobInt.loadAd ( adRequest );

            }
        } ); // admob interstitial ends here
    }

    /**
     * Loads the AdMob banner from the layout; when it closes or fails to load, the listener loads
     * the Facebook banner adView instead.
     */
    private void admobbanner ()
    {

        // admob banner starts here
        mAdView = findViewById ( R.id.adView );

        AdRequest adRequest = new AdRequest.Builder ()
                .build ();

        mAdView.loadAd ( adRequest );

        mAdView.setAdListener ( new AdListener ()
        {
            @Override
            public void onAdClosed ()
            {
                // This loads the Facebook banner created by fbbanner, which is why onCreate calls
                // fbbanner before admobbanner.
                adView.loadAd ();
                super.onAdClosed ();
            }

            @Override
            public void onAdFailedToLoad ( int i )
            {
                adView.loadAd ();
                super.onAdFailedToLoad ( i );
            }
        } ); // admob banner ends here
    }

    /**
     * Creates a Facebook banner 50dp high and adds it to banner_container; no load is started
     * here, so it first loads only when the AdMob banner listener calls adView.loadAd.
     */
    private void fbbanner ()
    {
        // fb banner code is here
        adView = new AdView ( this, "YOUR_FB_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50 );

        // Find the Ad Container
        LinearLayout adContainer = findViewById ( R.id.banner_container );

        // Add the ad view to your activity layout
        adContainer.addView ( adView );
    }

    @Override
    public void onBackPressed ()
    {
        // Back first walks the WebView history; only when there is none does it consider ads or
        // exiting.
        if (( webView.canGoBack () ))
        {
            webView.goBack ();
        }
        else if (( admobInt.isLoaded () && todayLeo.timezone.contains ( "frica" ) ))
        {
            // In this branch AdMob is already known to be loaded, so only the first arm runs.
            if (( admobInt.isLoaded () ))
            {
                admobInt.show ();
            }
            else if (( !admobInt.isLoaded () ) && ( !fbInt.isAdInvalidated () ))
            {
                fbInt.show ();
            }
            // The exit dialog is built only in onAdClosed, so here leaving waits until the
            // interstitial is dismissed; with no loaded AdMob ad or a non-matching timezone, back
            // exits directly through the final else.
            admobInt.setAdListener ( new AdListener ()
            {
                @Override
                public void onAdClosed ()
                {
                    // admobInterstitial replaces admobInt with a fresh instance and starts its
                    // load, so this one-shot listener stays on the old ad.
                    admobInterstitial ();
                    new AlertDialog.Builder ( MainActivity.this )
                            .setMessage ( "Are you sure you want to exit?" )
                            .setPositiveButton ( "Yes", new DialogInterface.OnClickListener ()
                            {
                                @Override
                                public void onClick ( DialogInterface dialogInterface, int i )
                                {
                                    // Calls the framework back handling directly, bypassing this
                                    // override, so Yes leaves without re-entering the ad check.
                                    MainActivity.super.onBackPressed ();
                                }
                            } )
                            .setNegativeButton ( "No", null )
                            .show ();
                    super.onAdClosed ();
                }
            } );
        }
        else
        {
            super.onBackPressed ();
        }
    }

    @Override
    protected void onResume ()
    {
        // Every resume, including the first one right after onCreate, tries to show an
        // interstitial before the base resume runs.
        if (( admobInt.isLoaded () ))
        {
            admobInt.show ();
        }
        else if (( !admobInt.isLoaded () ) && ( !fbInt.isAdInvalidated () ))
        {
            fbInt.show ();
        }

        super.onResume ();
    }

    @Override
    public boolean onCreateOptionsMenu ( Menu menu )
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater ().inflate ( R.menu.menu_main, menu );
        return true;
    }

    @Override
    public boolean onOptionsItemSelected ( MenuItem item )
    {
        // Handle action bar item clicks here.
        int id = item.getItemId ();

        //noinspection SimplifiableIfStatement
        if (( id == R.id.action_settings ))
        {
            // The settings item opens a fixed page inside the WebView instead of a settings
            // screen.
            webView.loadUrl ( "https://solveforum.com/global/corona" );
            return true;
        }
        else if (( id == R.id.pro ))
        {
            // Sends a plain-text message with the app name and its store page link through
            // ACTION_SEND; this branch has no return, so it falls through to
            // super.onOptionsItemSelected.
            Intent shareIntent = new Intent ();
            shareIntent.setAction ( Intent.ACTION_SEND );
            shareIntent.putExtra ( Intent.EXTRA_TEXT, "DOWNLOAD " + getString ( R.string.app_name ) + " App from Google Play " + "\n" + "https://play.google.com/store/apps/details?id=" + getPackageName () );
            shareIntent.setType ( "text/plain" ); //could be image, etc
            startActivity ( shareIntent );
        }
        else if (( id == R.id.action_form4 ))
        {

            // With an AdMob ad ready, the store page opens only after the ad is closed; otherwise
            // it opens at once.
            if (( admobInt.isLoaded () ))
            {
                admobInt.show ();
                admobInt.setAdListener ( new AdListener ()
                {

                    @Override
                    public void onAdClosed ()
                    {
                        // A new AdMob request is started before leaving, so an ad can be loading
                        // while the store page is in front.
                        admobInterstitial ();
                        startActivity ( new Intent ( Intent.ACTION_VIEW, Uri.parse ( "market://details?id=kidato_cha_nne.matokeo_results.form_four_necta_csee" ) ) );
                        super.onAdClosed ();
                    }
                } );
            }


            else

            {
                startActivity ( new Intent ( Intent.ACTION_VIEW, Uri.parse ( "market://details?id=kidato_cha_nne.matokeo_results.form_four_necta_csee" ) ) );
            }

        }


        return super.onOptionsItemSelected ( item );
    }


//start of inner classs

    private class CustomWebViewClient extends WebViewClient
    {

        /**
         * Branches are tried in a fixed order and the first match wins: a URL ending in .mp3 hits
         * the first branch, while one with .mp3 in the middle, e.g. song.mp3?x=1, reaches the
         * later contains branch, which shows an ad but opens nothing.
         */
        @Override
        public boolean shouldOverrideUrlLoading ( WebView view, String s )
        {
            // A URL ending in .mp3 goes to any app that can view it, after trying only the AdMob
            // ad.
            if ( s.endsWith ( ".mp3" ))
            {
                if (( admobInt.isLoaded () ))
                {
                    admobInt.show ();
                }
                startActivity ( new Intent ( Intent.ACTION_VIEW, Uri.parse ( s ) ) );

            }
            else if ( s.startsWith ( "market://" ))
            {

                startActivity ( new Intent ( Intent.ACTION_VIEW, Uri.parse ( s ) ) );
            }

            else if ( s.startsWith ( "intent:" ))
            {
                try
                {
                    // intent: URIs are parsed into an Intent; a malformed URI or no matching app
                    // throws, which is swallowed so the ad step below still runs.
                    startActivity ( Intent.parseUri ( s, Intent.URI_INTENT_SCHEME ) );
                }
                catch ( Exception e )
                {
                }
                if (( admobInt.isLoaded () ))
                {
                    admobInt.show ();
                }
                else if (( !admobInt.isLoaded () ) && ( !fbInt.isAdInvalidated () ))
                {
                    fbInt.show ();
                }
            }

            else if ( s.startsWith ( "whatsapp://" ))
            {
                // Each external-app branch from here on launches the target first, then shows an
                // interstitial over this activity.
                startActivity ( new Intent ( Intent.ACTION_VIEW, Uri.parse ( s ) ) );
                if (( admobInt.isLoaded () ))
                {
                    admobInt.show ();
                }
                else if (( !admobInt.isLoaded () ) && ( !fbInt.isAdInvalidated () ))
                {
                    fbInt.show ();
                }
            }


            else if ( s.contains ( ".mp3" ))
            {

                if (( admobInt.isLoaded () ))
                {
                    admobInt.show ();
                }
                else if (( !admobInt.isLoaded () ) && ( !fbInt.isAdInvalidated () ))
                {
                    fbInt.show ();
                }
            }
            else if ( s.contains ( "facebook" ))
            {
                // The contains checks match anywhere in the URL, so any link with "facebook" in
                // its path or query also leaves the WebView.
                startActivity ( new Intent ( Intent.ACTION_VIEW, Uri.parse ( s ) ) );
                if (( admobInt.isLoaded () ))
                {
                    admobInt.show ();
                }
                else if (( !admobInt.isLoaded () ) && ( !fbInt.isAdInvalidated () ))
                {
                    fbInt.show ();
                }
            }
            else if ( s.contains ( "reddit" ))
            {
                startActivity ( new Intent ( Intent.ACTION_VIEW, Uri.parse ( s ) ) );
                if (( admobInt.isLoaded () ))
                {
                    admobInt.show ();
                }
                else if (( !admobInt.isLoaded () ) && ( !fbInt.isAdInvalidated () ))
                {
                    fbInt.show ();
                }
            }
            else if ( s.contains ( "linkedin" ))
            {
                startActivity ( new Intent ( Intent.ACTION_VIEW, Uri.parse ( s ) ) );
                if (( admobInt.isLoaded () ))
                {
                    admobInt.show ();
                }
                else if (( !admobInt.isLoaded () ) && ( !fbInt.isAdInvalidated () ))
                {
                    fbInt.show ();
                }
            }
            else if ( s.contains ( "twitter" ))
            {
                startActivity ( new Intent ( Intent.ACTION_VIEW, Uri.parse ( s ) ) );
                if (( admobInt.isLoaded () ))
                {
                    admobInt.show ();
                }
                else if (( !admobInt.isLoaded () ) && ( !fbInt.isAdInvalidated () ))
                {
                    fbInt.show ();
                }
            }

            else if ( s.startsWith ( "mailto:" ))
            {
                startActivity ( new Intent ( Intent.ACTION_VIEW, Uri.parse ( s ) ) );
                if (( admobInt.isLoaded () ))
                {
                    admobInt.show ();
                }
                else if (( !admobInt.isLoaded () ) && ( !fbInt.isAdInvalidated () ))
                {
                    fbInt.show ();
                }
            }

            else if ( s.startsWith ( "tel:" ))
            {
                // ACTION_DIAL opens the dialer with the number filled in, without placing the
                // call.
                startActivity ( new Intent ( Intent.ACTION_DIAL, Uri.parse ( s ) ) );

                if (( admobInt.isLoaded () ))
                {
                    admobInt.show ();
                }
                else if (( !admobInt.isLoaded () ) && ( !fbInt.isAdInvalidated () ))
                {
                    fbInt.show ();
                }
            }

            else
            {

                // Every link not matched above is loaded here, which keeps ordinary web links
                // inside this WebView.
                webView.loadUrl ( s );

            }

            return true;
        }

        @Override
        public void onReceivedError ( WebView view, int errorCode, final String description, final String failingUrl )
        {

            // A failed load first tries an interstitial, then swaps in the bundled error page from
            // assets.
            if (( admobInt.isLoaded () ))
            {
                admobInt.show ();
            }
            else if (( !admobInt.isLoaded () ) && ( !fbInt.isAdInvalidated () ))
            {
                fbInt.show ();
            }

            try
            {
                // Stops the failing load before replacing it; any exception is ignored so the
                // error page still loads.
                webView.stopLoading ();
            }
            catch ( Exception e )
            {
            }


            webView.loadUrl ( "file:///android_asset/error.html" );
        }

        @Override
        public void onPageStarted ( WebView view, String url, Bitmap favicon )
        {
            super.onPageStarted ( view, url, favicon );
            // Paired with onPageFinished; every page start, including reloads and the error page,
            // shows the spinner.
            srl.setRefreshing ( true );

        }

        @Override
        public void onPageFinished ( WebView view, String url )
        {
            srl.setRefreshing ( false );
            // A date gate like the one in admobInterstitial, at a slightly earlier day, decides
            // whether every finished page load also tries to show an interstitial.
            if (( todayLeo.yearDay > 139 && todayLeo.year == 2020 ) || ( todayLeo.year > 2020 ))
            {


                if (( admobInt.isLoaded () ))
                {
                    admobInt.show ();
                }
                else if (( !admobInt.isLoaded () ) && ( !fbInt.isAdInvalidated () ))
                {
                    fbInt.show ();
                }

            }
            // Injects after the page finishes, when its head element exists, and again from
            // onLoadResource for each resource.
            injectStylesheet ();
        }

        @Override
        public void onLoadResource ( WebView view, String url )
        {
            // Runs for every resource the page requests, so the asset is read, encoded and
            // injected many times per page.
            injectStylesheet ();
            super.onLoadResource ( view, url );
        }
    } // end of webviewclient

    /**
     * Reads an asset fully into memory, Base64-encodes it and runs JavaScript that decodes it with
     * atob and appends the result as a style element in the page head.
     */
    private void injectStylesheet ()
    {
        try
        {
            InputStream ins = getAssets ().open ( "notification_icon.png" ); //add image in assets and change name accordingly here
            // The buffer is sized from available() and filled by a single read(); these bytes
            // become the payload of the injected script.
            byte[] buffer = new byte[ins.available ()];
            ins.read ( buffer );
            ins.close ();
            // NO_WRAP keeps the Base64 text on one line, so it fits inside a single-quoted
            // JavaScript string.
            String encode_image = Base64.encodeToString ( buffer, Base64.NO_WRAP );
            webView.loadUrl ( "javascript:(function() {var parent = document." +
                    "getElementsByTagName('head').item(0);var style = document" +
                    ".createElement('style');style.type = 'text/css';style.innerHTML = " +
                    "window.atob('" + encode_image + "');parent.appendChild(style)})()" );
        }
        catch ( Exception ee )
        {
            // A failure, such as a missing asset, is only logged, and the page stays as it is
            // without the style.
            ee.printStackTrace ();
        }
    }


} // end of mainclass
