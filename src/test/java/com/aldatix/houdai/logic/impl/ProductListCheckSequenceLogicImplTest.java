/*
 * Tests the startup check sequence, which uses Build.PRODUCT and the stored serials to decide
 * whether the app is an affiliate, should auto-register or should show the tutorial. The sequence
 * can also end in an error code or on the no-network screen. Each test sets Build.PRODUCT by
 * reflection, stores preferences, runs doCheckSequence on an injected logic and reads the flags of
 * the result model. The PRODUCT value captured when the test instance is built is put back after
 * each test.
 */
package com.aldatix.houdai.logic.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;

import com.aldatix.houdai.TestSupport;
import com.aldatix.houdai.activity.NoNetworkActivity;
import com.aldatix.houdai.logic.ProductListCheckSequenceLogic;
import com.aldatix.houdai.logic.ProductListCheckSequenceLogic.ProductListCheckResultModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import roboguice.RoboGuice;

/** The startup checks run in order (affiliate, auto-register, tutorial) and stop at the first hit. */
@RunWith(RobolectricTestRunner.class)
public class ProductListCheckSequenceLogicImplTest {

    /**
     * Captured when the instance is built, before any test changes it.
     */
    private final String product = Build.PRODUCT;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        // Restores the captured value, so a changed static PRODUCT does not reach other tests.
        ReflectionHelpers.setStaticField(Build.class, "PRODUCT", product);
    }

    @Test
    public void affiliateComesFirst() {
        // This product name is one for which the app setting turns on auto-registration, so it
        // must be overridden by the affiliate check.
        ReflectionHelpers.setStaticField(Build.class, "PRODUCT", "standin_autoregister");
        TestSupport.prefs().edit().putString("affiliateserial", "AF-1").commit();
        ProductListCheckResultModel result = check();
        // The stored affiliate serial wins: the affiliate flag is set and the later checks give
        // nothing.
        assertTrue(result.isRealAffiliate());
        assertEquals("AF-1", result.getRealAffiliateSerial());
        assertFalse(result.isAutoRegister() || result.isTutorial());
    }

    @Test
    public void masterSerialSkipsAppSetting() {
        ReflectionHelpers.setStaticField(Build.class, "PRODUCT", "standin_autoregister");
        // A stored master serial skips the app-setting step, so auto-register stays off despite
        // the product name, and the tutorial follows.
        TestSupport.prefs().edit().putString("masterserial", "M-1").commit();
        ProductListCheckResultModel result = check();
        assertFalse(result.isAutoRegister());
        assertTrue(result.isTutorial());
    }

    @Test
    public void appSettingErrorSetsErrorCode() {
        // An empty product name leaves a required parameter out of the app-setting request; the
        // server's WARN_REQUIRED_PARAM becomes the error code and the tutorial is not reached.
        ReflectionHelpers.setStaticField(Build.class, "PRODUCT", "");
        ProductListCheckResultModel result = check();
        assertEquals("WARN_REQUIRED_PARAM", result.getErrorCode());
        assertFalse(result.isTutorial());
    }

    /** Offline the sequence stops with no flag, and the no-network screen opens from the application. */
    @Test
    public void networkErrorStopsWithoutFlag() {
        Application app = (Application) TestSupport.app();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        ProductListCheckResultModel result = check();
        // Unlike a server refusal, being offline sets no error code.
        assertNull(result.getErrorCode());
        assertFalse(result.isAutoRegister() || result.isTutorial() || result.isStoreUpdate());
        // The screen is started from the application context, so it is read from the application's
        // shadow.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(NoNetworkActivity.class.getName(), started.getComponent().getClassName());
    }

    private static ProductListCheckResultModel check() {
        // Resolves the logic from the application's injector and runs the whole sequence once.
        return RoboGuice.getInjector(TestSupport.app()).getInstance(ProductListCheckSequenceLogic.class)
                .doCheckSequence();
    }
}
