/*
 * Tests the log service from start to end. The application queues HodaiLogService at startup, and
 * an open log is then written to logs/authlog. Running the service moves the log to logs/temp,
 * uploads it to the test server and deletes it once the server answers OK. The upload is checked
 * through the file that the server stores under target, named after the Android ID.
 */
package com.aldatix.houdai.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.aldatix.houdai.TestSupport;
import com.aldatix.houdai.util.HodaiLogUtil;
import com.aldatix.snhodai.logic.lib.BillingLibApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The auth log is moved to temp, uploaded to the stand-in and deleted on OK. */
@RunWith(RobolectricTestRunner.class)
public class HodaiLogServiceTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void authLogIsUploadedAndDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The first service the application starts is the log service, and its intent is reused to
        // run it.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(HodaiLogService.class.getName(), started.getComponent().getClassName());
        // a device has an Android ID; Robolectric's has none
        String guid = "log" + System.nanoTime();
        BillingLibApp.setAndroidId(guid);
        HodaiLogUtil.writeOpenLog(app, "MS0001", "AppHoudai", "SH01", HodaiLogUtil.OpenLogExeType.App);
        File logs = new File(app.getFilesDir(), "logs");

        // The upload ends on another thread after startCommand returns, hence the wait below.
        Robolectric.buildService(HodaiLogService.class, started).create().startCommand(0, 1);
        // The server stores the upload as the ID followed by -1.log.
        File uploaded = new File("target/stand-in-server/uploads", guid + "-1.log");
        // Done when the upload exists and temp is there but empty, meaning the log was moved into
        // it and deleted after OK.
        TestSupport.waitUntil(() -> {
            String[] temp = new File(logs, "temp").list();
            return uploaded.exists() && temp != null && temp.length == 0;
        });
        assertTrue(new String(Files.readAllBytes(uploaded.toPath()), StandardCharsets.UTF_8)
                .startsWith("OPEN\tMS0001\tAppHoudai\tSH01\t"));
        // The authlog file is gone as well, so the log was moved rather than copied.
        assertTrue(!new File(logs, "authlog").exists());
    }
}
