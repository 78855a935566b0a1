/*
 * Drives message delivery end to end under Robolectric. It finds the message-delivery alarm, fires
 * its PendingIntent, picks the MessageDeliverService start out of the started-service queue and
 * runs that service by hand. It then checks the posted notification's title and text, that the
 * history show count of "standin-notify-1" became 1, and that the alarm was armed again 20 to 30
 * minutes ahead. Last, the notification's content intent is launched into MessageActionNotify,
 * which must start MessageActivity with the message extra and finish itself. messageAlarm is the
 * shared lookup, used both before firing and while waiting for the re-arm.
 */
package com.aldatix.houdai.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.aldatix.houdai.TestSupport;
import com.aldatix.houdai.activity.MessageActivity;
import com.aldatix.houdai.message.MessageActionNotify;
import com.aldatix.houdai.util.AlarmManagerUtil;
import com.aldatix.snhodai.logic.lib.util.MessageHistoryUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** The message alarm, the notify feed, the notification and its tap. */
@RunWith(RobolectricTestRunner.class)
public class MessageDeliverServiceTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void alarmPostsNotificationWhoseTapOpensTheDialog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ScheduledAlarm first = messageAlarm(am);
        // Sending the operation only delivers the broadcast; settle lets the receiver run so it
        // can start the service.
        first.operation.send();
        TestSupport.settle();
        Intent started;
        // Other services may have been started before this one, so the queue is drained until the
        // delivery service's intent turns up.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(MessageDeliverService.class.getName()));

        // Robolectric does not run started services by itself, so the captured intent is replayed
        // through onCreate and onStartCommand with startId 1.
        Robolectric.buildService(MessageDeliverService.class, started).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted asynchronously, so the test polls for it instead of asserting
        // at once.
        TestSupport.waitUntil(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("お知らせ", shadowOf(notification).getContentTitle());
        assertEquals("スタンドインサーバーからの通知です。", shadowOf(notification).getContentText());
        assertEquals(1, MessageHistoryUtil.getHistoryData("standin-notify-1", false).showCount);
        // re-armed with the feed's repeatSpan (30 min)
        TestSupport.waitUntil(() -> messageAlarm(am).getTriggerAtMs() - System.currentTimeMillis() > 20 * 60000);
        // The wait above ends once the trigger lies more than 20 minutes ahead; this bound caps it
        // at 30, so the new trigger falls in the window from 20 to 30 minutes.
        assertTrue(messageAlarm(am).getTriggerAtMs() - System.currentTimeMillis() <= 30 * 60000);

        // The saved intent is what a tap on the notification would deliver.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        MessageActionNotify notify = TestSupport.launch(MessageActionNotify.class, tap);
        Intent dialog = shadowOf(notify).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals("通知から開かれたダイアログです。", dialog.getStringExtra("message"));
        assertTrue(notify.isFinishing());
    }

    /**
     * Matches with Intent.filterEquals, which compares action, data, type, component and
     * categories but not extras, against the app's own delivery receiver intent. It returns the
     * first match and throws AssertionError when no such alarm is scheduled.
     */
    private static ScheduledAlarm messageAlarm(AlarmManager am) {
        Intent intent = AlarmManagerUtil.getMessageDeliverReceiverIntent(RuntimeEnvironment.getApplication());
        for (ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            if (intent.filterEquals(shadowOf(alarm.operation).getSavedIntent())) {
                return alarm;
            }
        }
        throw new AssertionError("no message delivery alarm");
    }
}
