/*
 * Turns each message-delivery alarm broadcast into a start of MessageDeliverService with a fresh
 * intent, so the incoming extras are not passed on; startWakefulService keeps the device awake
 * past the end of onReceive.
 */
package com.aldatix.houdai.broadcastReceiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.aldatix.houdai.service.MessageDeliverService;

/**
 * メッセージ配信アラームの受信.
 * MessageDeliverServiceをウェイクロック付きで起動する。ロックはサービスが処理後に解放する。
 *
 */
public class MessageDeliverReceiver extends WakefulBroadcastReceiver {

	/** DebugTag */
	private static final String TAG = MessageDeliverReceiver.class.getName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "Start onReceive");
		startWakefulService(context, new Intent(context, MessageDeliverService.class));
		Log.d(TAG, "End onReceive");
	}
}
