/*
 * Robolectric tests of MainActivity that cover the toolbar, how the WebView client handles URLs,
 * pull-to-refresh, back navigation, the menu and when ads appear. Each test gets a fresh, resumed
 * activity from start(), with the default time zone set to Dar es Salaam and restored afterwards.
 * Simulated time moves only when a test idles the main looper. idle(1) therefore lets the
 * one-second ad loads in AdRequest finish, and longer idles reach the app's timed ads.
 * Interstitials appear as dialogs, and closeAd dismisses them so the ad listener's onAdClosed
 * runs.
 */
package sparrow.mziki;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.time.Duration;
import java.util.TimeZone;

@RunWith ( RobolectricTestRunner.class )
public class MainActivityTest
{
    // Play Store link that the form-four menu item is expected to open.
    private static final String MARKET_FORM4 = "market://details?id=kidato_cha_nne.matokeo_results.form_four_necta_csee";
    // JUnit makes a new instance for each test, so this is read before start() changes the
    // default, and restoreTimeZone can put it back for later tests.
    private final TimeZone timeZone = TimeZone.getDefault ();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    // Tests call the client's callbacks directly, as if pages were loading, and read through the
    // shadow what the WebView was told to load.
    private ShadowWebView web;
    private WebViewClient client;

    @Before
    public void start ()
    {
        // Set before the activity is built, so its creation already sees this zone.
        TimeZone.setDefault ( TimeZone.getTimeZone ( "Africa/Dar_es_Salaam" ) );
        controller = Robolectric.buildActivity ( MainActivity.class ).setup ();
        activity = controller.get ();
        web = shadowOf ( activity.webView );
        client = web.getWebViewClient ();
    }

    @After
    public void restoreTimeZone ()
    {
        TimeZone.setDefault ( timeZone );
    }

    private static void idle ( int seconds )
    {
        // Moves the looper clock forward and runs every task that falls due, delayed ones
        // included.
        shadowOf ( getMainLooper () ).idleFor ( Duration.ofSeconds ( seconds ) );
    }

    private static Dialog shownDialog ()
    {
        // Only a dialog still on screen counts, so a dismissed ad or question gives null, as does
        // no dialog at all.
        Dialog dialog = ShadowDialog.getLatestDialog ();
        return dialog != null && dialog.isShowing () ? dialog : null;
    }

    private static void closeAd ()
    {
        // Throws NullPointerException when no dialog is showing, so each call also asserts that an
        // ad was up.
        shownDialog ().dismiss ();
        // A dismiss listener is delivered through a looper message, so this idle is what lets the
        // ad's onAdClosed run.
        shadowOf ( getMainLooper () ).idle ();
    }

    private void showAndCloseAdOnResume ()
    {
        // One second lets the interstitial load; the pause and resume then make the app show it,
        // and closeAd fails if it does not.
        idle ( 1 );
        controller.pause ().resume ();
        closeAd ();
    }

    private Intent startedActivity ()
    {
        // Each call consumes one started intent and gives null once none are left.
        return shadowOf ( activity ).getNextStartedActivity ();
    }

    private void select ( int id )
    {
        (( Toolbar ) activity.findViewById ( R.id.toolbar )).getMenu ().performIdentifierAction ( id, 0 );
    }

    @Test
    public void startsWithToolbarSpinnerAndSongsPage ()
    {
        assertEquals ( "Mziki", activity.getSupportActionBar ().getTitle () );
        // The spinner is already on because the first page is still loading.
        assertTrue ( activity.srl.isRefreshing () );
        assertEquals ( "https://songs-site.example/p/zuchu-kwaru.html", web.getLastLoadedUrl () );
        assertTrue ( activity.webView.getSettings ().getJavaScriptEnabled () );
        // After the one-second load with a network, the banner holds exactly the one "Ad" strip.
        idle ( 1 );
        assertEquals ( 1, (( ViewGroup ) activity.findViewById ( R.id.adView )).getChildCount () );
    }

    @Test
    public void ordinaryLinkLoadsInTheWebViewWithTheSpinner ()
    {
        String link = "https://songs-site.example/p/another.html";
        // true means the client handled the URL itself by loading it into the same WebView.
        assertTrue ( client.shouldOverrideUrlLoading ( activity.webView, link ) );
        assertEquals ( link, web.getLastLoadedUrl () );
        client.onPageStarted ( activity.webView, link, null );
        assertTrue ( activity.srl.isRefreshing () );
        client.onPageFinished ( activity.webView, link );
        assertFalse ( activity.srl.isRefreshing () );
    }

    @Test
    public void stylesheetGoesIntoEveryPage () throws Exception
    {
        InputStream css = activity.getAssets ().open ( "notification_icon.png" );
        // The bytes of the notification_icon.png asset serve as the stylesheet; the test expects
        // them base64-encoded inside a javascript: URL that decodes them with atob.
        String style = "window.atob('" + Base64.encodeToString ( css.readAllBytes (), Base64.NO_WRAP ) + "')";
        client.onPageFinished ( activity.webView, "https://songs-site.example/" );
        assertTrue ( web.getLastLoadedUrl ().startsWith ( "javascript:" ) );
        assertTrue ( web.getLastLoadedUrl ().contains ( style ) );
        // A new page replaces the last loaded URL, so the next check shows that onLoadResource
        // injected the style again.
        activity.webView.loadUrl ( "https://songs-site.example/p/another.html" );
        client.onLoadResource ( activity.webView, "https://songs-site.example/song.jpg" );
        assertTrue ( web.getLastLoadedUrl ().contains ( style ) );
    }

    @Test
    public void linksGoToOtherAppsOrStayOut ()
    {
        // Lets the interstitial load, so the first link out also shows an ad.
        idle ( 1 );
        String song = "https://songs-site.example/zuchu.mp3";
        client.shouldOverrideUrlLoading ( activity.webView, song );
        assertEquals ( song, startedActivity ().getDataString () );
        // Closing that ad starts no new one at once, because a fresh load takes another second; so
        // market and mailto links below open as plain ACTION_VIEW intents with their URL
        // unchanged.
        closeAd ();
        for ( String link : new String[]{ "market://details?id=sparrow.mziki", "mailto:mziki@songs-site.example" } )
        {
            client.shouldOverrideUrlLoading ( activity.webView, link );
            Intent intent = startedActivity ();
            assertEquals ( Intent.ACTION_VIEW, intent.getAction () );
            assertEquals ( link, intent.getDataString () );
        }
        // Gives the next interstitial time to load, so the share link shows one.
        idle ( 1 );
        String share = "https://facebook.com/share";
        client.shouldOverrideUrlLoading ( activity.webView, share );
        // The page stays on the first song because the share link is handed to another app and is
        // not loaded.
        assertEquals ( "https://songs-site.example/p/zuchu-kwaru.html", web.getLastLoadedUrl () );
        assertEquals ( share, startedActivity ().getDataString () );
        assertTrue ( shownDialog () != null );
        // The intent: URL is expected to be parsed, so the started intent carries its market
        // scheme and details path.
        client.shouldOverrideUrlLoading ( activity.webView, "intent://details?id=sparrow.mziki#Intent;scheme=market;end" );
        assertEquals ( "market://details?id=sparrow.mziki", startedActivity ().getDataString () );
        client.shouldOverrideUrlLoading ( activity.webView, "tel:+255700000000" );
        assertEquals ( "tel:+255700000000", startedActivity ().getDataString () );
    }

    @Test
    public void failedPageShowsTheOfflinePage ()
    {
        client.onReceivedError ( activity.webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", "https://songs-site.example/" );
        // A failed host lookup replaces the page with the bundled offline page.
        assertEquals ( "file:///android_asset/error.html", web.getLastLoadedUrl () );
    }

    @Test
    @GraphicsMode ( GraphicsMode.Mode.NATIVE ) // real draws end the spinner's animation, which calls the app's listener
    public void swipeDownReloadsThePage ()
    {
        // This must be on before the activity is built, so start() runs again here to build a new
        // one.
        ShadowView.setUseRealDrawTraversals ( true );
        start ();
        // SwipeRefreshLayout ignores pulls while it is refreshing, so the first page's spinner has
        // to end first.
        client.onPageFinished ( activity.webView, "https://songs-site.example/" );
        idle ( 1 );
        long t = SystemClock.uptimeMillis ();
        // A 600-pixel downward drag, from y 100 to y 700, followed by lifting the finger.
        int[][] moves = { { MotionEvent.ACTION_DOWN, 100 }, { MotionEvent.ACTION_MOVE, 200 }, { MotionEvent.ACTION_MOVE, 700 }, { MotionEvent.ACTION_UP, 700 } };
        for ( int[] move : moves )
        {
            // The first argument is read before t += 50, so each event comes 50 ms after the one
            // before.
            activity.srl.dispatchTouchEvent ( MotionEvent.obtain ( t, t += 50, move[0], 100, move[1], 0 ) );
        }
        // Lets the spinner's animation end, which calls the refresh listener, and lets the ad
        // loaded meanwhile show.
        idle ( 1 );
        assertEquals ( 1, web.getReloadInvocations () );
        assertTrue ( shownDialog () != null );
    }

    @Test
    public void backGoesBackInHistory ()
    {
        // The shadow reports whatever canGoBack is set to, so both branches run without any real
        // history.
        web.setCanGoBack ( true );
        activity.onBackPressed ();
        assertEquals ( 1, web.getGoBackInvocations () );
        web.setCanGoBack ( false );
        activity.onBackPressed ();
        assertTrue ( activity.isFinishing () );
    }

    // With an ad loaded, back at the first page first shows the ad; only after it is closed does
    // the exit question appear. The click is followed by an idle so the button's handler runs.
    private static void answerExitQuestion ( MainActivity activity, int button )
    {
        idle ( 1 );
        activity.onBackPressed ();
        closeAd ();
        AlertDialog question = ( AlertDialog ) shownDialog ();
        assertEquals ( "Are you sure you want to exit?", (( TextView ) question.findViewById ( android.R.id.message )).getText ().toString () );
        question.getButton ( button ).performClick ();
        shadowOf ( getMainLooper () ).idle ();
    }

    @Test
    public void backAtFirstPageShowsAnAdThenAsksToExit ()
    {
        answerExitQuestion ( activity, DialogInterface.BUTTON_NEGATIVE );
        assertFalse ( activity.isFinishing () );
        // After the No answer, resuming shows an ad, and once it is closed nothing else is
        // showing, so the question does not come back.
        showAndCloseAdOnResume ();
        assertNull ( shownDialog () );
        // A second activity is used for the Yes answer, which must finish it.
        MainActivity another = Robolectric.buildActivity ( MainActivity.class ).setup ().get ();
        answerExitQuestion ( another, DialogInterface.BUTTON_POSITIVE );
        assertTrue ( another.isFinishing () );
    }

    @Test
    public void menuOpensCoronaPageSharesAndOpensFormFourApp ()
    {
        select ( R.id.action_settings );
        assertEquals ( "https://solveforum.com/global/corona", web.getLastLoadedUrl () );

        select ( R.id.pro );
        Intent share = startedActivity ();
        assertEquals ( Intent.ACTION_SEND, share.getAction () );
        assertEquals ( "text/plain", share.getType () );
        String text = share.getStringExtra ( Intent.EXTRA_TEXT );
        assertTrue ( text.startsWith ( "DOWNLOAD Mziki App from Google Play" ) );
        assertTrue ( text.endsWith ( "https://play.google.com/store/apps/details?id=sparrow.mziki" ) );

        select ( R.id.action_form4 );
        assertEquals ( MARKET_FORM4, startedActivity ().getDataString () );
        // With an ad loaded, the form-four item first shows the ad and starts nothing; the Play
        // link opens only once the ad is closed.
        idle ( 1 );
        select ( R.id.action_form4 );
        assertNull ( startedActivity () );
        closeAd ();
        assertEquals ( MARKET_FORM4, startedActivity ().getDataString () );
        // The next ad, shown on resume, starts no further intent when it is closed.
        showAndCloseAdOnResume ();
        assertNull ( startedActivity () );
    }

    @Test
    public void adsRetryWithoutNetworkThenShowAfterAMinuteAndOnResume ()
    {
        ConnectivityManager connectivity = ( ConnectivityManager ) activity.getSystemService ( Context.CONNECTIVITY_SERVICE );
        NetworkInfo network = connectivity.getActiveNetworkInfo ();
        // With no active network, every ad load fails after its one-second delay.
        shadowOf ( connectivity ).setActiveNetworkInfo ( null );
        idle ( 30 );
        assertNull ( shownDialog () );
        // The banner is still empty, and no interstitial has shown, after thirty seconds of failed
        // loads.
        assertEquals ( 0, (( ViewGroup ) activity.findViewById ( R.id.adView )).getChildCount () );
        // Once the network is back, an ad has to show within another thirty seconds, or closeAd
        // throws, so failed loads must be retried.
        shadowOf ( connectivity ).setActiveNetworkInfo ( network );
        idle ( 30 );
        closeAd ();
        idle ( 1 );
        // After the timed ad, pausing and resuming shows another one.
        controller.pause ().resume ();
        assertTrue ( shownDialog () != null );
    }

    @Test
    public void destroyedActivityShowsNoAdAfterAMinute ()
    {
        // Full teardown, then more than a minute passes, and no ad dialog may appear.
        controller.pause ().stop ().destroy ();
        idle ( 61 );
        assertNull ( shownDialog () );
    }
}
