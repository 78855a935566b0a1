package com.aldatix.houdai.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.aldatix.houdai.R;
import com.aldatix.houdai.TestSupport;
import com.aldatix.houdai.activity.SerialInputActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Serial registration or extension on the serial input screen. */
@RunWith(RobolectricTestRunner.class)
public class SerialInputFragmentTest {

    @Before
    public void setUp() throws Exception {
        // Pressing start reaches the server and the test waits for its answer, so the server must
        // be running before the activity is launched.
        TestSupport.startServer();
        TestSupport.giveAndroidId();
    }

    @Test
    public void typedSerialIsRefusedByTheLicenceServer() {
        SerialInputActivity activity = TestSupport.launch(SerialInputActivity.class,
                new Intent().putExtra("useStartActivity", true));

        // On a screen opened with useStartActivity, this serial gets the registration title
        // together with the invalid-serial message.
        AlertDialog dialog = start(activity, "abcde-1234567890123456");

        assertEquals(activity.getString(R.string.serial_input_title_regist), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.serial_input_invalid_serial), shadowOf(dialog).getMessage().toString());
        // A refused serial must leave no master serial stored.
        assertFalse(TestSupport.prefs().contains("masterserial"));
    }

    @Test
    public void badSerialAndExtensionGetTheirOwnDialogs() {
        SerialInputActivity activity = TestSupport.launch(SerialInputActivity.class, new Intent());

        AlertDialog dialog = start(activity, "ABCDE-1234");
        assertEquals(activity.getString(R.string.serial_input_title_serial), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.serial_input_serial), shadowOf(dialog).getMessage().toString());

        // with a master serial the typed one extends it
        TestSupport.prefs().edit().putString("masterserial", "MSTR1-0000000000000001").commit();
        // The first dialog is closed before the second attempt; start then waits for a dialog
        // other than this one.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        dialog = start(activity, "ABCDE1234567890123456");
        assertEquals(activity.getString(R.string.serial_input_title_extend), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.serial_input_invalid_serial), shadowOf(dialog).getMessage().toString());
        // The extension attempt was refused, so the stored master serial is still the one written
        // above.
        assertEquals("MSTR1-0000000000000001", TestSupport.prefs().getString("masterserial", null));
    }

    private static AlertDialog start(SerialInputActivity activity, String serial) {
        // The dialog is kept by identity, so the wait ends only when the newest dialog is a
        // different object. This works even when a dialog from an earlier call is still the
        // latest.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) activity.findViewById(R.id.editText_serial)).setText(serial);
        activity.findViewById(R.id.button_start).performClick();
        TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
