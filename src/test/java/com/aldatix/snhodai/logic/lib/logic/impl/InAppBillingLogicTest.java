/*
 * Calls the in-app billing logic classes through the app's RoboGuice injector, using a package
 * that setUp installs into the shadow PackageManager. One test runs sku details, buy intent,
 * purchases and consume in sequence. Others map invalid arguments to numeric billing response
 * codes, check the payload length limit and the already-owned answer for a cached purchase, and
 * buy an item on the server, reload the cache and consume that purchase twice. tearDown resets the
 * server's paid flag, which the consume test turns on, so later tests start unpaid.
 */
package com.aldatix.snhodai.logic.lib.logic.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.aldatix.houdai.TestSupport;
import com.aldatix.houdai.activity.AppBillingActivity;
import com.aldatix.houdai.billingdialog.BillingKey;
import com.aldatix.houdai.fragment.BillingSettingFragmentTest;
import com.aldatix.houdai.logic.AppBillingBuyItemLogic;
import com.aldatix.snhodai.logic.lib.logic.ConsumePurchaseLogic;
import com.aldatix.snhodai.logic.lib.logic.GetBuyIntentLogic;
import com.aldatix.snhodai.logic.lib.logic.GetPurchasesLogic;
import com.aldatix.snhodai.logic.lib.logic.GetSkuDetailsLogic;
import com.aldatix.snhodai.logic.lib.logic.UpdatePurchasesCacheLogic;
import com.aldatix.snhodai.logic.lib.model.billing.GetPurchaseDataModel;
import com.aldatix.snhodai.logic.lib.util.PurchaseCacheUtil;
import com.aldatix.stubserver.StandInServer;
import com.google.inject.Injector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import roboguice.RoboGuice;

/**
 * The in-app billing library calls from the app's injector; ValidateUtil, the payload and
 * ownership rules of GetBuyIntent, ConsumePurchase's branches and the purchase cache behind them.
 */
@RunWith(RobolectricTestRunner.class)
public class InAppBillingLogicTest {

    /**
     * The package every call names; setUp installs it so that the package check accepts it.
     */
    private static final String PKG = "com.example.standin.memo";

    private Injector injector;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        injector = RoboGuice.getInjector(TestSupport.app());
        PackageInfo partner = new PackageInfo();
        partner.packageName = PKG;
        // Without this install, calls naming PKG get code 5, as the not-installed case in the
        // validation test shows.
        shadowOf(TestSupport.app().getPackageManager()).installPackage(partner);
    }

    @After
    public void tearDown() {
        // This runs even when a test fails, so the paid state set by the consume test does not
        // carry over.
        StandInServer.setPaid(false);
    }

    @Test
    public void skuDetailsBuyIntentPurchasesAndConsume() {
        Bundle details = injector.getInstance(GetSkuDetailsLogic.class)
                .doGetSkuDetails(3, PKG, "inapp", new ArrayList<>(Arrays.asList("memo_theme_blue")), "MS-IAB-1");
        assertEquals(0, details.getInt("RESPONSE_CODE"));
        assertEquals(1, details.getStringArrayList("DETAILS_LIST").size());
        // Micros are millionths, so 120000000 micros is a price of 120.
        assertTrue(details.getStringArrayList("DETAILS_LIST").get(0).contains("\"price_amount_micros\":120000000"));

        Bundle buy = buyIntent("payload-31");
        assertEquals(0, buy.getInt("RESPONSE_CODE"));
        // The buy intent is a PendingIntent; its saved Intent shows which dialog it would open and
        // the extras it would pass.
        Intent dialog = shadowOf((PendingIntent) buy.getParcelable("BUY_INTENT")).getSavedIntent();
        assertEquals(AppBillingActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals("memo_theme_blue", dialog.getStringExtra(BillingKey.BillingBuyDlgKey.BUNDLE_PRODUCT_ID.getKey()));
        assertEquals("payload-31", dialog.getStringExtra(BillingKey.BillingBuyDlgKey.BUNDLE_DEVELOPER_PAYLOAD.getKey()));

        Bundle purchases = injector.getInstance(GetPurchasesLogic.class).doGetPurchases(3, PKG, "inapp", null, "MS-IAB-1");
        assertEquals(0, purchases.getInt("RESPONSE_CODE"));
        // Nothing has been bought yet, so the list is empty and no continuation token comes back.
        assertTrue(purchases.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty());
        assertNull(purchases.getString("INAPP_CONTINUATION_TOKEN"));

        // nothing bought, so the server knows no such token
        assertEquals(8, injector.getInstance(ConsumePurchaseLogic.class).doConsumePurchase(3, PKG, "no-such-token", "MS-IAB-1"));
    }

    /** ValidateUtil in the order api version, package, item type, master serial. */
    @Test
    public void validationGivesTheBillingResponseCodes() {
        // Each case below breaks exactly one argument, so the code shows which check fired: 3 is
        // billing unavailable, 4 item unavailable, 5 developer error and 6 error.
        GetSkuDetailsLogic logic = injector.getInstance(GetSkuDetailsLogic.class);
        ArrayList<String> ids = new ArrayList<>(Arrays.asList("memo_theme_blue"));
        assertEquals(3, logic.doGetSkuDetails(2, PKG, "inapp", ids, "MS").getInt("RESPONSE_CODE"));
        assertEquals(5, logic.doGetSkuDetails(3, "com.example.not.installed", "inapp", ids, "MS").getInt("RESPONSE_CODE"));
        // "subs" is a known type the logic does not serve, so it gets 3, while an unknown type
        // such as "other" gets 5.
        assertEquals(3, logic.doGetSkuDetails(3, PKG, "subs", ids, "MS").getInt("RESPONSE_CODE"));
        assertEquals(5, logic.doGetSkuDetails(3, PKG, "other", ids, "MS").getInt("RESPONSE_CODE"));
        assertEquals(6, logic.doGetSkuDetails(3, PKG, "inapp", ids, "").getInt("RESPONSE_CODE"));
        // Every other argument is valid here, so the 4 comes from the unknown product id alone.
        assertEquals(4, logic.doGetSkuDetails(3, PKG, "inapp", new ArrayList<>(Arrays.asList("unknown")), "MS")
                .getInt("RESPONSE_CODE"));
    }

    /** A payload of 256 chars passes, 257 is a developer error; a cached purchase is already owned. */
    @Test
    public void buyIntentPayloadLimitAndCachedOwnership() {
        // 256 'p' characters is the longest payload accepted; one more character gives 257 and
        // code 5.
        char[] payload = new char[256];
        Arrays.fill(payload, 'p');
        assertEquals(0, buyIntent(new String(payload)).getInt("RESPONSE_CODE"));
        Bundle tooLong = buyIntent(new String(payload) + "p");
        assertEquals(5, tooLong.getInt("RESPONSE_CODE"));
        // On failure the bundle carries no BUY_INTENT, only the error code checked above.
        assertFalse(tooLong.containsKey("BUY_INTENT"));

        // buyIntent always asks for memo_theme_blue, so caching a purchase of it makes
        // GetBuyIntent answer 7 (already owned), even with an empty payload that is within the
        // limit.
        PurchaseCacheUtil.insertCacheData(new GetPurchaseDataModel("{\"packageName\":\"" + PKG
                + "\",\"productId\":\"memo_theme_blue\",\"purchaseToken\":\"t1\"}", "s1"));
        assertEquals(7, buyIntent("").getInt("RESPONSE_CODE"));
    }

    /** A purchase made on the server reaches the cache and GetPurchases; consuming it twice. */
    @Test
    public void consumeDeletesTheCachedPurchaseOnce() {
        // With the server in paid mode the purchase below can succeed; tearDown turns this off
        // again.
        StandInServer.setPaid(true);
        // Signs in with the same credentials that are passed to buyItemProcess.
        BillingSettingFragmentTest.signIn("iab-consume@example.com", "pass1234");
        AppBillingBuyItemLogic.BuyBillingDlgResultModel bought = injector.getInstance(AppBillingBuyItemLogic.class)
                .buyItemProcess(PKG, "memo_theme_red", "MS-IAB-2", "iab-consume@example.com", "pass1234", "",
                        240000000L, "card");
        assertEquals(AppBillingBuyItemLogic.BuyBillingDlgResult.RESULT_OK, bought.result);
        // Clearing the cache first means the purchase can only come back through
        // updatePurchaseCache, which shows that GetPurchases reads the refreshed cache.
        PurchaseCacheUtil.deleteAllDataWithoutTransaction();
        injector.getInstance(UpdatePurchasesCacheLogic.class).updatePurchaseCache("MS-IAB-2");

        Bundle purchases = injector.getInstance(GetPurchasesLogic.class).doGetPurchases(3, PKG, "inapp", null, "MS-IAB-2");
        assertEquals(Arrays.asList("memo_theme_red"), purchases.getStringArrayList("INAPP_PURCHASE_ITEM_LIST"));
        // The data and signature lists run parallel to the item list, so index 0 belongs to the
        // single item.
        assertEquals(bought.dataModel.getPurchaseDataList(), purchases.getStringArrayList("INAPP_PURCHASE_DATA_LIST").get(0));
        assertEquals(bought.dataModel.getDataSignature(), purchases.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").get(0));

        // The regex pulls the purchaseToken value out of the purchase JSON; its greedy prefix
        // would pick the last such field, and the data holds one.
        String token = bought.dataModel.getPurchaseDataList().replaceAll(".*\"purchaseToken\":\"([^\"]+)\".*", "$1");
        ConsumePurchaseLogic consume = injector.getInstance(ConsumePurchaseLogic.class);
        // An empty token is rejected with 5 (developer error).
        assertEquals(5, consume.doConsumePurchase(3, PKG, "", "MS-IAB-2"));
        // The first consume succeeds and removes the cached purchase, so the item is no longer
        // owned.
        assertEquals(0, consume.doConsumePurchase(3, PKG, token, "MS-IAB-2"));
        assertFalse(PurchaseCacheUtil.isItemOwned(PKG, "memo_theme_red"));
        // Consuming the same token again gives 8 (not owned), so a purchase can be consumed only
        // once.
        assertEquals(8, consume.doConsumePurchase(3, PKG, token, "MS-IAB-2"));
    }

    /**
     * Always asks for memo_theme_blue as an in-app item, with api version 3 and master serial
     * MS-IAB-1; only the payload varies. The dialog callback comes from the injector.
     */
    private Bundle buyIntent(String payload) {
        return injector.getInstance(GetBuyIntentLogic.class).doGetBuyIntent(3, PKG, "memo_theme_blue", "inapp", payload,
                "MS-IAB-1", injector.getInstance(GetBuyIntentLogic.GetBuyIntentBillingDlgCallback.class));
    }
}
