/*
 * Drives the product detail screen for serial head SIM01 through its "Android" bridge, the package
 * manager shadow, files in the product's download directory and broadcasts. The state
 * GetProductDetail reports must follow from those inputs. It is download with nothing present,
 * update when an older version is installed, and launch once the detail's version is installed. It
 * is install when the APK exists and downloading while a .download file exists. The Install bridge
 * call acts on that state: it opens licence registration, shows an activation error, starts the
 * install service, launches the app or cancels.
 */
package com.aldatix.houdai.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.webkit.WebView;

import com.aldatix.houdai.R;
import com.aldatix.houdai.TestSupport;
import com.aldatix.houdai.activity.LicenseRegistActivity;
import com.aldatix.houdai.activity.ProductDetailActivity;
import com.aldatix.houdai.service.AppInstallIntentService;
import com.aldatix.houdai.util.AppDownloadUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The product detail screen opened as GotoProductDetail opens it, its Install button
 * through the licence checks, and the state machine download / downloading / install / update /
 * launch from the installed version, the detail version and the files present.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailFragmentTest {

    /**
     * Serial head for which the test server returns the memo product, whose package is PACKAGE.
     */
    private static final String SERIAL = "SIM01";
    /**
     * Package name the detail for SERIAL carries; install registers a package under this name.
     */
    private static final String PACKAGE = "com.example.standin.memo";

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void detailPageShowsTheProductAndInstallWithoutSerialOpensLicenceRegistration() throws Exception {
        ProductDetailActivity activity = open();
        WebView web = activity.findViewById(R.id.webView);

        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/web/productDetail.html"));
        assertEquals("スタンドインメモ", activity.getTitle().toString());
        JSONObject detail = detail(web);
        assertEquals(SERIAL, detail.getString("serialhead"));
        assertEquals(PACKAGE, detail.getString("packagename"));
        // With nothing installed and no file in the download directory, the state is download.
        assertEquals("download", detail.getString("state"));

        js(web, "Install");
        // The licence check runs before anything is started, so the test waits for an intent to
        // appear before taking it.
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LicenseRegistActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(SERIAL, next.getStringExtra("serialHead"));
        // The extras tell the registration screen it came from product detail and for which serial
        // head.
        assertTrue(next.getBooleanExtra("productDetailActivity", false));
    }

    @Test
    public void installWithMasterSerialShowsTheRefusedOrOfflineActivation() throws Exception {
        // A stored master serial moves Install past licence registration to activation, which the
        // test server refuses.
        TestSupport.prefs().edit().putString("masterserial", "MS0000000001").commit();
        TestSupport.giveAndroidId();
        ProductDetailActivity activity = open();

        js(activity.findViewById(R.id.webView), "Install");
        // The server's error code is formatted into activation_err_unknown.
        assertEquals(activity.getString(R.string.activation_err_unknown, "API_FAILED_RMS_ACTIVATION"),
                activationError(activity));
        // A refused activation starts no screen.
        assertNull(shadowOf(activity).peekNextStartedActivity());

        // With no active network, the next activation fails on the device with ERR_NETWORK instead
        // of reaching the server.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        js(activity.findViewById(R.id.webView), "Install");
        assertEquals(activity.getString(R.string.activation_err_unknown, "ERR_NETWORK"), activationError(activity));
    }

    /** The message of the activation error dialog, after checking its title; the dialog is closed. */
    private static String activationError(ProductDetailActivity activity) {
        // The dialog fragment is added only after the activation attempt returns, so it is looked
        // up by tag once present.
        TestSupport.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("activation_err") != null);
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("activation_err");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        assertEquals(activity.getString(R.string.activation_err_title), shadowOf(dialog).getTitle().toString());
        String message = shadowOf(dialog).getMessage().toString();
        // Dismissing before the next Install keeps findFragmentByTag from finding this dialog
        // again; settle lets the removal complete.
        fragment.dismiss();
        TestSupport.settle();
        return message;
    }

    @Test
    public void olderInstalledVersionIsAnUpdateAndPackageAddedSwitchesToLaunch() throws Exception {
        // Version code 1 is older than the detail's version, which gives update, and install names
        // it 1.0.1, which the detail reports as installed.
        install(1);
        ProductDetailActivity activity = open();
        WebView web = activity.findViewById(R.id.webView);
        assertEquals("update", detail(web).getString("state"));
        assertEquals("1.0.1", detail(web).getString("installed"));

        // the installer puts the detail's version in place and announces it
        install(3);
        // The screen learns of the new version from this broadcast; the package: data carries the
        // package name.
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PACKAGE)));
        // Each state change is pushed to the page as a javascript: URL, so the last loaded URL
        // shows which state was sent.
        TestSupport.waitUntil(() -> "javascript:HODAI_onStateChange('launch');".equals(shadowOf(web).getLastLoadedUrl()));
        assertEquals("launch", detail(web).getString("state"));

        // launch starts the package's launch intent
        shadowOf(activity).clearNextStartedActivities();
        // In the launch state, Install must resolve the launcher activity that install registered
        // under the MAIN/LAUNCHER filter.
        js(web, "Install");
        Intent launched = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName(PACKAGE, PACKAGE + ".MainActivity"), launched.getComponent());

        // uninstalled while the screen still shows launch: nothing starts
        shadowOf(TestSupport.app().getPackageManager()).deletePackage(PACKAGE);
        js(web, "Install");
        // With the package deleted, no launch intent resolves, so nothing is started although the
        // page still shows launch.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void downloadedApkIsInstallAndPartialFileIsDownloadingUntilCancelled() throws Exception {
        // The per-serial download directory is the one the screen inspects to choose install or
        // downloading.
        File dir = AppDownloadUtil.mkFileDirectory(TestSupport.app(), SERIAL);
        // An empty memo.apk is enough for the install state; its content is not read here.
        new File(dir, "memo.apk").createNewFile();
        ProductDetailActivity activity = open();
        WebView web = activity.findViewById(R.id.webView);
        assertEquals("install", detail(web).getString("state"));

        js(web, "Install");
        // The install service is told the serial head and the file name to install.
        Intent service = nextService(AppInstallIntentService.class);
        assertEquals(SERIAL, service.getStringExtra("serialHead"));
        assertEquals("memo.apk", service.getStringExtra("fileName"));
        // The first screen is finished before the second one opens, so only one detail screen is
        // live.
        activity.finish();

        new File(dir, "memo.apk").delete();
        // A .download file with no finished APK beside it gives the downloading state.
        new File(dir, "memo.apk.download").createNewFile();
        ProductDetailActivity second = open();
        WebView web2 = second.findViewById(R.id.webView);
        assertEquals("downloading", detail(web2).getString("state"));

        // cancel stops the service, deletes the partial file and goes back to download
        js(web2, "Install");
        // Cancel must leave the directory empty: the partial file was its only entry.
        assertEquals(0, dir.list().length);
        assertEquals("javascript:HODAI_onStateChange('download');", shadowOf(web2).getLastLoadedUrl());
    }

    @Test
    public void completedDownloadStartsTheInstallAndAFailedOneGoesBackToDownload() throws Exception {
        ProductDetailActivity activity = open();
        WebView web = activity.findViewById(R.id.webView);

        // A 50 percent progress for this serial with 50 of 100 bytes is passed to the page as
        // HODAI_onProgress(50, 100), and the state stays download.
        activity.sendBroadcast(new Intent("DOWNLOAD_PROGRESS_ACTION").putExtra("serialHead", SERIAL)
                .putExtra("progress", 50).putExtra("totalByte", 100L).putExtra("currentByte", 50L));
        TestSupport.waitUntil(() -> "javascript:HODAI_onProgress(50, 100);".equals(shadowOf(web).getLastLoadedUrl()));
        assertEquals("download", detail(web).getString("state"));

        // another product's progress is not this screen's
        activity.sendBroadcast(new Intent("DOWNLOAD_PROGRESS_ACTION").putExtra("serialHead", "SIC02")
                .putExtra("progress", 100).putExtra("totalByte", 100L).putExtra("currentByte", 100L));
        // Only this serial's 100 percent progress moves the state to install and starts
        // AppInstallIntentService.
        activity.sendBroadcast(new Intent("DOWNLOAD_PROGRESS_ACTION").putExtra("serialHead", SERIAL)
                .putExtra("progress", 100).putExtra("totalByte", 100L).putExtra("currentByte", 100L));
        TestSupport.waitUntil(() -> "javascript:HODAI_onStateChange('install');".equals(shadowOf(web).getLastLoadedUrl()));
        Intent service = nextService(AppInstallIntentService.class);
        assertEquals(SERIAL, service.getStringExtra("serialHead"));

        // A download error for this serial returns both the page and the reported state to
        // download.
        activity.sendBroadcast(new Intent("DOWNLOAD_ERROR_ACTION").putExtra("serialHead", SERIAL));
        TestSupport.waitUntil(() -> "javascript:HODAI_onStateChange('download');".equals(shadowOf(web).getLastLoadedUrl()));
        assertEquals("download", detail(web).getString("state"));
    }

    /**
     * The intent carries the serial head and FLAG_ACTIVITY_SINGLE_TOP; the helper returns once the
     * WebView has loaded a URL.
     */
    private static ProductDetailActivity open() {
        ProductDetailActivity activity = TestSupport.launch(ProductDetailActivity.class,
                new Intent().putExtra("serialHead", SERIAL).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
        WebView web = activity.findViewById(R.id.webView);
        TestSupport.waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        return activity;
    }

    /** Installs (or replaces) the product's package at the version code, with a launcher activity. */
    private static void install(int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.versionCode = versionCode;
        // The version name is derived from the code, so install(1) gives 1.0.1 and install(3)
        // gives 1.0.3.
        info.versionName = "1.0." + versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        shadowOf(TestSupport.app().getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(PACKAGE, PACKAGE + ".MainActivity");
        shadowOf(TestSupport.app().getPackageManager()).addActivityIfNotPresent(main);
        // The MAIN/LAUNCHER filter lets the package manager produce a launch intent for the
        // package.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(TestSupport.app().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** The next started service of the class, skipping those the application starts. */
    private static Intent nextService(Class<?> cls) {
        Intent intent;
        do {
            // Each call consumes one queued service intent, so skipped ones are gone for later
            // calls; null ends the loop when the queue is empty.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (intent != null && !intent.getComponent().getClassName().equals(cls.getName()));
        assertNotNull(cls.getSimpleName() + " not started", intent);
        return intent;
    }

    private static JSONObject detail(WebView web) throws Exception {
        // GetProductDetail returns the detail as a JSON string, including the current state.
        return new JSONObject((String) js(web, "GetProductDetail"));
    }

    /** Calls a method of the page's "Android" bridge, as the page's script does. */
    private static Object js(WebView web, String method) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        // Only bridge methods with no arguments can be called through this helper.
        return bridge.getClass().getMethod(method).invoke(bridge);
    }
}
