package com.aldatix.houdai.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.aldatix.houdai.R;
import com.aldatix.houdai.TestSupport;
import com.aldatix.houdai.activity.ExistUserAuthActivity;
import com.aldatix.houdai.activity.SerialInputActivity;
import com.aldatix.houdai.activity.UseStartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The use-start screen (auto-registration, and its links). */
@RunWith(RobolectricTestRunner.class)
public class UseStartFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.giveAndroidId();
    }

    @Test
    public void startIsRefusedByTheLicenceServer() {
        UseStartActivity activity = TestSupport.launch(UseStartActivity.class, new Intent());

        activity.findViewById(R.id.button_start).performClick();
        // The dialog appears only after the server answers, so the test waits until any alert
        // dialog exists.
        TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.activation_err_title), shadowOf(dialog).getTitle().toString());
        // The server's refusal code is formatted into the unknown-error message.
        assertEquals(activity.getString(R.string.activation_err_unknown, "INFO_NOPERMISSION_MODEL"),
                shadowOf(dialog).getMessage().toString());
        // A refused start stores no master serial.
        assertFalse(TestSupport.prefs().contains("masterserial"));
        // its only button ends the app
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.settle();
        // settle lets the click's work finish before the activity is checked.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linksOpenSerialInputAndExistingUserFromUseStart() {
        UseStartActivity activity = TestSupport.launch(UseStartActivity.class, new Intent());

        Intent serial = clickLink(activity, R.id.text_serial);
        assertEquals(SerialInputActivity.class.getName(), serial.getComponent().getClassName());
        // Both links pass useStartActivity as true.
        assertTrue(serial.getBooleanExtra("useStartActivity", false));

        // A new screen is launched for the second link, so its started intent is the only one
        // queued on that activity.
        activity = TestSupport.launch(UseStartActivity.class, new Intent());
        Intent exist = clickLink(activity, R.id.text_exist_user);
        assertEquals(ExistUserAuthActivity.class.getName(), exist.getComponent().getClassName());
        assertTrue(exist.getBooleanExtra("useStartActivity", false));
        // The serial link was checked only for its intent, but the existing-user link must also
        // finish use start.
        assertTrue(activity.isFinishing());
    }

    private static Intent clickLink(UseStartActivity activity, int id) {
        TextView text = activity.findViewById(id);
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan[] spans = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        // The text must hold exactly one clickable span; its onClick is called directly, without a
        // touch event.
        assertEquals(1, spans.length);
        spans[0].onClick(text);
        // The intent is taken off the activity's queue, so each click is read only once.
        return shadowOf(activity).getNextStartedActivity();
    }
}
