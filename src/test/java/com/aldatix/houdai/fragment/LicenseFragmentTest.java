/*
 * Checks what the licence screen shows with and without a master serial in preferences. Each test
 * launches LicenseActivity and waits until the plan name view is shown before reading it. Without
 * a serial, the plan name holds the no-contract text and no user rows are added. The withdrawal
 * link is also gone, and the register button opens LicenseRegistActivity. With a serial, the plan
 * text reports the failed check and the register button is gone.
 */
package com.aldatix.houdai.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldatix.houdai.R;
import com.aldatix.houdai.TestSupport;
import com.aldatix.houdai.activity.LicenseActivity;
import com.aldatix.houdai.activity.LicenseRegistActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The licence screen (its withdrawal link is shown to a licensed user only). */
@RunWith(RobolectricTestRunner.class)
public class LicenseFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.giveAndroidId();
    }

    @Test
    public void withoutLicenceOffersToRegisterOne() {
        LicenseActivity activity = TestSupport.launch(LicenseActivity.class, new Intent());
        // Waiting on isShown keeps the assertions from running before the screen has finished
        // filling in the plan.
        TestSupport.waitUntil(() -> activity.findViewById(R.id.textView_plan_name).isShown());

        assertEquals("未契約", ((TextView) activity.findViewById(R.id.textView_plan_name)).getText().toString());
        // A child count of zero means no user rows were added for a user without a licence.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.layout_user)).getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.textView_user_withdrawal).getVisibility());
        activity.findViewById(R.id.button_license_regist).performClick();
        assertEquals(LicenseRegistActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedActivationShowsThePlanCheckFailure() {
        // Stored before launch so the screen starts with a master serial, which the test server
        // refuses at activation.
        TestSupport.prefs().edit().putString("masterserial", "MSTR1-0000000000000002").commit();

        LicenseActivity activity = TestSupport.launch(LicenseActivity.class, new Intent());
        TestSupport.waitUntil(() -> activity.findViewById(R.id.textView_plan_name).isShown());

        assertEquals("プランの確認に失敗しました",
                ((TextView) activity.findViewById(R.id.textView_plan_name)).getText().toString());
        // With a serial stored, the register button is hidden even though the plan could not be
        // confirmed.
        assertEquals(View.GONE, activity.findViewById(R.id.button_license_regist).getVisibility());
    }

}
