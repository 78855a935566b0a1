/*
 * Checks under Robolectric that the default licence string falls back to a built-in value and
 * saves that value to shared preferences. It also checks that a value already stored there wins
 * over the fallback.
 */
package com.aldatix.snhodai.logic.lib.util;

import static org.junit.Assert.assertEquals;

import com.aldatix.houdai.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The default licence: the stored one, else (no assets/setting.ini in this app) "AppHoudai", kept. */
@RunWith(RobolectricTestRunner.class)
public class DefaultLicensePlanUtilTest {

    @Test
    public void storedDefaultElseBuiltIn() {
        assertEquals("AppHoudai", DefaultLicensePlanUtil.getDefaultLicenseStr(TestSupport.app()));
        assertEquals("AppHoudai", TestSupport.prefs().getString("defaultlicensestr", null));

        // commit() writes before it returns, so the next lookup already sees the preset plan.
        TestSupport.prefs().edit().putString("defaultlicensestr", "PresetPlan").commit();
        assertEquals("PresetPlan", DefaultLicensePlanUtil.getDefaultLicenseStr(TestSupport.app()));
    }
}
