/*
 * Loads hand-built message XML with MessageXmlUtil.updateMessageTable, seeds history rows through
 * MessageHistoryUtil, and checks which message ids MessageDeliverSequenceLogic.doMessageDeliver
 * returns and in what order. The message helper writes start and end times as offsets from the
 * current clock, so each message's time window is fixed against the moment the test runs. One test
 * covers the history rules: the show-later state, repeat count, time window, dispersion, check
 * span, repeat span and a last check set in the future. The other covers the target script, where
 * only a script that runs and returns true gets its message delivered.
 */
package com.aldatix.snhodai.logic.lib.logic.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldatix.houdai.TestSupport;
import com.aldatix.snhodai.logic.lib.logic.MessageDeliverSequenceLogic;
import com.aldatix.snhodai.logic.lib.model.table.MessageHistoryRecord;
import com.aldatix.snhodai.logic.lib.util.MessageHistoryUtil;
import com.aldatix.snhodai.logic.lib.util.MessageXmlUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import roboguice.RoboGuice;

/** The history rules and the target script that decide which launch messages are delivered. */
@RunWith(RobolectricTestRunner.class)
public class MessageDeliverSequenceLogicImplTest {

    /**
     * One hour in milliseconds, the unit for the offsets given to message.
     */
    private static final long HOUR = 3600000L;

    /**
     * start and end are millisecond offsets from now; spans is pasted into the tag as raw
     * attributes. target goes into a CDATA section so that script characters such as < and && need
     * no escaping. Every message gets the same action.
     */
    private static String message(String id, long start, long end, int repeatCount, String spans,
            String target) {
        // The pattern has no zone suffix, so the times are written explicitly in UTC.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        return "<message id=\"" + id + "\" startDateTime=\"" + utc.format(new Date(now + start))
                + "\" endDateTime=\"" + utc.format(new Date(now + end)) + "\" repeatCount=\""
                + repeatCount + "\" " + spans + "><target><![CDATA[" + target
                + "]]></target><action>sss.closeDialog();</action></message>";
    }

    private static MessageDeliverSequenceLogic logic() {
        return RoboGuice.getInjector(TestSupport.app()).getInstance(MessageDeliverSequenceLogic.class);
    }

    @Test
    public void historyRulesSkipMessages() {
        // Spans are written as days:hours:minutes:seconds, as the 2-hour dispersion below shows;
        // all zero, so none of them holds a message back.
        String open = "repeatSpan=\"0:00:00:00\" dispersion=\"0:00:00:00\" checkSpan=\"0:00:00:00\"";
        // Trace of the first run: "later" is held by its show-later state, "count" has used its
        // one showing, "future" has not started, "ended" is over and "dispersed" waits for its
        // share. That leaves "checked", "repeated", "clockBack" and "shown", which have no
        // history.
        assertTrue(MessageXmlUtil.updateMessageTable("<messages>"
                + message("later", -HOUR, HOUR, 5, open, "return true;")
                + message("count", -HOUR, HOUR, 1, open, "return true;")
                + message("future", HOUR, 2 * HOUR, 5, open, "return true;")
                + message("ended", -2 * HOUR, -HOUR, 5, open, "return true;")
                + message("dispersed", -HOUR, 9 * HOUR, 5,
                        "repeatSpan=\"0:00:00:00\" dispersion=\"0:02:00:00\" checkSpan=\"0:00:00:00\"", "return true;")
                + message("checked", -HOUR, HOUR, 5,
                        "repeatSpan=\"0:00:00:00\" dispersion=\"0:00:00:00\" checkSpan=\"1:00:00:00\"", "return true;")
                + message("repeated", -HOUR, HOUR, 5,
                        "repeatSpan=\"1:00:00:00\" dispersion=\"0:00:00:00\" checkSpan=\"0:00:00:00\"", "return true;")
                + message("clockBack", -HOUR, HOUR, 5,
                        "repeatSpan=\"0:00:00:00\" dispersion=\"0:00:00:00\" checkSpan=\"1:00:00:00\"", "return true;")
                + message("shown", -HOUR, HOUR, 1, open, "return true;")
                + "</messages>", true));
        // Sets the show-later state for "later", which keeps it out of both runs.
        MessageHistoryUtil.updateShowLaterCheck("later", true, true);
        // One recorded showing uses up the repeatCount of 1 for "count".
        MessageHistoryUtil.updateHistoryData("count", true);
        // this device's share of the 2-hour dispersion is 1.8 hours, past the start + 1 hour
        MessageHistoryRecord dispersed = new MessageHistoryRecord();
        dispersed.messageId = "dispersed";
        // 0.9 × 2 hours = 1.8 hours after a start 1 hour ago, so this message is due only in
        // another 0.8 hours.
        dispersed.dispersionRatio = 0.9;
        assertTrue(MessageHistoryUtil.insertHistoryData(dispersed));

        // The first run records a check time for the messages it returns; the check span reads
        // that time on the second run.
        assertEquals(Arrays.asList("checked", "repeated", "clockBack", "shown"), logic().doMessageDeliver());
        // Recording a showing for "repeated" starts its 1-day repeat span. "shown" gets no
        // recorded showing, so its repeatCount of 1 is not used up and it is delivered again.
        MessageHistoryUtil.updateHistoryData("repeated", true);
        // a last check over a day ahead (the clock was set back) does not hold the message back
        MessageHistoryRecord clockBack = MessageHistoryUtil.getHistoryData("clockBack", true);
        // 48 hours ahead is more than the 1-day check span, yet the message is still delivered, so
        // a last check in the future does not count as recent.
        clockBack.lastCheckDate = System.currentTimeMillis() + 48 * HOUR;
        // insertHistoryData is used here to write the changed record back.
        assertTrue(MessageHistoryUtil.insertHistoryData(clockBack));
        // checked a moment ago (check span), shown a moment ago (repeat span)
        assertEquals(Arrays.asList("clockBack", "shown"), logic().doMessageDeliver());
    }

    @Test
    public void targetScriptDecides() {
        String open = "repeatSpan=\"0:00:00:00\" dispersion=\"0:00:00:00\" checkSpan=\"0:00:00:00\"";
        // Only "ab" should pass: "no" returns false, "throws" calls a method that does not exist
        // and "bad" does not parse; each is skipped without stopping the run.
        assertTrue(MessageXmlUtil.updateMessageTable("<messages>"
                + message("no", -HOUR, HOUR, 1, open, "return false;")
                + message("throws", -HOUR, HOUR, 1, open, "return sss.noSuchMethod();")
                + message("bad", -HOUR, HOUR, 1, open, "return (;")
                + message("ab", -HOUR, HOUR, 1, open, "var v = sss.getABTestValue(); return v >= 1 && v <= 10000;")
                + "</messages>", true));

        // Since "ab" is delivered, getABTestValue gave a value from 1 to 10000 on this device.
        assertEquals(Arrays.asList("ab"), logic().doMessageDeliver());
        // A message whose target returns false is not marked as checked, so its lastCheckDate
        // reads 0.
        assertEquals(0L, MessageHistoryUtil.getHistoryData("no", true).lastCheckDate);
    }
}
