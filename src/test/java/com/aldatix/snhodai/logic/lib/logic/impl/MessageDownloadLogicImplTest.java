/*
 * Downloads the launch message feed three times and checks each response's modified flag and body,
 * the cache record and the launch messages table. The first download returns 200, stores
 * Last-Modified and fills the table. The second sends the stored date, gets 304, returns the
 * cached body and leaves the emptied table as it is. A cached date one second older forces a fresh
 * 200 that refills the table. A feed that does not exist gives a null body and no cache record.
 */
package com.aldatix.snhodai.logic.lib.logic.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.aldatix.houdai.TestSupport;
import com.aldatix.snhodai.logic.lib.logic.MessageDownloadLogic;
import com.aldatix.snhodai.logic.lib.model.table.MessageXmlCacheRecord;
import com.aldatix.snhodai.logic.lib.util.MessageXmlUtil;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.name.Names;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import roboguice.RoboGuice;

/** The message feed download: 200 stores Last-Modified, 304 answers from the cache. */
@RunWith(RobolectricTestRunner.class)
public class MessageDownloadLogicImplTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void notModifiedFeedComesFromTheCache() {
        Injector injector = RoboGuice.getInjector(TestSupport.app());
        MessageDownloadLogic logic = injector.getInstance(MessageDownloadLogic.class);
        // The feed URL comes from the injector's named binding, the same value the app is given.
        String url = injector.getInstance(Key.get(String.class, Names.named("messageDeliverUrl")));

        MessageDownloadLogic.Response first = logic.downloadMessage(url, true);
        assertTrue(first.isModified());
        assertTrue(first.getBody().contains("standin-launch-1"));
        // HTTP dates carry whole seconds only, so the file's modification time is cut to seconds:
        // 1234567 ms becomes 1234000.
        long modified = new File("stubs/server/data/msg/launch.xml").lastModified() / 1000 * 1000;
        assertEquals(modified, first.getLastModified().getTime());
        MessageXmlCacheRecord cache = MessageXmlUtil.getCacheData(url);
        assertEquals(modified, cache.lastModified);
        assertEquals(1, MessageXmlUtil.getLaunchMessages().size());

        // Emptying the table shows whether the next download writes messages; the 304 does not.
        MessageXmlUtil.updateMessageTable("<messages/>", true);
        MessageDownloadLogic.Response second = logic.downloadMessage(url, true);
        assertFalse(second.isModified());
        assertEquals(first.getBody(), second.getBody());
        assertTrue(MessageXmlUtil.getLaunchMessages().isEmpty());

        // One second older than the server's date, so the conditional request finds the file newer
        // and the server answers 200.
        cache.lastModified = modified - 1000;
        MessageXmlUtil.insertCacheData(cache);
        assertTrue(logic.downloadMessage(url, true).isModified());
        assertEquals(1, MessageXmlUtil.getLaunchMessages().size());
        assertEquals(modified, MessageXmlUtil.getCacheData(url).lastModified);

        // The same URL pointed at a file the server does not have.
        String missing = url.replace("launch.xml", "missing.xml");
        // A missing feed yields a null body and leaves no cache record behind.
        assertNull(logic.downloadMessage(missing, true).getBody());
        assertNull(MessageXmlUtil.getCacheData(missing));
    }
}
