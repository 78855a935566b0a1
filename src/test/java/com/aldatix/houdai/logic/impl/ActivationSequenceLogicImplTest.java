package com.aldatix.houdai.logic.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.aldatix.houdai.TestSupport;
import com.aldatix.houdai.logic.ActivationSequenceLogic;
import com.aldatix.houdai.logic.ActivationSequenceLogic.AuthErrCode;
import com.aldatix.houdai.util.HodaiLogUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import roboguice.RoboGuice;

/** The licence check partner apps get from the app's injector. */
@RunWith(RobolectricTestRunner.class)
public class ActivationSequenceLogicImplTest {

    /**
     * The JSON text a licence holds when no hodai licence applies, matched as a substring.
     */
    private static final String NO_HODAI = "\"hodai\":false";

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void withoutMasterSerialReturnsTheNoHodaiLicence() {
        ActivationSequenceLogic.ActivationSequenceResult result = activation();
        assertEquals(AuthErrCode.OK, result.getAuthErrCode());
        // The licence text is the assertion message, so a failure shows it.
        assertTrue(result.getLicense(), result.getLicense().contains(NO_HODAI));
        assertTrue(result.getLicense(), result.getLicense().contains("\"licstring\":\"AppHoudai\""));
    }

    /** The licence server refuses and no cache exists: ErrServer; offline: ErrNetwork; both no-hodai. */
    @Test
    public void refusedOrOfflineGivesTheErrorAndTheNoHodaiLicence() {
        // With this master serial stored, the licence server refuses the activation.
        TestSupport.prefs().edit().putString("masterserial", "MS-LIC-1").commit();
        ActivationSequenceLogic.ActivationSequenceResult refused = activation();
        assertEquals(AuthErrCode.ErrServer, refused.getAuthErrCode());
        assertTrue(refused.getLicense().contains(NO_HODAI));

        ConnectivityManager cm = (ConnectivityManager) TestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info makes the connectivity manager report no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivationSequenceLogic.ActivationSequenceResult offline = activation();
        assertEquals(AuthErrCode.ErrNetwork, offline.getAuthErrCode());
        assertTrue(offline.getLicense().contains(NO_HODAI));
    }

    private static ActivationSequenceLogic.ActivationSequenceResult activation() {
        // Each call takes the logic from the injector again and asks for the memo package's
        // licence as an App launch.
        return RoboGuice.getInjector(TestSupport.app()).getInstance(ActivationSequenceLogic.class)
                .activation("com.example.standin.memo", HodaiLogUtil.OpenLogExeType.App);
    }
}
