package com.aldatix.houdai.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.aldatix.houdai.R;
import com.aldatix.houdai.TestSupport;
import com.aldatix.houdai.activity.UserRegistActivity;
import com.aldatix.houdai.logic.CreateMyPageLogic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import roboguice.RoboGuice;

/** User registration with a store account. */
@RunWith(RobolectricTestRunner.class)
public class UserRegistFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.giveAndroidId();
    }

    @Test
    public void accountIsRegisteredOnTheDevice() {
        // nanoTime makes the address new on each run, so the account does not exist on the server
        // beforehand.
        String mail = "regist-" + System.nanoTime() + "@example.com";
        RoboGuice.getInjector(TestSupport.app()).getInstance(CreateMyPageLogic.class)
                .doCreateMyPage(mail, mail, "pass1234", "pass1234", false);
        UserRegistActivity activity = TestSupport.launch(UserRegistActivity.class, new Intent());

        AlertDialog dialog = regist(activity, mail, "wrong");
        assertEquals(activity.getString(R.string.user_regist_wrong_password), shadowOf(dialog).getMessage().toString());
        // A refused attempt stores no mail.
        assertFalse(TestSupport.prefs().contains("mail"));

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The dialog returned here is ignored: success finishes the screen, and the newest dialog
        // may still be the earlier one.
        regist(activity, mail, "pass1234");
        TestSupport.waitUntil(activity::isFinishing);
        assertEquals(mail, TestSupport.prefs().getString("mail", null));
        assertTrue(TestSupport.prefs().getString("snid", "").startsWith("SN"));
        // The fallback pass1234 makes this fail when no password is stored, so the check proves
        // that one exists and that it is not the typed text.
        assertNotEquals("pass1234", TestSupport.prefs().getString("password", "pass1234"));
    }

    @Test
    public void unknownAccountIsAnInvalidUser() {
        UserRegistActivity activity = TestSupport.launch(UserRegistActivity.class, new Intent());

        AlertDialog dialog = regist(activity, "nobody-" + System.nanoTime() + "@example.com", "pass1234");

        assertEquals(activity.getString(R.string.user_regist_invalid_user), shadowOf(dialog).getMessage().toString());
    }

    private static AlertDialog regist(UserRegistActivity activity, String mail, String password) {
        // The dialog showing before the click is kept so the wait can tell a new one from it.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) activity.findViewById(R.id.editText_mail)).setText(mail);
        ((EditText) activity.findViewById(R.id.editText_password)).setText(password);
        activity.findViewById(R.id.button_regist).performClick();
        // Success finishes the activity without a new dialog, so the wait also ends on
        // isFinishing.
        TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before || activity.isFinishing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
