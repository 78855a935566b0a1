/*
 * Checks the point code screen's two refusal paths. Pressing the decide button with no code shows
 * the empty-code message. A typed code goes to the server and comes back as the invalid-code
 * message. latestMessage reads only a dialog still showing, so a dismissed one cannot satisfy the
 * wait.
 */
package com.aldatix.houdai.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.aldatix.houdai.R;
import com.aldatix.houdai.TestSupport;
import com.aldatix.houdai.activity.PointCodeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Point code typed, add-point call, result dialog. */
@RunWith(RobolectricTestRunner.class)
public class PointCodeFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void refusedCodeAndEmptyCodeShowTheirDialogs() {
        // The master serial is stored before launch, so the screen starts with one in preferences.
        TestSupport.prefs().edit().putString("masterserial", "MS-POINT-1").commit();
        PointCodeActivity activity = TestSupport.launch(PointCodeActivity.class, new Intent());

        activity.findViewById(R.id.button_point_code_dec).performClick();
        // The empty-code check needs no server answer, so settling once is enough before reading
        // the dialog.
        TestSupport.settle();
        assertEquals(activity.getString(R.string.dialog_message_empty_code), latestMessage());
        // Dismissing makes latestMessage return null until a new dialog shows, so the later wait
        // cannot pass on this dialog.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        ((EditText) activity.findViewById(R.id.editText_point_code)).setText("ABCD-EFGH-1234");
        activity.findViewById(R.id.button_point_code_dec).performClick();
        // The server's answer arrives later, so the test polls until the invalid-code message is
        // showing.
        TestSupport.waitUntil(() -> activity.getString(R.string.dialog_message_invalid_code).equals(latestMessage()));
    }

    private static String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null both when no dialog has appeared and when the latest one was dismissed.
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }
}
