/*
 * Runs the billing settings screen against the test server. signIn creates an account and
 * registers the user, which stores snid. open() sets a master serial, launches
 * BillingSettingActivity and waits until the point balance is filled. The tests check the empty
 * card, the zero balance and the buy-point page URL. They also check the dialogs shown when the
 * licence or user is missing. Card registration is tried with a rejected month and then an
 * accepted one. Last, the login dialog must appear when the stored password no longer works.
 */
package com.aldatix.houdai.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.TextView;

import com.aldatix.houdai.R;
import com.aldatix.houdai.TestSupport;
import com.aldatix.houdai.activity.BillingSettingActivity;
import com.aldatix.houdai.activity.LicenseActivity;
import com.aldatix.houdai.logic.CreateMyPageLogic;
import com.aldatix.houdai.logic.RegistUserSequenceLogic;
import com.aldatix.houdai.util.SecureManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import roboguice.RoboGuice;

/** Billing settings, the buy-points page and card registration from the settings. */
@RunWith(RobolectricTestRunner.class)
public class BillingSettingFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void showsCardStateBalanceAndOpensTheBuyPointPage() {
        signIn("billing-setting@example.com", "pass1234");
        BillingSettingActivity activity = open();
        // A fresh account has no card, shown as 未登録, and a balance of 0.
        assertEquals("未登録", text(activity, R.id.textView_billing_setting_card_number));
        assertEquals("0", text(activity, R.id.textView_billing_setting_point));

        activity.findViewById(R.id.button_billing_setting_buy_point).performClick();
        // peekNextStartedActivity leaves the intent in the queue, so the next line can still take
        // it.
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The mypage link is URL-encoded: key= with 24 hex digits, then && and
        // id=/r/p/appchouhodai/iap/point/, where = is %3D, & is %26 and / is %2F; \d+ accepts any
        // server port, and the data string is the failure message.
        assertTrue(browser.getDataString(), browser.getDataString().matches(
                "http://127\\.0\\.0\\.1:\\d+/web/mypage\\?key%3D[0-9a-f]{24}%26%26id%3D%2Fr%2Fp%2Fappchouhodai%2Fiap%2Fpoint%2F"));
    }

    @Test
    public void withoutLicenceOrUserAsksToRegister() {
        // No master serial is stored yet, so the screen first asks for a licence.
        BillingSettingActivity activity = TestSupport.launch(BillingSettingActivity.class, new Intent());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.dialog_message_license_unregistered),
                shadowOf(dialog).getMessage().toString());
        // The positive button on the licence dialog starts LicenseActivity and finishes the
        // billing screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        assertEquals(LicenseActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // With a master serial but no signed-in user, the second dialog asks for user
        // registration; its negative button only closes the screen.
        TestSupport.prefs().edit().putString("masterserial", "MS-BILLING-0").commit();
        BillingSettingActivity noUser = TestSupport.launch(BillingSettingActivity.class, new Intent());
        AlertDialog user = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(noUser.getString(R.string.dialog_message_user_unregistered), shadowOf(user).getMessage().toString());
        user.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.settle();
        assertTrue(noUser.isFinishing());
    }

    @Test
    public void registersACardAndShowsIt() {
        signIn("billing-card@example.com", "pass1234");
        BillingSettingActivity activity = open();
        activity.findViewById(R.id.button_billing_setting_card_setting).performClick();
        TestSupport.settle();
        DialogFragment dlg = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("appBillingCardRegistDlg");
        ((EditText) dlg.getDialog().findViewById(R.id.editText_card_number)).setText("4111111111111234");
        ((EditText) dlg.getDialog().findViewById(R.id.editText_card_month)).setText("13");
        ((EditText) dlg.getDialog().findViewById(R.id.editText_card_year)).setText("99");
        // Month 13 is out of range, so registration stops and appBillingErrorDlg opens.
        dlg.getDialog().findViewById(R.id.button_billing_regist).performClick();
        TestSupport.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("appBillingErrorDlg") != null);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        // The expected text is billing_param_not_correct filled in with the card_info_month label,
        // naming the rejected field.
        assertEquals(activity.getString(R.string.billing_param_not_correct, activity.getString(R.string.card_info_month)),
                shadowOf(error).getMessage().toString());
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        ((EditText) dlg.getDialog().findViewById(R.id.editText_card_month)).setText("12");
        // The same card dialog is used again; only the month has changed, to 12.
        dlg.getDialog().findViewById(R.id.button_billing_regist).performClick();
        TestSupport.waitUntil(() -> text(activity, R.id.textView_billing_setting_card_number).endsWith("1234"));
        // The stored card is masked down to its last four digits: 4111111111111234 shows as ****
        // **** **** 1234.
        assertEquals("**** **** **** 1234", text(activity, R.id.textView_billing_setting_card_number));
    }

    /** A stored password the server no longer takes: the login dialog, then the reloaded screen. */
    @Test
    public void loginDialogAfterAWrongStoredPassword() {
        signIn("billing-login@example.com", "pass1234");
        // Stores an encrypted old-pass that differs from the account's pass1234, so loading the
        // screen fails to log in and opens the login dialog.
        TestSupport.prefs().edit().putString("masterserial", "MS-BILLING-2")
                .putString("password", new SecureManager(TestSupport.app()).encryptString("old-pass")).commit();
        BillingSettingActivity activity = TestSupport.launch(BillingSettingActivity.class, new Intent());
        TestSupport.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("appBillingLoginDlg") != null);
        DialogFragment login = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("appBillingLoginDlg");
        ((EditText) login.getDialog().findViewById(R.id.editText_billing_password)).setText("pass1234");
        login.getDialog().findViewById(R.id.button_billing_login).performClick();
        TestSupport.waitUntil(() -> text(activity, R.id.textView_billing_setting_point).length() > 0);
        assertEquals("未登録", text(activity, R.id.textView_billing_setting_card_number));
        // After the login, the typed password replaces the stored one, still encrypted through
        // SecureManager.
        assertEquals("pass1234", new SecureManager(TestSupport.app()).decryptString(TestSupport.prefs().getString("password", null)));
    }

    /**
     * Sets master serial MS-BILLING-1, launches the screen and waits until the point field has
     * text, which marks the end of loading.
     */
    private static BillingSettingActivity open() {
        TestSupport.prefs().edit().putString("masterserial", "MS-BILLING-1").commit();
        BillingSettingActivity activity = TestSupport.launch(BillingSettingActivity.class, new Intent());
        TestSupport.waitUntil(() -> text(activity, R.id.textView_billing_setting_point).length() > 0);
        return activity;
    }

    private static String text(BillingSettingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Creates the account on the sign-in stand-in and signs in as the app does (pref snid, password). */
    public static void signIn(String mail, String password) {
        // Gives the device an Android ID before the account calls below run.
        TestSupport.giveAndroidId();
        CreateMyPageLogic.CreateMyPageResultModel created = RoboGuice.getInjector(TestSupport.app())
                .getInstance(CreateMyPageLogic.class).doCreateMyPage(mail, mail, password, password, false);
        // doCreateMyPage gets the mail twice and the password twice; a result of 0 is taken as
        // success.
        assertEquals(0, created.getResult());
        RoboGuice.getInjector(TestSupport.app()).getInstance(RegistUserSequenceLogic.class)
                .doRegistUserSequence(mail, password, false);
        // snid in the preferences shows that registration signed the user in.
        assertTrue(TestSupport.prefs().contains("snid"));
    }
}
