package com.aldatix.snhodai.logic.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.aldatix.houdai.TestSupport;
import com.aldatix.snhodai.logic.lib.logic.GetPurchasesLogic;
import com.aldatix.snhodai.logic.lib.logic.UpdatePurchasesCacheLogic;
import com.aldatix.snhodai.logic.lib.model.billing.GetPurchaseDataModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import roboguice.RoboGuice;

/** The purchase cache: replace per item, pages of GetPurchases, expiry and rollback of the update. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseCacheUtilTest {

    private static final String PKG = "com.example.standin.memo";

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void sameItemIsReplacedAndPurchasesComeInPagesOfHundred() {
        PackageInfo partner = new PackageInfo();
        partner.packageName = PKG;
        shadowOf(TestSupport.app().getPackageManager()).installPackage(partner);
        for (int i = 0; i < 101; i++) {
            insert("item" + i, "token" + i);
        }
        insert("item0", "token-new");
        GetPurchasesLogic logic = RoboGuice.getInjector(TestSupport.app()).getInstance(GetPurchasesLogic.class);

        Bundle first = logic.doGetPurchases(3, PKG, "inapp", null, "MS-PAGE");
        assertEquals(100, first.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").size());
        assertEquals("100", first.getString("INAPP_CONTINUATION_TOKEN"));
        Bundle second = logic.doGetPurchases(3, PKG, "inapp", "100", "MS-PAGE");
        assertEquals(1, second.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").size());
        assertTrue(second.getStringArrayList("INAPP_PURCHASE_DATA_LIST").get(0).contains("token-new"));
        assertNull(second.getString("INAPP_CONTINUATION_TOKEN"));
    }

    /** A refused refresh leaves the old rows; a fresh cache is not refreshed again. */
    @Test
    public void updateRollsBackOnErrorAndSkipsAFreshCache() {
        UpdatePurchasesCacheLogic update = RoboGuice.getInjector(TestSupport.app())
                .getInstance(UpdatePurchasesCacheLogic.class);
        insert("item1", "token1");
        assertTrue(PurchaseCacheUtil.isCacheExpired());

        update.updatePurchaseCache("");
        assertTrue(PurchaseCacheUtil.isItemOwned(PKG, "item1"));
        assertTrue(PurchaseCacheUtil.isCacheExpired());

        update.updatePurchaseCache("MS-ROLLBACK");
        assertFalse(PurchaseCacheUtil.isItemOwned(PKG, "item1"));
        assertFalse(PurchaseCacheUtil.isCacheExpired());

        insert("item2", "token2");
        update.updatePurchaseCache("MS-ROLLBACK");
        assertTrue(PurchaseCacheUtil.isItemOwned(PKG, "item2"));
    }

    private static void insert(String productId, String token) {
        assertTrue(PurchaseCacheUtil.insertCacheData(new GetPurchaseDataModel("{\"packageName\":\"" + PKG
                + "\",\"productId\":\"" + productId + "\",\"purchaseToken\":\"" + token + "\"}", "sig")));
    }
}
