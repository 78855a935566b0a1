/*
 * Tests how the serial registration, serial activation, use-start activation and existing-user
 * sign-in logics turn the local licence server's refusals and a missing network into result codes
 * and error codes. setUp starts the server, sets an Android ID and creates a NoNetworkActivity
 * whose RoboGuice injector supplies every logic, so they run with an activity context. Preferences
 * from TestSupport carry the master serial into the logics. They are read again afterwards to show
 * that nothing was cached.
 */
package com.aldatix.houdai.logic.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.aldatix.houdai.TestSupport;
import com.aldatix.houdai.activity.NoNetworkActivity;
import com.aldatix.houdai.logic.ExistUserAuthSequenceLogic;
import com.aldatix.houdai.logic.ExistUserAuthSequenceLogic.ExistUserAuthSequenceResultCode;
import com.aldatix.houdai.logic.SerialInputActivationLogic;
import com.aldatix.houdai.logic.SerialInputActivationLogic.SerialInputActivationResultCode;
import com.aldatix.houdai.logic.SerialInputAuthLogic;
import com.aldatix.houdai.logic.SerialInputAuthLogic.SerialInputAuthResultCode;
import com.aldatix.houdai.logic.UseStartActivationLogic;
import com.aldatix.houdai.logic.UseStartActivationLogic.UseStartActivationResultCode;
import com.google.inject.Injector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import roboguice.RoboGuice;

/**
 * What the registration and activation logics make of the licence stand-in's refusals, and of a
 * device without network, as their screens receive it.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceServerResultsTest {

    /**
     * Serial passed to doSerialInputAuth in both the new-registration and the extension case.
     */
    private static final String SERIAL = "ABCDE-1234567890123456";

    /** A screen: the logics are injected in an activity's context, as the screens get them. */
    private Activity screen;
    /**
     * Injector of the screen; each logic under test is built from it.
     */
    private Injector injector;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // Robolectric provides no Android ID, so one is set before the logics read it.
        TestSupport.giveAndroidId();
        // create() runs the activity's onCreate, which gives a context that RoboGuice can inject
        // into.
        screen = Robolectric.buildActivity(NoNetworkActivity.class).create().get();
        injector = RoboGuice.getInjector(screen);
    }

    @Test
    public void refusedActivationIsReportedWithItsCodeAndNothingIsCached() {
        // With this master serial stored, the server refuses the activation request.
        TestSupport.prefs().edit().putString("masterserial", "MSTR1-0000000000000004").commit();

        SerialInputActivationLogic.SerialInputActivationResult result =
                injector.getInstance(SerialInputActivationLogic.class).doSerialActivation();

        // The refusal maps to ACTIVATION_UNKNOWN, while the server's error string is kept as the
        // error code.
        assertEquals(SerialInputActivationResultCode.ACTIVATION_UNKNOWN, result.getResultCode());
        assertEquals("API_FAILED_RMS_ACTIVATION", result.getErrorCode());
        assertNull(result.getPlanName());
        // No signature reached preferences, so a refused activation leaves nothing to reuse.
        assertFalse(TestSupport.prefs().contains("signature"));
    }

    @Test
    public void withoutNetworkEachStepEndsInItsErrorAndNothingIsStored() {
        ConnectivityManager cm = (ConnectivityManager) TestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes each logic see the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);

        SerialInputAuthLogic.SerialInputAuthResult register =
                injector.getInstance(SerialInputAuthLogic.class).doSerialInputAuth(SERIAL);
        // With no master serial stored, doSerialInputAuth is a new registration and fails as
        // NEW_REGIST_UNKNOWN.
        assertEquals(SerialInputAuthResultCode.NEW_REGIST_UNKNOWN, register.getResultCode());
        assertEquals("ERR_NO_NETWORK", register.getErrorCode());
        // The registration logic also starts NoNetworkActivity from the screen it was injected in.
        assertEquals(NoNetworkActivity.class.getName(), shadowOf(screen).getNextStartedActivity()
                .getComponent().getClassName());

        UseStartActivationLogic.UseStartActivationResult useStart =
                injector.getInstance(UseStartActivationLogic.class).doUseStartActivation();
        // Use-start activation reports the generic ERR_UNKNOWN rather than a network code.
        assertEquals(UseStartActivationResultCode.ACTIVATION_ERROR, useStart.getResultCode());
        assertEquals("ERR_UNKNOWN", useStart.getErrorCode());

        ExistUserAuthSequenceLogic.ExistUserAuthSequenceResult exist = injector
                .getInstance(ExistUserAuthSequenceLogic.class).doExistUserAuth("someone@example.com", "pass1234");
        // Each logic spells being offline its own way: ERR_NO_NETWORK, ERR_UNKNOWN,
        // ERROR_NO_NETWORK and, for activation, ERR_NETWORK.
        assertEquals(ExistUserAuthSequenceResultCode.LOGIN_CHECK_UNKNOWN, exist.getResultCode());
        assertEquals("ERROR_NO_NETWORK", exist.getErrorCode());

        // A stored master serial switches doSerialInputAuth from a new registration to an
        // extension.
        TestSupport.prefs().edit().putString("masterserial", "MSTR1-0000000000000005").commit();
        SerialInputAuthLogic.SerialInputAuthResult extend =
                injector.getInstance(SerialInputAuthLogic.class).doSerialInputAuth(SERIAL);
        assertEquals(SerialInputAuthResultCode.EXTEND_UNKNOWN, extend.getResultCode());
        SerialInputActivationLogic.SerialInputActivationResult activation =
                injector.getInstance(SerialInputActivationLogic.class).doSerialActivation();
        // Activation fails offline as well, with ERR_NETWORK.
        assertEquals("ERR_NETWORK", activation.getErrorCode());
        // After all the failed steps, neither mail nor usestartdate is in preferences.
        assertFalse(TestSupport.prefs().contains("mail"));
        assertFalse(TestSupport.prefs().contains("usestartdate"));
    }
}
