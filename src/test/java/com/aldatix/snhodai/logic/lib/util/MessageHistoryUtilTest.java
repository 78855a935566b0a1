/*
 * Checks that recording a shown message twice under the launch type stores a show count of 2. It
 * also checks that the same message id has no record under the other type.
 */
package com.aldatix.snhodai.logic.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.aldatix.snhodai.logic.lib.BillingLibApp;
import com.aldatix.snhodai.logic.lib.model.table.MessageHistoryRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BillingLibApp.class)
public class MessageHistoryUtilTest {

    @Test
    public void showCountIsStoredPerMessageAndType() {
        assertTrue(MessageHistoryUtil.updateHistoryData("msg1", true));
        assertTrue(MessageHistoryUtil.updateHistoryData("msg1", true));

        MessageHistoryRecord launch = MessageHistoryUtil.getHistoryData("msg1", true);
        assertEquals(2, launch.showCount);
        assertEquals(MessageHistoryRecord.MESSAGE_HISTORY_TYPE_LAUNCH, launch.messageType);
        // false selects the non-launch type. No row exists there, so the lookup gives null rather
        // than a record with a zero count.
        assertNull(MessageHistoryUtil.getHistoryData("msg1", false));
    }
}
