/*
 * Follows a launch message from the launcher to its dialog. With the tutorial seen, the launcher
 * is polled until it starts MessageBaseActivity with the message ID list. That activity is
 * launched with the same intent, and the intent it starts for MessageActivity is checked for text,
 * button labels and script. Last, the test checks that the base activity finishes and that the
 * message's history counts one showing.
 */
package com.aldatix.houdai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.aldatix.houdai.TestSupport;
import com.aldatix.snhodai.logic.lib.util.MessageHistoryUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The launch message feed, from the launcher to the message dialog's intent. */
@RunWith(RobolectricTestRunner.class)
public class LaunchMessageTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void launchMessageOpensItsDialog() {
        TestSupport.prefs().edit().putBoolean("introduction", true).commit();
        StartUpStartActivity start = TestSupport.launch(StartUpStartActivity.class,
                new Intent(Intent.ACTION_MAIN));
        Intent[] next = new Intent[1];
        // The lambda cannot assign a local, so the polled intent goes into a one-element array;
        // getNextStartedActivity removes the intent from the queue, so it has to be kept.
        TestSupport.waitUntil(() -> (next[0] = shadowOf(start).getNextStartedActivity()) != null);
        assertEquals(MessageBaseActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(Arrays.asList("standin-launch-1"), next[0].getStringArrayListExtra("bundleMessageIds"));

        // Relaunching with the captured intent hands the bundleMessageIds list to
        // MessageBaseActivity.
        MessageBaseActivity base = TestSupport.launch(MessageBaseActivity.class, next[0]);
        Intent dialog = shadowOf(base).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals("お知らせ\nスタンドインサーバーからの起動メッセージです。", dialog.getStringExtra("message"));
        assertEquals("ページを開く", dialog.getStringExtra("positiveBut"));
        assertEquals("閉じる", dialog.getStringExtra("neutralBut"));
        assertTrue(dialog.getStringExtra("function").contains("sss.closeDialog()"));
        // MessageBaseActivity only passes the message on: it starts the dialog and finishes
        // itself.
        assertTrue(base.isFinishing());
        // A showCount of 1 shows that passing through MessageBaseActivity recorded exactly one
        // display of standin-launch-1.
        assertEquals(1, MessageHistoryUtil.getHistoryData("standin-launch-1", true).showCount);
    }
}
