/*
 * Shows the activity's indeterminate title-bar progress indicator while work runs: startLatch
 * starts a thread that turns it on, blocks on a latch of count 1, then turns it off, and
 * finishProcess releases the latch. The count is never reset, so after one countDown a later
 * startLatch shows and hides the indicator at once.
 */
package com.aldatix.houdai.util;

import android.app.Activity;
import android.util.Log;

import java.util.concurrent.CountDownLatch;

/**
 * インジケータ処理用ユーティリティ
 *
 */
public class HodaiProgressCountDownLatch {

	private static final String TAG = HodaiProgressCountDownLatch.class.getName();

	Activity mActivity = null;
	CountDownLatch mCountDownLatch = null;
	
	public HodaiProgressCountDownLatch(Activity activity) {
		this.mActivity = activity;
		this.mCountDownLatch = new CountDownLatch(1);
	}

	/**
	 * インジケータを表示し、終了されるまでブロックします
	 */
	public void startLatch() {

		Log.d(TAG, "Start startLatch");

		if ( mCountDownLatch!=null ) {
			new Thread(
					new Runnable() {
						public void run() {
							// Posted to the UI thread because this runs on the background thread,
							// and skipped once the activity is finishing.
							if ( mActivity!=null && !mActivity.isRestricted() && !mActivity.isFinishing() ) {
								mActivity.runOnUiThread( new Runnable() {
									public void run() {
										mActivity.setProgressBarIndeterminateVisibility(true);
									}
								});
							}
							
							try {
								// Blocks the background thread, not the caller, so startLatch
								// returns immediately.
								mCountDownLatch.await();
							} catch (InterruptedException e) {
								Log.d(TAG,"CountDownLatch await error", e);
							}
							finally {
								// In finally so the indicator is hidden even if the wait is
								// interrupted.
								if ( mActivity!=null && !mActivity.isRestricted() && !mActivity.isFinishing() ) {
									mActivity.runOnUiThread(new Runnable() {
										public void run() {
											mActivity.setProgressBarIndeterminateVisibility(false);
										}
									});
								}
							}
						}
					}
			).start();
		}
		
		Log.d(TAG, "End startLatch");
	}

	/**
	 * インジケータを消去します
	 */
	public void finishProcess() {

		Log.d(TAG, "Start finishProcess");

		if ( mCountDownLatch!=null ) {
			mCountDownLatch.countDown();
		}
			
		Log.d(TAG, "End finishProcess");
	}

}
