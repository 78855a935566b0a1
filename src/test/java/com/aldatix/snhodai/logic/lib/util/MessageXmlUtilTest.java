/*
 * Feeds a message XML document into MessageXmlUtil and reads back the stored records. It checks
 * that attributes, times and CDATA children are parsed, and that the boolean argument picks the
 * launch or the notify table. It also checks that a malformed feed, or one with a duplicate id, is
 * refused and leaves the earlier table content in place.
 */
package com.aldatix.snhodai.logic.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.aldatix.snhodai.logic.lib.model.table.MessageXmlRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Reading the message feed XML into the launch and notify tables. */
@RunWith(RobolectricTestRunner.class)
public class MessageXmlUtilTest {

    /**
     * Spans use a d:hh:mm:ss form. m1's repeatSpan 1:02:03:04 becomes 86400+7200+180+4 = 93784
     * seconds. The root's 0:00:30:00 comes back from getMessagesRepeatSpan as 1800000, which is
     * milliseconds.
     */
    private static final String FEED = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<messages repeatSpan=\"0:00:30:00\">\n"
            + "  <message id=\"m1\" startDateTime=\"2020-01-01T00:00:00\" endDateTime=\"2020-01-02T12:00:00\"\n"
            + "      repeatCount=\"3\" repeatSpan=\"1:02:03:04\" dispersion=\"0:01:00:00\" checkSpan=\"0:00:10:00\">\n"
            + "    <target><![CDATA[ return a < b; ]]></target>\n"
            + "    <action><![CDATA[\n sss.closeDialog();\n ]]></action>\n"
            + "  </message>\n"
            + "  <message id=\"m2\"><target>return true;</target><action>x();</action></message>\n"
            + "</messages>\n";

    @Test
    public void attributesAndChildrenAreRead() {
        assertTrue(MessageXmlUtil.updateMessageTable(FEED, true));
        List<MessageXmlRecord> launch = MessageXmlUtil.getLaunchMessages();
        assertEquals(2, launch.size());
        MessageXmlRecord m1 = launch.get(0);
        assertEquals("m1", m1.messageId);
        // Start and end are epoch milliseconds in UTC. The two values differ by 129600000, the 36
        // hours between the two attributes.
        assertEquals(1577836800000L, m1.start);
        assertEquals(1577966400000L, m1.end);
        assertEquals(3, m1.repeatCount);
        assertEquals(93784L, m1.repeatSpan);
        assertEquals(3600L, m1.dispersion);
        assertEquals(600L, m1.checkSpan);
        // CDATA lets the < stand unescaped. Surrounding spaces and newlines are trimmed from both
        // target and action.
        assertEquals("return a < b;", m1.target);
        assertEquals("sss.closeDialog();", m1.action);
        assertEquals("m2", launch.get(1).messageId);
        // An omitted repeatCount reads as 0.
        assertEquals(0, launch.get(1).repeatCount);
        assertEquals(1800000L, MessageXmlUtil.getMessagesRepeatSpan(FEED));
        assertTrue(MessageXmlUtil.getNotifyMessages().isEmpty());
    }

    @Test
    public void badFeedKeepsTheOldTable() {
        assertTrue(MessageXmlUtil.updateMessageTable(FEED, false));
        // An unclosed document and a feed that repeats id m3 both give false.
        assertFalse(MessageXmlUtil.updateMessageTable("<messages><message id=\"m3\">", false));
        assertFalse(MessageXmlUtil.updateMessageTable(
                "<messages><message id=\"m3\"/><message id=\"m3\"/></messages>", false));
        // A feed that cannot be parsed gives a repeat span of 0.
        assertEquals(0L, MessageXmlUtil.getMessagesRepeatSpan("<messages"));

        // Only the first, successful call wrote rows, and it went to the notify table. So both
        // FEED messages are there, in feed order, and the launch table stays empty.
        List<? extends MessageXmlRecord> notify = MessageXmlUtil.getNotifyMessages();
        assertEquals(2, notify.size());
        assertEquals("m1", notify.get(0).messageId);
        assertTrue(MessageXmlUtil.getLaunchMessages().isEmpty());
    }
}
