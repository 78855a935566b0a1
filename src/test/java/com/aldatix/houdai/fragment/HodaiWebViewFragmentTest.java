/*
 * Exercises the WebViewClient that the start-up screen sets on its product list WebView by calling
 * shouldOverrideUrlLoading and onReceivedError directly. setUp marks the introduction as seen and
 * launches StartUpStartActivity with a MAIN intent. It then waits for the first page load and for
 * every loader of the container fragment and of the activity to finish. Last, it clears the
 * started activities so each test sees only the intents its own calls produce.
 */
package com.aldatix.houdai.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.LoaderManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.aldatix.houdai.R;
import com.aldatix.houdai.TestSupport;
import com.aldatix.houdai.activity.NoNetworkActivity;
import com.aldatix.houdai.activity.StartUpStartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The WebView client of the product list page: only hosts of browserNoStartDomain (127.0.0.1 here)
 * stay in the WebView, others go to the browser; connection errors open the network-off screen.
 */
@RunWith(RobolectricTestRunner.class)
public class HodaiWebViewFragmentTest {

    private StartUpStartActivity activity;
    private WebView web;
    private WebViewClient client;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // Saved with commit so the value is on disk before the activity reads preferences during
        // launch.
        TestSupport.prefs().edit().putBoolean("introduction", true).commit();
        activity = TestSupport.launch(StartUpStartActivity.class, new Intent(Intent.ACTION_MAIN));
        web = activity.findViewById(R.id.webView);
        TestSupport.waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        // the drawer and launch-message loaders may still start screens
        LoaderManager loaders = activity.getSupportFragmentManager().findFragmentById(R.id.container)
                .getLoaderManager();
        TestSupport.waitUntil(() -> !loaders.hasRunningLoaders()
                && !activity.getSupportLoaderManager().hasRunningLoaders());
        // The client is taken from the shadow after the page has loaded, so it is the one the
        // screen installed.
        client = shadowOf(web).getWebViewClient();
        // Anything started during launch is dropped here, so getNextStartedActivity returns only
        // intents caused by the client calls below.
        shadowOf(activity).clearNextStartedActivities();
    }

    @Test
    public void onlyAllowedHostsStayInWebView() {
        ShadowActivity shadow = shadowOf(activity);
        // Returning false keeps the load inside the WebView, and no activity may be started for
        // it.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://127.0.0.1:1/web/faq.html"));
        assertNull(shadow.getNextStartedActivity());
        // These cover a host that starts with the allowed one, a host that ends with it, and a
        // mailto link with no host at all; each must go out as a VIEW intent carrying the URL
        // unchanged.
        for (String url : new String[] {"http://127.0.0.1.example.com/", "http://x127.0.0.1/",
                "mailto:a@example.com"}) {
            assertTrue(url, client.shouldOverrideUrlLoading(web, url));
            Intent browser = shadow.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(url, browser.getDataString());
        }
        // a scheme that no installed app handles is dropped, not thrown
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, "nohandler:x"));
    }

    @Test
    public void connectionErrorsOpenNetworkOffScreen() {
        // ERROR_BAD_URL is not treated as a connection error, so no screen may open.
        client.onReceivedError(web, WebViewClient.ERROR_BAD_URL, "bad", "http://127.0.0.1/");
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Each of the three codes must start NoNetworkActivity by itself; reading the next started
        // activity consumes it before the next code is tried.
        for (int code : new int[] {WebViewClient.ERROR_HOST_LOOKUP, WebViewClient.ERROR_CONNECT,
                WebViewClient.ERROR_TIMEOUT}) {
            client.onReceivedError(web, code, "offline", "http://127.0.0.1/");
            assertEquals(NoNetworkActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
