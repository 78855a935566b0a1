/*
 * Tests how the log-upload logic reads the server's answer, and how the upload sequence handles a
 * refused upload. One test points LogServerUploadLogicImpl at the message-delivery URL taken from
 * the injector; that URL answers in XML that has no result code. The other writes an open log,
 * runs the injected upload sequence and checks that the log file stays in logs/temp.
 */
package com.aldatix.houdai.logic.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldatix.houdai.TestSupport;
import com.aldatix.houdai.logic.LogServerUploadLogic.LogServerUploadResultCode;
import com.aldatix.houdai.logic.LogServerUploadSequenceLogic;
import com.aldatix.houdai.util.HodaiLogUtil;
import com.aldatix.snhodai.logic.lib.BillingLibApp;
import com.google.inject.Key;
import com.google.inject.name.Names;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import roboguice.RoboGuice;

/** The log server's answer: OK, or an error code that keeps the log for a later run. */
@RunWith(RobolectricTestRunner.class)
public class LogServerUploadLogicImplTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void answerWithoutCodeIsAnError() {
        // an XML answer that is not the log server's (the message feed) carries no code
        String url = RoboGuice.getInjector(TestSupport.app())
                .getInstance(Key.get(String.class, Names.named("messageDeliverUrl")));
        // The arguments are an id made unique by nanoTime, a product name and one CRLF-ended log
        // line; an answer without the code gives ERROR_UNKNOWN.
        assertEquals(LogServerUploadResultCode.ERROR_UNKNOWN, new LogServerUploadLogicImpl(url)
                .doLogServerUpload("g" + System.nanoTime(), "MHOUDAI", "line\r\n").getEnumResultCode());
    }

    @Test
    public void refusedUploadKeepsTheLog() throws Exception {
        // without an Android ID the server answers WARN_INPUT
        BillingLibApp.setAndroidId(null);
        // Writes one OPEN record as a Service-type open log, for the sequence to pick up.
        HodaiLogUtil.writeOpenLog(TestSupport.app(), "MS0002", "AppHoudai", "SH02",
                HodaiLogUtil.OpenLogExeType.Service);
        RoboGuice.getInjector(TestSupport.app()).getInstance(LogServerUploadSequenceLogic.class)
                .uploadLogServer();

        // After the refusal, the temp folder holds exactly one file.
        File[] kept = new File(TestSupport.app().getFilesDir(), "logs/temp").listFiles();
        assertEquals(1, kept.length);
        assertTrue(kept[0].getName().startsWith("authlog_"));
        // The kept file still holds the record as written, with tab-separated fields.
        assertTrue(new String(Files.readAllBytes(kept[0].toPath()), StandardCharsets.UTF_8)
                .startsWith("OPEN\tMS0002\tAppHoudai\tSH02\t"));
    }
}
