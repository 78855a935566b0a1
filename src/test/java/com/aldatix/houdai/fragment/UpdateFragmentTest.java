package com.aldatix.houdai.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.aldatix.houdai.R;
import com.aldatix.houdai.TestSupport;
import com.aldatix.houdai.activity.LicenseRegistActivity;
import com.aldatix.houdai.activity.UpdateActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The update list holds the installed products that the server has in a newer version,
 * and Update(serial) starts the download sequence, which stops at the licence check.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void olderInstalledProductIsListedAndUpdateAsksForALicence() throws Exception {
        // the stand-in has the memo at 3 and the clock at 5
        install("com.example.standin.memo", 1);
        // The clock is installed at the server's own version 5, so only the memo at 1, older than
        // 3, is listed.
        install("com.example.standin.clock", 5);
        UpdateActivity activity = TestSupport.launch(UpdateActivity.class, new Intent());
        WebView web = activity.findViewById(R.id.webView);
        // The URL is set some time after launch, hence the wait before it is checked.
        TestSupport.waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/web/update.html"));

        // The bridge is fetched under the name Android, and its methods are called by reflection,
        // by name, as a script would call them.
        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        JSONArray list = new JSONArray((String) bridge.getClass().getMethod("GetUpdateList").invoke(bridge));
        assertEquals(1, list.length());
        assertEquals("SIM01", list.getJSONObject(0).getString("serialhead"));
        // The single entry has serial head SIM01 and state download.
        assertEquals("download", list.getJSONObject(0).getString("state"));

        bridge.getClass().getMethod("Update", String.class).invoke(bridge, "SIM01");
        // Update starts the next screen later, so the test waits until an activity start is queued
        // and then takes it.
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LicenseRegistActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("SIM01", next.getStringExtra("serialHead"));
    }

    private static void install(String packageName, int versionCode) {
        // Registers a package at the given version code in Robolectric's package manager, with
        // applicationInfo under the same package name.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(TestSupport.app().getPackageManager()).installPackage(info);
    }
}
