package com.aldatix.houdai;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.aldatix.houdai.logic.ActivationSequenceLogic;
import com.aldatix.houdai.util.HodaiLogUtil;
import com.aldatix.snhodai.logic.lib.logic.ConsumePurchaseLogic;
import com.aldatix.snhodai.logic.lib.logic.GetBuyIntentLogic;
import com.aldatix.snhodai.logic.lib.logic.GetPurchasesLogic;
import com.aldatix.snhodai.logic.lib.logic.GetSkuDetailsLogic;
import com.google.inject.Injector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import roboguice.RoboGuice;

/**
 * The partner-app example (see README): starts the stand-in server and the app through MHApp, then
 * calls the licence check and the four in-app billing calls once each from the app's injector for a
 * partner package of the stand-in's catalogue, and prints what comes back. Not a test: its name
 * keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class PartnerCalls {

    private static final String PKG = "com.example.standin.memo";
    private static final String MASTER_SERIAL = "MS-PARTNER-1";

    @Test
    public void call() throws Exception {
        TestSupport.startServer();
        PackageInfo partner = new PackageInfo();
        partner.packageName = PKG;
        shadowOf(TestSupport.app().getPackageManager()).installPackage(partner);
        Injector injector = RoboGuice.getInjector(TestSupport.app());

        ActivationSequenceLogic.ActivationSequenceResult licence = injector.getInstance(ActivationSequenceLogic.class)
                .activation(PKG, HodaiLogUtil.OpenLogExeType.App);
        System.out.println("activation: " + licence.getAuthErrCode() + " " + licence.getLicense());

        print("getSkuDetails", injector.getInstance(GetSkuDetailsLogic.class).doGetSkuDetails(3, PKG, "inapp",
                new ArrayList<>(Arrays.asList("memo_theme_blue")), MASTER_SERIAL));
        print("getBuyIntent", injector.getInstance(GetBuyIntentLogic.class).doGetBuyIntent(3, PKG,
                "memo_theme_blue", "inapp", "payload", MASTER_SERIAL,
                injector.getInstance(GetBuyIntentLogic.GetBuyIntentBillingDlgCallback.class)));
        print("getPurchases", injector.getInstance(GetPurchasesLogic.class)
                .doGetPurchases(3, PKG, "inapp", null, MASTER_SERIAL));
        System.out.println("consumePurchase: RESPONSE_CODE=" + injector.getInstance(ConsumePurchaseLogic.class)
                .doConsumePurchase(3, PKG, "no-such-token", MASTER_SERIAL));
    }

    private static void print(String call, Bundle bundle) {
        StringBuilder line = new StringBuilder(call).append(":");
        for (String key : bundle.keySet()) {
            line.append(' ').append(key).append('=').append(bundle.get(key));
        }
        System.out.println(line);
    }
}
