/*
 * Exercises the purchase cache through the injected UpdatePurchasesCacheLogic. An update with an
 * empty serial leaves a hand-inserted row in place and the cache still expired. An update with
 * "MS-ROLLBACK" clears that row and marks the cache fresh. A further update then leaves a newly
 * inserted row alone.
 */
package com.aldatix.snhodai.logic.lib.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.aldatix.houdai.TestSupport;
import com.aldatix.snhodai.logic.lib.logic.UpdatePurchasesCacheLogic;
import com.aldatix.snhodai.logic.lib.model.billing.GetPurchaseDataModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import roboguice.RoboGuice;

/** The purchase cache: expiry and rollback of the update. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseCacheUtilTest {

    private static final String PKG = "com.example.standin.memo";

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    /** A refused refresh leaves the old rows; a fresh cache is not refreshed again. */
    @Test
    public void updateRollsBackOnErrorAndSkipsAFreshCache() {
        UpdatePurchasesCacheLogic update = RoboGuice.getInjector(TestSupport.app())
                .getInstance(UpdatePurchasesCacheLogic.class);
        insert("item1", "token1");
        // A cache that has never been updated counts as expired, even with rows present.
        assertTrue(PurchaseCacheUtil.isCacheExpired());

        update.updatePurchaseCache("");
        assertTrue(PurchaseCacheUtil.isItemOwned(PKG, "item1"));
        assertTrue(PurchaseCacheUtil.isCacheExpired());

        update.updatePurchaseCache("MS-ROLLBACK");
        assertFalse(PurchaseCacheUtil.isItemOwned(PKG, "item1"));
        assertFalse(PurchaseCacheUtil.isCacheExpired());

        // item2 is inserted after the successful update, so finding it still owned shows the fresh
        // cache was not refreshed again.
        insert("item2", "token2");
        update.updatePurchaseCache("MS-ROLLBACK");
        assertTrue(PurchaseCacheUtil.isItemOwned(PKG, "item2"));
    }

    private static void insert(String productId, String token) {
        // The purchase JSON is built by concatenation, so productId and token must not contain
        // quotes. A false return from insertCacheData fails the test at once.
        assertTrue(PurchaseCacheUtil.insertCacheData(new GetPurchaseDataModel("{\"packageName\":\"" + PKG
                + "\",\"productId\":\"" + productId + "\",\"purchaseToken\":\"" + token + "\"}", "sig")));
    }
}
