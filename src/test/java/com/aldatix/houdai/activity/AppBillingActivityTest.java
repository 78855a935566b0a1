/*
 * Drives AppBillingActivity for the package com.example.standin.memo through its chain of dialog
 * fragments, found by tag, against StandInServer. Each test prepares a user and a masterserial
 * preference, then launches with product and payload extras. It then fills fields and clicks
 * buttons, polling with TestSupport.waitUntil because the loaders run on background threads.
 */
package com.aldatix.houdai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.aldatix.houdai.R;
import com.aldatix.houdai.TestSupport;
import com.aldatix.houdai.billingdialog.BillingKey;
import com.aldatix.houdai.fragment.BillingSettingFragmentTest;
import com.aldatix.houdai.logic.AppBillingCardRegistLogic;
import com.aldatix.houdai.util.SecureManager;
import com.aldatix.snhodai.logic.lib.util.PurchaseCacheUtil;
import com.aldatix.stubserver.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import roboguice.RoboGuice;

/** Purchase for another app through the billing dialog chain; card registration from the buy chain. */
@RunWith(RobolectricTestRunner.class)
public class AppBillingActivityTest {

    @Before
    public void setUp() throws Exception {
        // startServer starts the server once per JVM, so calling it before every test only makes
        // sure it is running.
        TestSupport.startServer();
    }

    @Test
    public void registersACardThenTheBuyIsRefusedAndCancelReturnsUserCanceled() {
        BillingSettingFragmentTest.signIn("buy-unpaid@example.com", "pass1234");
        // commit writes synchronously, so the value is stored before the activity is launched.
        TestSupport.prefs().edit().putString("masterserial", "MS-BUY-1").commit();
        AppBillingActivity activity = start("memo_theme_blue", "payload-1");

        // no card and no points: the card dialog of the chain
        TestSupport.waitUntil(() -> dialog(activity, "appBillingCardRegistDlg") != null);
        // The wait above guarantees this lookup is not null.
        DialogFragment card = dialog(activity, "appBillingCardRegistDlg");
        ((EditText) card.getDialog().findViewById(R.id.editText_card_number)).setText("4111111111115678");
        ((EditText) card.getDialog().findViewById(R.id.editText_card_month)).setText("1");
        ((EditText) card.getDialog().findViewById(R.id.editText_card_year)).setText("98");
        card.getDialog().findViewById(R.id.button_billing_regist).performClick();

        // The buy dialog is looked up without waiting, so the register click must already have
        // shown it. Only its product text is polled for.
        DialogFragment buy = dialog(activity, "appBillingBuyDlg");
        // Name and price arrive from a background load, so the price is asserted only after the
        // name has appeared.
        TestSupport.waitUntil(() -> "青いテーマ".equals(text(buy, R.id.billing_product_name)));
        assertEquals("¥120", text(buy, R.id.billing_product_price));
        ((EditText) buy.getDialog().findViewById(R.id.editText_billing_password)).setText("pass1234");
        buy.getDialog().findViewById(R.id.button_billing_buy).performClick();
        TestSupport.waitUntil(() -> dialog(activity, "appBillingErrorDlg") != null);
        AlertDialog error = (AlertDialog) dialog(activity, "appBillingErrorDlg").getDialog();
        // With StandInServer's paid flag left off, the buy is refused; the message must equal
        // buy_card_error exactly.
        assertEquals(activity.getString(R.string.buy_card_error), shadowOf(error).getMessage().toString());
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the error dialog's dismissal finish before the buy dialog is used again.
        TestSupport.settle();

        buy.getDialog().findViewById(R.id.button_billing_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // 1 is the IAB v3 user-canceled code; the -1 default makes a missing extra fail the
        // assertion.
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("RESPONSE_CODE", -1));
        assertEquals(true, activity.isFinishing());
    }

    @Test
    public void paidBuyReturnsThePurchaseAndCachesIt() {
        // The paid flag is static server state shared by the whole JVM. That is why the finally
        // block resets it, so a failed assertion cannot leave later tests paying.
        StandInServer.setPaid(true);
        try {
            BillingSettingFragmentTest.signIn("buy-paid@example.com", "pass1234");
            TestSupport.prefs().edit().putString("masterserial", "MS-BUY-2").commit();
            // Registers the card through the injected logic instead of the card dialog, so the
            // launch opens directly at the buy dialog.
            RoboGuice.getInjector(TestSupport.app()).getInstance(AppBillingCardRegistLogic.class)
                    .cardRegistProcess(TestSupport.prefs().getString("snid", ""), "pass1234", "4111111111119999", "3", "97");
            AppBillingActivity activity = start("memo_theme_red", "payload-2");
            DialogFragment buy = dialog(activity, "appBillingBuyDlg");
            TestSupport.waitUntil(() -> "赤いテーマ".equals(text(buy, R.id.billing_product_name)));
            ((EditText) buy.getDialog().findViewById(R.id.editText_billing_password)).setText("pass1234");
            buy.getDialog().findViewById(R.id.button_billing_buy).performClick();
            // The completion dialog is the signal that the result intent has been set.
            TestSupport.waitUntil(() -> dialog(activity, "appBillingCompDlg") != null);

            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            Intent result = shadowOf(activity).getResultIntent();
            // 0 is the IAB v3 OK code.
            assertEquals(0, result.getIntExtra("RESPONSE_CODE", -1));
            // The payload given in the start intent must come back inside the purchase JSON.
            assertTrue(result.getStringExtra("INAPP_PURCHASE_DATA").contains("\"developerPayload\":\"payload-2\""));
            assertFalse(result.getStringExtra("INAPP_DATA_SIGNATURE").isEmpty());
            // The purchase must also be cached locally, not only returned to the caller.
            assertTrue(PurchaseCacheUtil.isItemOwned("com.example.standin.memo", "memo_theme_red"));
        } finally {
            StandInServer.setPaid(false);
        }
    }

    /** Without a user: user registration dialog -> new account dialog -> signed in -> card dialog. */
    @Test
    public void newAccountFromTheUserRegistrationDialog() {
        // No sign-in here, so no user exists. The Android ID is set because the sign-in server
        // refuses requests without one.
        TestSupport.giveAndroidId();
        TestSupport.prefs().edit().putString("masterserial", "MS-BUY-4").commit();
        AppBillingActivity activity = start("memo_theme_blue", "");
        TestSupport.waitUntil(() -> dialog(activity, "appBillingUserRegistDlg") != null);
        // The link is a ClickableSpan, which a click on the TextView would not trigger, so
        // clickLink fires it directly.
        clickLink(dialog(activity, "appBillingUserRegistDlg"), R.id.textView_billing_new_user_link);
        TestSupport.waitUntil(() -> dialog(activity, "appBillingUserNewRegistDlg") != null);
        DialogFragment account = dialog(activity, "appBillingUserNewRegistDlg");
        ((EditText) account.getDialog().findViewById(R.id.editText_mail)).setText("buy-new@example.com");
        ((EditText) account.getDialog().findViewById(R.id.editText_mail_check)).setText("buy-new@example.com");
        ((EditText) account.getDialog().findViewById(R.id.editText_password)).setText("pass5678");
        account.getDialog().findViewById(R.id.button_billing_new_user_regist).performClick();

        TestSupport.waitUntil(() -> dialog(activity, "appBillingCardRegistDlg") != null);
        assertEquals("buy-new@example.com", TestSupport.prefs().getString("mail", null));
        // These values are checked only once the card dialog has appeared, which is after the
        // account was created.
        assertTrue(TestSupport.prefs().getString("snid", "").startsWith("SN"));
    }

    /** A stored password the server no longer takes opens the login dialog; its reminder link. */
    @Test
    public void loginDialogReminderLinkSendsTheMail() {
        BillingSettingFragmentTest.signIn("buy-remind@example.com", "pass1234");
        // The stored password is encrypted with SecureManager, and it differs from the one the
        // server holds, so the stored login fails and the login dialog opens.
        TestSupport.prefs().edit().putString("masterserial", "MS-BUY-3")
                .putString("password", new SecureManager(TestSupport.app()).encryptString("old-pass")).commit();
        AppBillingActivity activity = start("memo_theme_blue", "");
        TestSupport.waitUntil(() -> dialog(activity, "appBillingLoginDlg") != null);
        clickLink(dialog(activity, "appBillingLoginDlg"), R.id.textView_billing_reminder);
        TestSupport.waitUntil(() -> dialog(activity, "appBillingRemindDlg") != null);
        // The expected text is the remind message formatted with the signed-in mail address.
        assertEquals(activity.getString(R.string.billing_remind_message, "buy-remind@example.com"),
                shadowOf((AlertDialog) dialog(activity, "appBillingRemindDlg").getDialog()).getMessage().toString());
    }

    private static AppBillingActivity start(String productId, String payload) {
        // launch sets the component itself, so this intent carries only the BillingKey extras.
        return TestSupport.launch(AppBillingActivity.class, new Intent()
                .putExtra(BillingKey.BillingBuyDlgKey.BUNDLE_PACKAGE_NAME.getKey(), "com.example.standin.memo")
                .putExtra(BillingKey.BillingBuyDlgKey.BUNDLE_PRODUCT_ID.getKey(), productId)
                .putExtra(BillingKey.BillingBuyDlgKey.BUNDLE_DEVELOPER_PAYLOAD.getKey(), payload));
    }

    private static void clickLink(DialogFragment dlg, int id) {
        TextView link = (TextView) dlg.getDialog().findViewById(id);
        Spanned spanned = (Spanned) link.getText();
        // Fires the first ClickableSpan; if the text has none, indexing the empty array throws.
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(link);
    }

    private static DialogFragment dialog(AppBillingActivity activity, String tag) {
        // Returns null until the fragment is added, which the waitUntil conditions rely on.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static String text(DialogFragment dlg, int id) {
        return ((TextView) dlg.getDialog().findViewById(id)).getText().toString();
    }
}
