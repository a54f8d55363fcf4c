/*
 * Base for the Robolectric tests: before each test it builds a fully set-up MainActivity and takes
 * the WebView and the HandlerControl registered on it as the "Android" JavaScript interface, so
 * tests drive the app as the page would.
 */
package com.evnenor.recarga;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.evnenor.recarga.control.HandlerControl;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public abstract class RecargaTest {

    protected MainActivity activity;
    protected WebView webView;
    protected HandlerControl handler;
    /** bn.png, 10 x 2: 8 black and 2 white, then alternating from white. */
    protected final String imagen = getClass().getResource("/bn.png").toString();

    @Before
    public void iniciar() {
        // setup runs create, start and resume, so onCreate has loaded the page and registered the
        // handler.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.findViewById(R.id.webView);
        handler = (HandlerControl) shadowOf(webView).getJavascriptInterface("Android");
    }
}
