/*
 * Launches CampaignActivity against the test server and checks its WebView. The view loads
 * /web/campaign.html with an Android bridge. When the bridge's Back is called from a thread of its
 * own, the WebView goes back only once the main looper runs.
 */
package com.aldatix.houdai.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.aldatix.houdai.R;
import com.aldatix.houdai.TestSupport;
import com.aldatix.houdai.activity.CampaignActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The campaign screen loads its page with the "Android" bridge. */
@RunWith(RobolectricTestRunner.class)
public class CampaignFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void campaignPageIsLoaded() {
        CampaignActivity activity = TestSupport.launch(CampaignActivity.class, new Intent());
        WebView web = activity.findViewById(R.id.webView);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/web/campaign.html"));
        assertNotNull(shadowOf(web).getJavascriptInterface("Android"));
    }

    /** The page's Back comes on the bridge's own thread; the WebView goes back on the UI thread. */
    @Test
    public void backFromScriptGoesBackOnTheUiThread() throws Exception {
        CampaignActivity activity = TestSupport.launch(CampaignActivity.class, new Intent());
        WebView web = activity.findViewById(R.id.webView);
        // canGoBack is forced true so the back request has history to go back through.
        shadowOf(web).setCanGoBack(true);
        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        // Calls Back by reflection from a separate thread, as a page script would; reflection
        // failures become an AssertionError.
        Thread bridgeThread = new Thread(() -> {
            try {
                bridge.getClass().getMethod("Back").invoke(bridge);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        bridgeThread.start();
        // join makes sure Back has returned before goBack calls are counted.
        bridgeThread.join();
        // No goBack yet: Back posted the call to the main thread instead of running it on the
        // bridge thread.
        assertEquals(0, shadowOf(web).getGoBackInvocations());
        // Running the main looper's queued work performs the posted goBack, giving exactly one
        // call.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
    }
}
