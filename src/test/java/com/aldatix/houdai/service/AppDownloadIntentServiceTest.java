/*
 * Tests AppDownloadIntentService and AppInstallIntentService as AppDownloadUtil starts them, by
 * taking the queued start intents from the application's shadow and running them by hand. A
 * download writes under download/<serial> in the app's external files and broadcasts
 * DOWNLOAD_PROGRESS_ACTION or DOWNLOAD_ERROR_ACTION with the serial. AppDownloadUtil reports the
 * download's state through isDownloadFile and getFileName. The install service then opens the
 * package installer on the APK. A slow local HttpServer lets the test destroy the service during a
 * download. The helpers nextService and broadcasts filter the application's recorded intents by
 * class or action.
 */
package com.aldatix.houdai.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.aldatix.houdai.TestSupport;
import com.aldatix.houdai.util.AppDownloadUtil;
import com.google.inject.Key;
import com.google.inject.name.Names;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import roboguice.RoboGuice;

/**
 * The download and install services, started with the extras AppDownloadUtil puts, and the
 * download file contract: a ".download" file while loading, the ".apk" when done, and a cancel
 * that deletes the partial file and reports the error.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDownloadIntentServiceTest {

    /**
     * The serial head names the download folder and is sent as the serialHead extra in each
     * broadcast.
     */
    private static final String SERIAL = "SIM01";

    private Application app;
    private AppDownloadUtil util;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        // Built on the application, so the services it starts are recorded on the application's
        // shadow.
        util = new AppDownloadUtil(app);
    }

    @Test
    public void downloadLeavesTheApkAndInstallHandsItToTheInstaller() throws Exception {
        // The APK the test server serves, compared below byte for byte with the file in
        // stubs/server/data/apk.
        String url = standInBase() + "/apk/selfupdate.apk";
        // Only queues a start intent; under Robolectric the service does nothing until it is built
        // and run here.
        util.download(url, "スタンドインメモ", SERIAL, 7);
        Intent start = nextService(AppDownloadIntentService.class);
        // Calling onHandleIntent directly runs the whole download on the test thread before the
        // asserts.
        Robolectric.buildService(AppDownloadIntentService.class, start).create().get().onHandleIntent(start);

        File apk = new File(app.getExternalFilesDir(null), "download/" + SERIAL + "/selfupdate.apk");
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/apk/selfupdate.apk").toPath()),
                Files.readAllBytes(apk.toPath()));
        // isDownloadFile is false because no .download file is left after completion, and
        // getFileName finds the finished APK.
        assertFalse(util.isDownloadFile(SERIAL));
        assertEquals("selfupdate.apk", util.getFileName(SERIAL));
        // The last progress broadcast reports 100 percent and a totalByte equal to the file's
        // size.
        Intent done = last(broadcasts("DOWNLOAD_PROGRESS_ACTION"));
        assertEquals(SERIAL, done.getStringExtra("serialHead"));
        assertEquals(100, done.getIntExtra("progress", 0));
        assertEquals(apk.length(), done.getLongExtra("totalByte", 0));
        assertTrue(broadcasts("DOWNLOAD_ERROR_ACTION").isEmpty());

        util.appInstall(SERIAL);
        Intent install = nextService(AppInstallIntentService.class);
        Robolectric.buildService(AppInstallIntentService.class, install).create().get().onHandleIntent(install);
        // The installer is started from the application as an ACTION_VIEW of the APK's file URI,
        // with the package-archive MIME type.
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(Uri.fromFile(apk), installer.getData());
    }

    @Test
    public void missingApkIsAnErrorAndLeavesNoFile() throws Exception {
        // The server has no file at this path, so the download fails.
        util.download(standInBase() + "/apk/none.apk", "スタンドインメモ", SERIAL, 7);
        Intent start = nextService(AppDownloadIntentService.class);
        Robolectric.buildService(AppDownloadIntentService.class, start).create().get().onHandleIntent(start);

        // The failure is broadcast as an error for this serial, and neither a .download nor an
        // .apk file is left.
        assertEquals(SERIAL, last(broadcasts("DOWNLOAD_ERROR_ACTION")).getStringExtra("serialHead"));
        assertNull(util.getFileName(SERIAL));
        assertFalse(util.isDownloadFile(SERIAL));
    }

    @Test
    public void stoppedDownloadDeletesThePartialFileAndReportsTheError() throws Exception {
        // a server that sends the first bytes of the APK and then waits
        CountDownLatch release = new CountDownLatch(1);
        // A loopback server on a free port that promises 1000 bytes but sends only 10, then blocks
        // until released.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/slow.apk", exchange -> {
            // The declared length of 1000 lets the client work out progress: 10 of 1000 bytes is 1
            // percent, as checked below.
            exchange.sendResponseHeaders(200, 1000);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[10]);
                out.flush();
                // Holds the connection open, so the download is still running when the service is
                // destroyed.
                release.await();
            } catch (InterruptedException | java.io.IOException e) {
                // the client went away
            }
        });
        server.start();
        try {
            util.download("http://127.0.0.1:" + server.getAddress().getPort() + "/slow.apk", "スタンドインメモ",
                    SERIAL, 7);
            Intent start = nextService(AppDownloadIntentService.class);
            ServiceController<AppDownloadIntentService> service =
                    Robolectric.buildService(AppDownloadIntentService.class, start).create().startCommand(0, 1);
            // Waits until the partial .download file exists and at least one progress broadcast
            // has been sent.
            TestSupport.waitUntil(() -> util.isDownloadFile(SERIAL) && !broadcasts("DOWNLOAD_PROGRESS_ACTION").isEmpty());
            assertEquals(1, last(broadcasts("DOWNLOAD_PROGRESS_ACTION")).getIntExtra("progress", 0));
            // While loading there is no .apk yet, so getFileName is null.
            assertNull(util.getFileName(SERIAL));

            // what stopService does to the running service
            service.destroy();
            // Destroying the service removes the partial file and broadcasts an error for the
            // serial.
            assertFalse(util.isDownloadFile(SERIAL));
            assertEquals(SERIAL, last(broadcasts("DOWNLOAD_ERROR_ACTION")).getStringExtra("serialHead"));
        } finally {
            // Releases the blocked handler so that server.stop can finish, whether or not the
            // asserts passed.
            release.countDown();
            server.stop(0);
        }
        // Even once the handler is released, the stopped download leaves no APK.
        assertNull(util.getFileName(SERIAL));
    }

    private static String standInBase() {
        String url = RoboGuice.getInjector(RuntimeEnvironment.getApplication())
                .getInstance(Key.get(String.class, Names.named("updateServerUrl")));
        Uri uri = Uri.parse(url);
        return uri.getScheme() + "://" + uri.getAuthority();
    }

    /** The next started service of the class, skipping those the application starts. */
    private Intent nextService(Class<?> cls) {
        Intent intent;
        do {
            // Takes queued services in order and drops those for other classes, such as services
            // the application starts itself.
            intent = shadowOf(app).getNextStartedService();
        } while (intent != null && !intent.getComponent().getClassName().equals(cls.getName()));
        // Fails with the class name when the queue runs out with no match.
        assertNotNull(cls.getSimpleName() + " not started", intent);
        return intent;
    }

    private List<Intent> broadcasts(String action) {
        List<Intent> sent = new java.util.ArrayList<Intent>();
        // Every broadcast sent so far, kept in sending order when its action matches.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                sent.add(intent);
            }
        }
        return sent;
    }

    private static Intent last(List<Intent> intents) {
        // Asserts a non-empty list, so a missing broadcast fails with a message instead of an
        // index error.
        assertFalse("nothing broadcast", intents.isEmpty());
        return intents.get(intents.size() - 1);
    }
}
