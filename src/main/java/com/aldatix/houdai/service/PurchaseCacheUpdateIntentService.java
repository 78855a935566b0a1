/*
 * On each non-null intent, reads the master serial from private shared preferences and, when it is
 * non-empty, updates the purchase cache for that serial on a newly started thread.
 */
package com.aldatix.houdai.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.inject.Inject;
import com.aldatix.snhodai.logic.lib.logic.UpdatePurchasesCacheLogic;

import roboguice.service.RoboIntentService;

/**
 * IntentService to update purchase cache.
 *
 *
 */
public class PurchaseCacheUpdateIntentService extends RoboIntentService {

	/** Log tag string. */
	private static final String TAG = PurchaseCacheUpdateIntentService.class.getName();

	/** UpdatePurchasesCacheLogic. */
	@Inject
	private UpdatePurchasesCacheLogic updatePurchasesCacheLogic;

	/**
	 * Constructor.
	 */
	public PurchaseCacheUpdateIntentService() {
		super(PurchaseCacheUpdateIntentService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d(TAG, "Start onHandleIntent");
		if (intent != null) {
			// A missing key yields "", so an unset serial skips the update.
			final String masterSerial = getSharedPreferences("SHODAI", Context.MODE_PRIVATE)
					.getString("masterserial", "");
			if (!TextUtils.isEmpty(masterSerial)) {
				// onHandleIntent returns without waiting for this thread to finish the update.
				new Thread(new Runnable() {

					@Override
					public void run() {
						updatePurchasesCacheLogic.updatePurchaseCache(masterSerial);
					}
				}).start();
			}
		}
		Log.d(TAG, "End onHandleIntent");
	}

}
