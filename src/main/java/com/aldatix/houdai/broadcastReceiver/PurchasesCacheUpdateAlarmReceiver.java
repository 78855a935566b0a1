/*
 * Turns each purchase-cache alarm broadcast into a start of PurchaseCacheUpdateIntentService with
 * a fresh intent, dropping the incoming extras; unlike MessageDeliverReceiver it takes no wake
 * lock for the hand-off.
 */
package com.aldatix.houdai.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.aldatix.houdai.service.PurchaseCacheUpdateIntentService;

/**
 * 購入キャッシュ更新アラームの受信.
 * PurchaseCacheUpdateIntentServiceを起動する。
 *
 */
public class PurchasesCacheUpdateAlarmReceiver extends BroadcastReceiver {

	/** DebugTag */
	private static final String TAG = PurchasesCacheUpdateAlarmReceiver.class.getName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "Start onReceive");
		context.startService(new Intent(context, PurchaseCacheUpdateIntentService.class));
		Log.d(TAG, "End onReceive");
	}
}
