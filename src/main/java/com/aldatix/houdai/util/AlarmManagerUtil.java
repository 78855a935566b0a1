/*
 * Builds the broadcast intents used for alarms and schedules them with AlarmManager. Before
 * scheduling, a method may probe for an existing PendingIntent with FLAG_NO_CREATE, which finds
 * one only if an equal intent (same action and receiver class) with request code 0 exists. It then
 * cancels and re-sets the alarm. setCacheUpdateAlarm drives a daily repeating purchase cache
 * alarm, and setRTCServiceAlarm books a one-shot alarm for a given intent.
 */
package com.aldatix.houdai.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.aldatix.houdai.broadcastReceiver.MessageDeliverReceiver;
import com.aldatix.houdai.broadcastReceiver.PurchasesCacheUpdateAlarmReceiver;
import com.aldatix.houdai.service.MessageDeliverService;

import java.util.Calendar;

/**
 * アラーム設定.
 *
 */
public class AlarmManagerUtil {

	/** DebugTag */
	private static final String TAG = AlarmManagerUtil.class.getName();

	/**
	 * アラーム用Intentの作成.
	 *
	 * @param context コンテクスト
	 * @return Intent
	 */
	private static Intent getAlarmReceiverIntent(Context context) {
		Log.d(TAG, "Start getAlarmReceiverIntent");
		Intent intent = new Intent(context.getApplicationContext(), PurchasesCacheUpdateAlarmReceiver.class);
		// The action is part of the intent's identity for PendingIntent matching, so
		// isCacheUpdateAlarmSet must build its intent through this same method to find the alarm.
		intent.setAction("com.aldatix.dummyApp.action.PURCHASE_CACHE_UPDATE");

		Log.d(TAG, "End getAlarmReceiverIntent");
		return intent;
	}

	/**
	 * メッセージ配信用に作成.
	 *
	 * @param context コンテクスト
	 * @return Intent
	 */
	public static Intent getMessageDeliverReceiverIntent(Context context) {
		Log.d(TAG, "Start getMessageDeliverReceiverIntent");
		Intent intent = new Intent(context.getApplicationContext(), MessageDeliverReceiver.class);
		// Uses the service's RECEIVER_ACTION constant, so each call builds an equal intent and
		// isAlarmSet can find an existing message alarm.
		intent.setAction(MessageDeliverService.RECEIVER_ACTION);
		Log.d(TAG, "End getMessageDeliverReceiverIntent");
		return intent;
	}

	/**
	 * 購入キャッシュの更新を繰り返すアラームの設定.
	 *
	 * @param context コンテクスト
	 */
	public static void setCacheUpdateAlarm(Context context) {
		Log.d(TAG, "Start setCacheUpdateAlarm");
		// Skipped when a matching PendingIntent already exists, so repeated calls do not push the
		// start time forward.
		if (!isCacheUpdateAlarmSet(context)) {
			final Intent intent = getAlarmReceiverIntent(context);
			final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// 設定実効時間は15秒後とする.
			final Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			// First delivery is 15 seconds from now, then every INTERVAL_DAY (24 hours).
			calendar.add(Calendar.SECOND, 15);
			final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// Cancelling first leaves a single repeating alarm for this PendingIntent.
			am.cancel(pendingIntent);
			am.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),
					AlarmManager.INTERVAL_DAY, pendingIntent);
		}
		Log.d(TAG, "End setCacheUpdateAlarm");
	}

	/**
	 * キャッシュアップデート用アラームが設定されているかチェック.
	 *
	 * @param context コンテクスト
	 * @return アラームが設定されている場合、true
	 */
	private static boolean isCacheUpdateAlarmSet(Context context) {
		Log.d(TAG, "Start isCacheUpdateAlarmSet");
		final Intent intent = getAlarmReceiverIntent(context);
		final PendingIntent pendingIntent = PendingIntent.getBroadcast(
				context.getApplicationContext(), 0, intent, PendingIntent.FLAG_NO_CREATE);
		// FLAG_NO_CREATE returns null instead of creating one, so null means no matching
		// PendingIntent exists.
		final boolean result = pendingIntent != null;
		Log.d(TAG, String.format("Result: %s", Boolean.toString(result)));
		Log.d(TAG, "End isCacheUpdateAlarmSet");
		return result;
	}

	/**
	 * 指定時間後にintentで指定されたBroadcasだす.
	 *
	 * @param context コンテクスト
	 * @param doCheckSet 設定済みか判断せずにアラームを設定し直す場合、true
	 * @param spanMillis 通知までの時間 (ミリ秒)
	 * @param i 通知用Intent
	 * @param forceWakeUpFlag スリープ中の端末を起こして通知する場合、true
	 */
	public static void setRTCServiceAlarm(Context context, boolean doCheckSet, long spanMillis,
			Intent i, boolean forceWakeUpFlag) {
		Log.d(TAG, "Start setRTCServiceAlarm");
		boolean alarmSetFlg = false;

		// doCheckSet true skips the probe and always reschedules; false leaves an existing alarm
		// untouched.
		if (!doCheckSet) {
			alarmSetFlg = isAlarmSet(context, i);
		}

		if (!alarmSetFlg) {
			Log.d(TAG, String.format("Set %s alarm", i.toString()));
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
					i, PendingIntent.FLAG_UPDATE_CURRENT);
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			// Example: spanMillis 900,000 at time T gives nextTime T + 900,000.
			long nextTime = calendar.getTimeInMillis();
			nextTime += spanMillis;

			// 呼び出し
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// Drops any earlier alarm booked with this same PendingIntent before the new one is
			// set.
			am.cancel(pendingIntent);

			// RTC_WAKEUP wakes a sleeping device at nextTime; RTC waits until the device is next
			// awake.
			if (forceWakeUpFlag) {
				am.set(AlarmManager.RTC_WAKEUP, nextTime, pendingIntent);
			} else {
				am.set(AlarmManager.RTC, nextTime, pendingIntent);
			}

		}
		Log.d(TAG, "End setRTCServiceAlarm");
	}

	/**
	 * Intentで指定されたアラームアクティブかチェック.
	 *
	 * @param context コンテキスト
	 * @param intent アラーム用インテント
	 * @return アクティブな場合はtrue、非アクティブな場合はfalse
	 */
	private static boolean isAlarmSet(Context context, Intent intent) {
		Log.d(TAG, "Start isAlarmSet");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				context.getApplicationContext(), 0, intent, PendingIntent.FLAG_NO_CREATE);
		final boolean result = pendingIntent != null;
		Log.d(TAG, String.format("Result: %s", Boolean.toString(result)));
		Log.d(TAG, "End isAlarmSet");
		return result;
	}

}
