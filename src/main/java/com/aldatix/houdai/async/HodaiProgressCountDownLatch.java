/*
 * Shows the activity's indeterminate progress indicator from a startLatch call until a
 * finishProcess call, by parking a background thread on a CountDownLatch with a count of one.
 * startLatch spawns that thread, which turns the indicator on through the UI thread and then
 * waits. finishProcess counts the latch down, which releases the thread, and the thread turns the
 * indicator off again. Before each UI change the thread checks that the held Activity is present
 * and is neither restricted nor finishing.
 */
package com.aldatix.houdai.async;

import android.app.Activity;
import android.util.Log;

import java.util.concurrent.CountDownLatch;

/**
 * プログレス用 CountDownLatch<br>
 * 処理完了まで CountDownLatch で待機し、onResume, onPause をまたがった場合にも 
 * プログレスバーの表示制御をおこなう。<br>
 * ライフサイクルを意識しなくてよいように Activity をインスタンス内部で保持し、
 * 利用は startLatch, finishProcess のみとする。
 * 
 */
public class HodaiProgressCountDownLatch {
    private static final String TAG = HodaiProgressCountDownLatch.class.getName();

    /**
     * Kept for the whole life of the instance and read from the worker thread; every view change
     * is posted with runOnUiThread because views may only be touched on the UI thread.
     */
    Activity mActivity = null;
    CountDownLatch mCountDownLatch = null;

    /**
     * コンストラクタ(Activity を保持する)
     * 
     * @param activity Activity
     */
    public HodaiProgressCountDownLatch(Activity activity) {
        mActivity = activity;
        mCountDownLatch = new CountDownLatch(1);
    }

    /**
     * CountDownLatch(1) をスレッド上で実行する。
     */
    public void startLatch() {
        Log.d(TAG, "Start startLatch");
        if (mCountDownLatch != null) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (mActivity != null && !mActivity.isRestricted() && !mActivity.isFinishing()) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mActivity.setProgressBarIndeterminateVisibility(true);
                            }
                        });
                    }
                    try {
                        // Blocks only the worker thread, never the caller of startLatch. If
                        // finishProcess ran first, the count is already zero and this returns at
                        // once, so the indicator flashes on and off.
                        mCountDownLatch.await();
                    } catch (InterruptedException e) {
                        Log.d(TAG, "CountDownLatch await error", e);
                    } finally {
                        if (mActivity != null && !mActivity.isRestricted() && !mActivity.isFinishing()) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mActivity.setProgressBarIndeterminateVisibility(false);
                                }
                            });
                        }
                    }
                }

            }).start();
        }
        Log.d(TAG, "End startLatch");
    }

    /**
     * スレッド上の CountDownLatch を終了する。
     */
    public void finishProcess() {
        Log.d(TAG, "Start finishProcess");
        if (mCountDownLatch != null) {
            // The count starts at one, so the first call releases the waiting thread; later calls
            // leave a latch at zero unchanged.
            mCountDownLatch.countDown();
        }
        Log.d(TAG, "End finishProcess");
    }
}
