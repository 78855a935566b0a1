package com.aldatix.snhodai.logic.lib.logic.impl;

import static org.junit.Assert.assertEquals;

import com.aldatix.houdai.TestSupport;
import com.aldatix.snhodai.logic.lib.BillingLibApp;
import com.aldatix.snhodai.logic.lib.logic.LicenseCacheLogic;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import roboguice.RoboGuice;

/**
 * The licence string comes from the cache only if every check passes; a cache failing any one of
 * them (device, cache expiry, master serial, plan) gives the default licence.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenseCacheLogicImplTest {

    private static final String FUTURE = "2099-01-01T00:00:00.000Z";
    private static final String PAST = "2000-01-01T00:00:00.000Z";

    @Test
    public void cacheFailingOneCheckGivesDefaultLicence() {
        TestSupport.prefs().edit().putString("masterserial", "M-1").commit();
        String device = BillingLibApp.getAndroidId();
        assertEquals("other device", "AppHoudai", choose("other-device", FUTURE, "M-1", true));
        assertEquals("cache expired", "AppHoudai", choose(device, PAST, "M-1", true));
        assertEquals("other master serial", "AppHoudai", choose(device, FUTURE, "M-2", true));
        assertEquals("not a hodai plan", "AppHoudai", choose(device, FUTURE, "M-1", false));
    }

    /** Saves a cache through the logic, then asks it for the licence string. */
    private static String choose(String androidId, String cacheExpiry, String serial, boolean hodai) {
        JsonObject licence = new JsonObject();
        licence.addProperty("androidid", androidId);
        licence.addProperty("cacheexprdt", cacheExpiry);
        licence.addProperty("m_serial", serial);
        licence.addProperty("hodai", hodai);
        licence.addProperty("licstring", "CachedPlan");
        LicenseCacheLogic logic = RoboGuice.getInjector(TestSupport.app()).getInstance(LicenseCacheLogic.class);
        logic.saveLicenseCache(licence.toString(), "sig");
        return logic.getLicenseStrByCache();
    }
}
