/*
 * Makes the device look offline by giving the ConnectivityManager shadow no active network. It
 * then checks that the launcher starts NoNetworkActivity, that this screen shows the
 * no_network_message text, and that its close button finishes it.
 */
package com.aldatix.houdai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.aldatix.houdai.R;
import com.aldatix.houdai.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Offline, the app's first server call opens the network-off screen; its button closes it. */
@RunWith(RobolectricTestRunner.class)
public class NoNetworkActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void offlineStartShowsNetworkOffScreen() {
        shadowOf((ConnectivityManager) TestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        StartUpStartActivity start = TestSupport.launch(StartUpStartActivity.class,
                new Intent(Intent.ACTION_MAIN));
        // Read right after launch, with no wait, so the offline route is taken during startup
        // itself.
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(NoNetworkActivity.class.getName(), next.getComponent().getClassName());

        NoNetworkActivity screen = TestSupport.launch(NoNetworkActivity.class, next);
        // innerText gathers the visible text of the whole decor view, so the message is found
        // wherever the layout places it.
        assertTrue(shadowOf(screen.getWindow().getDecorView()).innerText()
                .contains(screen.getString(R.string.no_network_message)));
        screen.findViewById(R.id.button_close).performClick();
        assertTrue(screen.isFinishing());
    }
}
