package com.aldatix.houdai.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.Button;
import android.widget.TextView;

import com.aldatix.houdai.R;
import com.aldatix.houdai.TestSupport;
import com.aldatix.houdai.activity.StoreUpdateActivity;
import com.aldatix.houdai.service.AppDownloadIntentService;
import com.aldatix.houdai.service.AppInstallIntentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The store self-update screen shows the update text, downloads selfupdate.apk through the
 * download service and hands it to the install service; with no newer version nothing is offered.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreUpdateFragmentTest {

    /**
     * Robolectric's application for the current test, set in setUp and used for the package
     * manager, the queue of started services and external files.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void olderAppShowsTheUpdateDownloadsAndInstallsIt() throws Exception {
        StoreUpdateActivity activity = launchAsOlderApp();
        Button button = activity.findViewById(R.id.button_download);
        // trim drops whitespace around the server's update text before it is compared.
        assertEquals("バージョン 1.0.0\n・スタンドインサーバーの更新情報です。",
                ((TextView) activity.findViewById(R.id.textView_contents)).getText().toString().trim());
        assertEquals(activity.getString(R.string.store_update_download), button.getText().toString());

        button.performClick();
        // The label switches to cancel as soon as the download is requested, before any service
        // has run.
        assertEquals(activity.getString(R.string.store_update_cancel), button.getText().toString());
        Intent download = waitForService(AppDownloadIntentService.class);
        // Self-update downloads carry no serialHead, only the file name.
        assertNull(download.getStringExtra("serialHead"));
        assertEquals("selfupdate.apk", download.getStringExtra("fileName"));
        // Runs the download service with start flags 0 and start id 1; the label change it leads
        // to is awaited below.
        Robolectric.buildService(AppDownloadIntentService.class, download).create().startCommand(0, 1);

        // The install label marks a finished download, after which the file lies under mydownload
        // in the app's external files directory.
        TestSupport.waitUntil(() -> activity.getString(R.string.store_update_install).equals(button.getText().toString()));
        assertTrue(new File(app.getExternalFilesDir(null), "mydownload/selfupdate.apk").isFile());
        Intent install = waitForService(AppInstallIntentService.class);
        assertNull(install.getStringExtra("serialHead"));
        assertEquals("selfupdate.apk", install.getStringExtra("fileName"));
    }

    /** A completion broadcast from a sender without the download permission (another app) is not taken. */
    @Test
    public void completionFromAnotherAppIsIgnored() throws Exception {
        StoreUpdateActivity activity = launchAsOlderApp();
        Button button = activity.findViewById(R.id.button_download);
        // Starts a download so the screen is in the cancel state, waiting for completion.
        button.performClick();
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        // The other package is registered so that a context for it can be created and used as the
        // broadcast's sender.
        shadowOf(app.getPackageManager()).installPackage(other);

        // Progress 100 is sent from the other package's context, not from the app.
        app.createPackageContext(other.packageName, 0)
                .sendBroadcast(new Intent("DOWNLOAD_PROGRESS_ACTION").putExtra("progress", 100));
        TestSupport.settle();
        // Still cancel: the screen did not take the broadcast as a finished download.
        assertEquals(activity.getString(R.string.store_update_cancel), button.getText().toString());
    }

    @Test
    public void currentAppIsOfferedNothing() {
        StoreUpdateActivity activity = TestSupport.launch(StoreUpdateActivity.class, new Intent());
        Button button = activity.findViewById(R.id.button_download);
        // At the installed version no update text is shown.
        assertEquals("", ((TextView) activity.findViewById(R.id.textView_contents)).getText().toString());

        button.performClick();
        TestSupport.settle();
        // The button keeps its download label, and a message is shown instead.
        assertEquals(activity.getString(R.string.store_update_download), button.getText().toString());
        assertEquals(activity.getString(R.string.store_update_message),
                ((TextView) activity.findViewById(R.id.textView_message)).getText().toString());
        Intent started;
        // Drains every started service until the queue returns null; none may be the download
        // service.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            assertNotEquals(AppDownloadIntentService.class.getName(), started.getComponent().getClassName());
        }
    }

    /** Opens the screen with the app as installed at version code 0, older than the stand-in's 1.0.0, started anew. */
    private StoreUpdateActivity launchAsOlderApp() {
        // Version code 0 is set before onCreate reruns, so the restarted application reads the
        // lowered version.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        app.onCreate();
        return TestSupport.launch(StoreUpdateActivity.class, new Intent());
    }

    /** Waits for the service of the class to be started, skipping those the application starts. */
    private Intent waitForService(Class<?> cls) {
        // One-element array: the lambda cannot assign a local variable, so the found intent is
        // passed out through it.
        Intent[] found = new Intent[1];
        TestSupport.waitUntil(() -> {
            Intent intent;
            // getNextStartedService removes each intent it returns, so services of other classes
            // are dropped for good and a later call does not see them.
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                if (intent.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
