package com.aldatix.houdai.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldatix.houdai.R;
import com.aldatix.houdai.TestSupport;
import com.aldatix.houdai.activity.LicenseActivity;
import com.aldatix.houdai.activity.LicenseRegistActivity;
import com.aldatix.houdai.logic.OpenLicManagerLogic;
import com.aldatix.houdai.logic.RegistNewUserSequenceLogic;
import com.google.inject.Key;
import com.google.inject.name.Names;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;

import roboguice.RoboGuice;

/** Job 7: the licence screen, and the withdrawal page its link opens. */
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
        TestSupport.waitUntil(() -> activity.findViewById(R.id.textView_plan_name).isShown());

        assertEquals("未契約", ((TextView) activity.findViewById(R.id.textView_plan_name)).getText().toString());
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.layout_user)).getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.textView_user_withdrawal).getVisibility());
        activity.findViewById(R.id.button_license_regist).performClick();
        assertEquals(LicenseRegistActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedActivationShowsThePlanCheckFailure() {
        TestSupport.prefs().edit().putString("masterserial", "MSTR1-0000000000000002").commit();

        LicenseActivity activity = TestSupport.launch(LicenseActivity.class, new Intent());
        TestSupport.waitUntil(() -> activity.findViewById(R.id.textView_plan_name).isShown());

        assertEquals("プランの確認に失敗しました",
                ((TextView) activity.findViewById(R.id.textView_plan_name)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.button_license_regist).getVisibility());
    }

    @Test
    public void withdrawalPageLogsTheSignedInUserIn() throws Exception {
        String mail = "withdraw-" + System.nanoTime() + "@example.com";
        RegistNewUserSequenceLogic.RegistNewUserSequenceResult created = RoboGuice.getInjector(TestSupport.app())
                .getInstance(RegistNewUserSequenceLogic.class).doRegistNewUserSequence(mail, mail, "pass1234");
        assertEquals(RegistNewUserSequenceLogic.RegistNewUserSequenceResultCode.OK, created.getResultCode());
        TestSupport.prefs().edit().putString("masterserial", "MSTR1-0000000000000003").commit();

        String url = RoboGuice.getInjector(TestSupport.app()).getInstance(OpenLicManagerLogic.class)
                .getLicManagerEcPageUrl("AppHoudai");

        String[] parts = url.split("\\?", 2);
        assertEquals(RoboGuice.getInjector(TestSupport.app())
                .getInstance(Key.get(String.class, Names.named("myPageUrl"))), parts[0]);
        String query = URLDecoder.decode(parts[1], "UTF-8");
        assertTrue(query, query.matches(
                "key=[0-9a-f]+&&id=/r/p/appchouhodai/store/license/\\?lic=AppHoudai&serial=MSTR1-0000000000000003"));
    }
}
