package com.aldatix.houdai.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.aldatix.houdai.R;
import com.aldatix.houdai.TestSupport;
import com.aldatix.houdai.activity.RealAffiliateActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The affiliate deep link, and its carrierpay host that reads the SIM. */
@RunWith(RobolectricTestRunner.class)
public class RealAffiliateFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.giveAndroidId();
    }

    @Test
    public void affiliateSerialIsRefusedByTheLicenceServer() {
        // the intent StartUpStartFragment builds for an unfinished affiliate registration
        RealAffiliateActivity activity = TestSupport.launch(RealAffiliateActivity.class, link("affiliate/auth"));

        AlertDialog dialog = latestDialog();
        assertEquals(activity.getString(R.string.serial_input_title_regist), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.serial_input_invalid_serial), shadowOf(dialog).getMessage().toString());
        // a refused serial is not kept for a retry
        assertFalse(TestSupport.prefs().contains("affiliateserial"));
        assertFalse(TestSupport.prefs().contains("masterserial"));
        // The negative button closes the dialog and finishes the screen.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.settle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void networkErrorKeepsTheSerialAndItsButtonRetries() {
        ConnectivityManager cm = (ConnectivityManager) TestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored before the retry.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        RealAffiliateActivity activity = TestSupport.launch(RealAffiliateActivity.class, link("affiliate/auth"));

        AlertDialog dialog = latestDialog();
        assertEquals(activity.getString(R.string.message_error_no_network_real_affiliate),
                shadowOf(dialog).getMessage().toString());
        // On a network error the link's serial is saved under affiliateserial, unlike the refused
        // case above.
        assertEquals("ABCDE-1234567890123456", TestSupport.prefs().getString("affiliateserial", null));

        shadowOf(cm).setActiveNetworkInfo(network);
        // The positive button retries with the saved serial; with the network back, the server
        // refuses it and a new dialog appears.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        assertEquals(activity.getString(R.string.serial_input_invalid_serial),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void carrierPayAsksForPhoneStateAndStopsWhenDenied() {
        RealAffiliateActivity activity = TestSupport.launch(RealAffiliateActivity.class, link("carrierpay"));

        // The permission is requested during launch, so the request can be read right after.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);
        // The denial is fed back by calling the activity's callback with the request code the
        // shadow recorded.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});

        AlertDialog dialog = latestDialog();
        assertEquals(activity.getString(R.string.message_error_permission_real_affiliate),
                shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void carrierPayNeedsTheSimTelephoneNumber() {
        // With the permission granted first, no request is made and the screen goes straight to
        // reading the SIM, which the test expects to fail.
        shadowOf((android.app.Application) TestSupport.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        RealAffiliateActivity activity = TestSupport.launch(RealAffiliateActivity.class, link("carrierpay"));

        AlertDialog dialog = latestDialog();
        assertEquals(activity.getString(R.string.message_error_simcard_info_real_affiliate),
                shadowOf(dialog).getMessage().toString());
    }

    private static Intent link(String hostAndPath) {
        // Every link carries the same serial query, so the tests differ only in host and path.
        return new Intent(Intent.ACTION_VIEW,
                Uri.parse("snmobilehodai://" + hostAndPath + "?serial=ABCDE-1234567890123456"));
    }

    private static AlertDialog latestDialog() {
        // Only a non-null check, so it suits the first dialog a test shows, not a later one.
        TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
