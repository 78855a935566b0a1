/*
 * Tests how RequestInstallLogic turns the local licence server's answers into result codes: the
 * server's refusal code is passed through, and with no network the result is ERR_UNKNOWN. The
 * server is started and an Android ID is set before the logic, taken from the application's
 * RoboGuice injector, sends its requests.
 */
package com.aldatix.houdai.logic.impl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.aldatix.houdai.TestSupport;
import com.aldatix.houdai.logic.RequestInstallLogic;
import com.aldatix.houdai.logic.RequestInstallLogic.RequestInstallResultCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

/** The install request's answer codes; the licence server refuses every install. */
@RunWith(RobolectricTestRunner.class)
public class RequestInstallLogicImplTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.giveAndroidId();
    }

    @Test
    public void refusalKeepsTheServerCodeAndNoNetworkIsUnknown() {
        Application app = RuntimeEnvironment.getApplication();
        RequestInstallLogic logic = RoboGuice.getInjector(app).getInstance(RequestInstallLogic.class);
        // A complete request with serial SIM01 is refused, and the server's WARN_NO_PERMISSION is
        // kept.
        assertEquals(RequestInstallResultCode.WARN_NO_PERMISSION,
                logic.doRequestInstall("MS0000000001", "SIM01").getEnumResultCode());
        // An empty second argument is a missing parameter, reported as WARN_REQUIRED_PARAM.
        assertEquals(RequestInstallResultCode.WARN_REQUIRED_PARAM,
                logic.doRequestInstall("MS0000000001", "").getEnumResultCode());

        // Removes the active network, so the same request that was refused can no longer be sent.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Having no network has no code of its own; it becomes ERR_UNKNOWN.
        assertEquals(RequestInstallResultCode.ERR_UNKNOWN,
                logic.doRequestInstall("MS0000000001", "SIM01").getEnumResultCode());
    }
}
