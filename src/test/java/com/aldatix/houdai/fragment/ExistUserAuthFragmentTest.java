/*
 * Checks the existing-user authentication screen against the test server and against its own input
 * checks. One test creates an account through CreateMyPageLogic and submits first a wrong
 * password, then the right one. It expects a login-failure dialog, then an authentication dialog
 * carrying the API_FAILED_RMS_LICENSEINFO code, with no master serial or mail saved. The other
 * test submits an empty password and expects the empty-field message. The check helper fills both
 * fields, presses the check button and waits for a new dialog.
 */
package com.aldatix.houdai.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.aldatix.houdai.R;
import com.aldatix.houdai.TestSupport;
import com.aldatix.houdai.activity.ExistUserAuthActivity;
import com.aldatix.houdai.logic.CreateMyPageLogic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import roboguice.RoboGuice;

/** Existing-user authentication. */
@RunWith(RobolectricTestRunner.class)
public class ExistUserAuthFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // Runs before each test, so the Android id is in place before the account is created and
        // the screen is launched.
        TestSupport.giveAndroidId();
    }

    @Test
    public void signedInUserIsRefusedByTheLicenceServer() {
        // The nanoTime suffix gives each run a new mail address, so creating the account cannot
        // clash with one made by an earlier run.
        String mail = "exist-" + System.nanoTime() + "@example.com";
        CreateMyPageLogic.CreateMyPageResultModel created = RoboGuice.getInjector(TestSupport.app())
                .getInstance(CreateMyPageLogic.class).doCreateMyPage(mail, mail, "pass1234", "pass1234", false);
        // A result of 0 is taken as the account being created; without it the later correct login
        // would fail for a different reason.
        assertEquals(0, created.getResult());
        ExistUserAuthActivity activity = TestSupport.launch(ExistUserAuthActivity.class,
                new Intent().putExtra("useStartActivity", true));

        AlertDialog dialog = check(activity, mail, "wrong");
        assertEquals(activity.getString(R.string.exist_user_login_title), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.exist_user_wrong), shadowOf(dialog).getMessage().toString());

        // The failure dialog is closed before the second attempt, and check then waits for a newer
        // dialog.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        dialog = check(activity, mail, "pass1234");
        assertEquals(activity.getString(R.string.exist_user_auth_title), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.exist_user_auth_unknown, "API_FAILED_RMS_LICENSEINFO"),
                shadowOf(dialog).getMessage().toString());
        // Even a correct login leaves both preference keys unset when the licence lookup fails.
        assertFalse(TestSupport.prefs().contains("masterserial"));
        assertFalse(TestSupport.prefs().contains("mail"));
    }

    @Test
    public void emptyFieldsAreRefusedOnTheDevice() {
        ExistUserAuthActivity activity = TestSupport.launch(ExistUserAuthActivity.class, new Intent());

        // A filled mail field with an empty password is enough to get the empty-field message
        // without any server call being awaited.
        AlertDialog dialog = check(activity, "someone@example.com", "");

        assertEquals(activity.getString(R.string.exist_user_empty), shadowOf(dialog).getMessage().toString());
    }

    private static AlertDialog check(ExistUserAuthActivity activity, String mail, String password) {
        // The dialog shown before the click is remembered so that the wait ends only once a
        // different dialog appears; a plain non-null check would pass at once on the second call.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) activity.findViewById(R.id.editText_mail)).setText(mail);
        ((EditText) activity.findViewById(R.id.editText_password)).setText(password);
        activity.findViewById(R.id.button_check).performClick();
        TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
