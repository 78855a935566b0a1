/*
 * Tests, under Robolectric and against the local test server, the update-server logics that say
 * whether a newer app exists, where to get it and what it says, each keyed on the version code
 * passed in. It also tests the sequence logic that checks the installed app's own version at most
 * once a day. Each test takes its logic from the application's RoboGuice injector. The daily rule
 * is seen through the lastupdatecheck string in shared preferences, which hoursAgo writes in the
 * same UTC format that HodaiDateUtil reads.
 */
package com.aldatix.houdai.logic.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.aldatix.houdai.TestSupport;
import com.aldatix.houdai.logic.AppUpdateCheckSequenceLogic;
import com.aldatix.houdai.logic.UpdateServerInfoLogic;
import com.aldatix.houdai.logic.UpdateServerLogic;
import com.aldatix.houdai.logic.UpdateServerUrlLogic;
import com.aldatix.snhodai.logic.lib.util.HodaiDateUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.TimeZone;

import roboguice.RoboGuice;

/**
 * The update server's three scan modes (an update only for an older version) and the store-update
 * check's once-a-day rule (pref lastupdatecheck, refreshed only when no update is found).
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateCheckSequenceLogicImplTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // The server must be up before any injected logic sends a request; every test here depends
        // on it.
        TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void scanModesOfferTheUpdateOnlyToAnOlderVersion() {
        // the stand-in's latest is 1.0.0, which is version code 1
        UpdateServerLogic check = RoboGuice.getInjector(app).getInstance(UpdateServerLogic.class);
        UpdateServerUrlLogic url = RoboGuice.getInjector(app).getInstance(UpdateServerUrlLogic.class);
        UpdateServerInfoLogic info = RoboGuice.getInjector(app).getInstance(UpdateServerInfoLogic.class);

        // Version code 0 is below the server's latest (code 1), so all three logics report an
        // update: the flag, a URL ending in the APK path and a description starting with the
        // version name.
        assertTrue(check.doAppStoreUpdate(0).isUpdate());
        assertTrue(url.doAppStoreUpdateUrl(0).getUpdateUrl().endsWith("/apk/selfupdate.apk"));
        assertTrue(info.doAppStoreUpdateInfo(0).getUpdateInfo().startsWith("バージョン 1.0.0"));

        // Version code 1 equals the latest, so there is no update: the URL is empty and the
        // description is blank after trimming.
        assertFalse(check.doAppStoreUpdate(1).isUpdate());
        assertEquals("", url.doAppStoreUpdateUrl(1).getUpdateUrl());
        assertEquals("", info.doAppStoreUpdateInfo(1).getUpdateInfo().trim());

        // the per-install number sent with each request is kept
        int num = TestSupport.prefs().getInt("updaterandnum", 0);
        // The number must lie in 1..10000; the default 0 passed to getInt would fail this check if
        // nothing had been stored.
        assertTrue(num >= 1 && num <= 10000);
    }

    @Test
    public void currentAppIsCheckedOnceADay() throws Exception {
        AppUpdateCheckSequenceLogic logic = RoboGuice.getInjector(app).getInstance(AppUpdateCheckSequenceLogic.class);
        // The app as installed is not older than the server's latest, so no update is found and
        // the check stamps the time.
        assertFalse(logic.checkAppUpdate());
        // isOverElapsedTime being false for 60000 ms means lastupdatecheck was written within the
        // last minute, that is, by this call.
        assertFalse(HodaiDateUtil.isOverElapsedTime(TestSupport.prefs().getString("lastupdatecheck", ""), 60000));

        // a check two days ago is stale and is refreshed
        TestSupport.prefs().edit().putString("lastupdatecheck", hoursAgo(48)).commit();
        // 48 hours is past the one-day limit, so the check runs again, finds no update and
        // rewrites the timestamp.
        assertFalse(logic.checkAppUpdate());
        assertFalse(HodaiDateUtil.isOverElapsedTime(TestSupport.prefs().getString("lastupdatecheck", ""), 60000));
    }

    @Test
    public void pendingUpdateIsAskedForAgainButNotWithinADay() {
        // the app as installed at version code 0, older than the stand-in's, started anew
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        // Runs after the version code is set to 0, so the application starts again with the older
        // version.
        app.onCreate();
        AppUpdateCheckSequenceLogic logic = RoboGuice.getInjector(app).getInstance(AppUpdateCheckSequenceLogic.class);

        String recent = hoursAgo(2);
        TestSupport.prefs().edit().putString("lastupdatecheck", recent).commit();
        // Two hours is within the day, so the check is skipped and reports no update although one
        // is pending.
        assertFalse(logic.checkAppUpdate());

        String stale = hoursAgo(25);
        TestSupport.prefs().edit().putString("lastupdatecheck", stale).commit();
        // 25 hours exceeds one day, so the server is asked and the pending update is reported.
        assertTrue(logic.checkAppUpdate());
        // A found update leaves lastupdatecheck alone, so the second call still sees a stale time
        // and asks again.
        assertTrue(logic.checkAppUpdate());
        // The stored string is exactly the one written before, which shows neither call refreshed
        // it.
        assertEquals(stale, TestSupport.prefs().getString("lastupdatecheck", ""));
    }

    private static String hoursAgo(int hours) {
        // A UTC calendar moved back by the given hours; hoursAgo(25) is now minus 25 hours,
        // formatted by HodaiDateUtil for the preference.
        Calendar time = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        time.add(Calendar.HOUR_OF_DAY, -hours);
        return HodaiDateUtil.convertCalendarToDateString(time);
    }
}
