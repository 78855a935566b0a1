/*
 * Exercises the message dialog built from an intent by MessageActionUtil.openDialog. The launched
 * MessageActivity hosts a DialogFragment tagged messageActionDlg, whose text and buttons are
 * checked. Ticking its check box writes showLaterCheck into the message's history. Each button
 * runs the supplied JavaScript function with its own label: one opens the browser, the other
 * closes the dialog.
 */
package com.aldatix.houdai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.aldatix.houdai.R;
import com.aldatix.houdai.TestSupport;
import com.aldatix.houdai.message.MessageActionUtil;
import com.aldatix.snhodai.logic.lib.util.MessageHistoryUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The message dialog, its buttons' script actions and its "don't show again" box. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void buttonsRunTheMessageScript() {
        // Two button labels and a script that branches on the pressed label; msg-dialog is the ID
        // under which history is kept, as the showLaterCheck read below shows.
        Intent intent = MessageActionUtil.openDialog(TestSupport.app(), true, "新しいお知らせ",
                new String[] {"開く", "閉じる"},
                "function (b) { if (b == '開く') sss.openBrowser('http://127.0.0.1/news');"
                        + " if (b == '閉じる') sss.closeDialog(); }",
                "msg-dialog", "", true);
        MessageActivity activity = TestSupport.launch(MessageActivity.class, intent);
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("messageActionDlg")).getDialog();
        assertEquals("新しいお知らせ", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        assertEquals("閉じる", ((TextView) dialog.findViewById(R.id.neutral_button)).getText().toString());
        // With two labels, the first goes to the positive button and the second to the neutral
        // one, and the negative button stays hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.negative_button).getVisibility());

        dialog.findViewById(R.id.checkBox_indicate).performClick();
        assertTrue(MessageHistoryUtil.getHistoryData("msg-dialog", true).showLaterCheck);

        dialog.findViewById(R.id.positive_button).performClick();
        // Lets pending work run so the script's openBrowser call has started its intent before it
        // is read.
        TestSupport.settle();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://127.0.0.1/news"), browser.getData());
        // Opening the browser leaves the activity running; only the closeDialog branch ends it.
        assertFalse(activity.isFinishing());

        dialog.findViewById(R.id.neutral_button).performClick();
        // Polls until the 閉じる branch's sss.closeDialog() has finished the activity.
        TestSupport.waitUntil(activity::isFinishing);
    }
}
