/*
 * Starts MainActivity once under Robolectric and prints the action bar title, each toolbar menu
 * title and the URL the WebView last loaded. It then draws the window's decor view into a bitmap
 * and writes that bitmap as a PNG. Nothing is asserted, so the printout and the image are the only
 * results.
 */
package sparrow.mziki;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/** Starts the app in its host here, Robolectric (see README), and saves its window as target/screen.png. */
@RunWith ( RobolectricTestRunner.class )
@GraphicsMode ( GraphicsMode.Mode.NATIVE )
public class Launch
{
    @Test
    public void start () throws Exception
    {
        // setup() runs create, start, postCreate, resume and visible, so the activity is resumed
        // and its window attached before anything is read.
        MainActivity activity = Robolectric.buildActivity ( MainActivity.class ).setup ().get ();
        // Runs every main-looper task that falls due within one simulated second, which includes
        // ad loads posted with a one-second delay.
        shadowOf ( getMainLooper () ).idleFor ( Duration.ofSeconds ( 1 ) );
        System.out.println ( "Action bar: " + activity.getSupportActionBar ().getTitle () );
        Menu menu = (( Toolbar ) activity.findViewById ( R.id.toolbar )).getMenu ();
        for ( int i = 0; i < menu.size (); i++ )
        {
            System.out.println ( "Menu: " + menu.getItem ( i ).getTitle () );
        }
        System.out.println ( "WebView: " + shadowOf ( activity.webView ).getLastLoadedUrl () );
        View window = activity.getWindow ().getDecorView ();
        // The size comes from the decor view's last layout, and createBitmap throws if the width
        // or height is zero.
        Bitmap screen = Bitmap.createBitmap ( window.getWidth (), window.getHeight (), Bitmap.Config.ARGB_8888 );
        window.draw ( new Canvas ( screen ) );
        // The path is relative to the working directory, and the stream throws if the target
        // folder does not exist.
        try ( FileOutputStream png = new FileOutputStream ( "target/screen.png" ) )
        {
            screen.compress ( Bitmap.CompressFormat.PNG, 100, png );
        }
    }
}
