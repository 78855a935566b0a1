/*
 * Runs a log upload on a background thread each time the service is started, then books a one-shot
 * alarm that starts this same service again. The repeat cycle runs through onStartCommand:
 * execTask hands the upload to the injected logic and calls scheduleNextTime, which uses
 * getIntervalMS to set the next fire time. The binder given to bound clients only delegates to the
 * platform Binder.
 */
package com.aldatix.houdai.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.google.inject.Inject;
import com.aldatix.houdai.logic.LogServerUploadSequenceLogic;

import roboguice.service.RoboService;

/**
 * HoudaiLogServer機能実行Service.
 *
 */
public class HodaiLogService extends RoboService {

	/** Debug Tag */
	private static final String TAG = HodaiLogService.class.getName();

	/** Binder. */
	private final IBinder mBinder = new Binder() {
		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			return super.onTransact(code, data, reply, flags);
		}
	};

	/** Houdai log server upload sequence logic.  */
	@Inject
	private LogServerUploadSequenceLogic logServerUploadSequenceLogic;

	/**
	 * Houdai Log Service Start.
	 *
	 * @param context receiverのcontext
	 * @return serviceのobject
	 */
	public HodaiLogService startHodaiService(Context context) {
		Log.d(TAG, "Start startHodaiService");

		Intent intent = new Intent(context, this.getClass());
		context.startService(intent);
		return this;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		execTask();
		// START_STICKY asks the system to recreate the service after it is killed; the alarm
		// booked in execTask is what keeps uploads repeating.
		return START_STICKY;
	}

	/**
	 * 実タスク実行を呼ぶ.
	 */
	private void execTask() {
		Log.d(TAG, "Start execTask");
		// The upload runs off the calling thread, so the next alarm is booked without waiting for
		// the upload to finish or succeed.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Log.d(TAG, "run uploadLogServer");
				logServerUploadSequenceLogic.uploadLogServer();
			}
		}).start();

		scheduleNextTime();
		Log.d(TAG, "End execTask");
	}

	/**
	 * 次回実行のアラームセット.
	 */
	private void scheduleNextTime() {
		Log.d(TAG, "Start scheduleNextTime");
		long now = System.currentTimeMillis();
		// Request code 0 with an equal intent yields the same PendingIntent on every run, so set
		// replaces the previous alarm instead of adding one.
		PendingIntent alarmSender = PendingIntent.getService(this, 0, new Intent(this, this
				.getClass()),
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		// RTC does not wake a sleeping device; the alarm fires at the next wake after the target
		// time.
		am.set(AlarmManager.RTC, now + getIntervalMS(), alarmSender);
		Log.d(TAG, "End scheduleNextTime");
	}

	/**
	 * リトライ間隔取得.
	 *
	 * @return リトライ間隔(単位:msec)
	 */
	private long getIntervalMS() {
		// 25,200,000 ms is 7 hours (25,200,000 / 3,600,000).
		return 25200000L;
	}

}
