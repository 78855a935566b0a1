/*
 * Shows a shared progress dialog when a loader is created, sends each finished result to
 * onComplete or onError, and closes the dialog once no loader is still running. The dialog is
 * found by the fragment tag "AsyncProgressDialog", so callbacks that share one FragmentManager
 * show a single dialog. Showing and closing are both posted to a Handler, so they run after the
 * current loader callback returns. mProgressShow controls whether this instance adds the dialog
 * and the latch. mCountDownLatch is non-null from the show step until the close step.
 */
package com.aldatix.houdai.async;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;

import com.aldatix.houdai.fragment.AsyncProgressDlg;
import com.aldatix.houdai.util.HodaiProgressCountDownLatch;

/**
 * Hodai用のローダーコールバック抽象クラス.<br/>
 * ロード成功、失敗またはロードがリセットされた場合の処理を定義する抽象クラス.<br/>
 * また、ロードが開始された場合はプログレスダイアログを表示します。
 * @param <T> AsyncTaskの戻り値のクラス
 */
public abstract class HodaiAsyncLoaderCallbacks<T>
	implements
		LoaderManager.LoaderCallbacks<HodaiAsyncResult<T>> {

    /** TAG */
    private static final String TAG = HodaiAsyncLoaderCallbacks.class.getName();

    /**
     * ロードの終了状態を管理する変数<br/>
     * ロードの終了が通知されている場合は、重複通知禁止とするために用いる.<br/>
     */
    private boolean mIsAllLoaded = false;

    /**
     * 遷移元が非同期処理起動後速やかに遷移するとき(非同期処理を継続する画面組みなど)
     * プログレスを出さないようにするためのフラグ<br/>
     * true：プログレス表示<br/>
     * false：プログレス非表示<br/>
     */
    protected boolean mProgressShow = false;

    /**
     * 非同期処理実行の有無の判定をするクラス<br/>
     * 実行している場合にはnull以外<br/>
     */
    protected HodaiProgressCountDownLatch mCountDownLatch = null;

    /**
     * コンストラクタ
     */
    public HodaiAsyncLoaderCallbacks() {
    	super();
    	// With the no-argument constructor, the progress dialog and the latch are always shown.
    	mProgressShow = true;
    }

    /**
     * コンストラクタ
     * @param progressShow 遷移元が非同期処理起動後速やかに遷移するとき(非同期処理を継続する画面組みなど)
     * プログレスを出さないようにするためのフラグ
     */
    public HodaiAsyncLoaderCallbacks(boolean progressShow) {
    	super();
    	mProgressShow = progressShow;
    }

    /**
     * {@inheritDoc}
     */
	@Override
	public Loader<HodaiAsyncResult<T>> onCreateLoader(int id, Bundle args) {
		Log.d(TAG, "Start onCreateLoader");
		// 自身のActivityが制限中または終了中の場合は、プログレスダイアログは表示しない
		if (!this.getHodaiActivity().isRestricted()
				&& !this.getHodaiActivity().isFinishing()) {
			// The post defers the work, so the dialog appears only after the loader from
			// getAsyncTaskLoader has been returned.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					Log.d(TAG, "Show progress");
					Activity activity = getHodaiActivity();
					FragmentManager fragmentManager = getHodaiFragmentManager();
					if (activity != null && fragmentManager != null) {
						AsyncProgressDlg progressDialog = (AsyncProgressDlg) fragmentManager
								.findFragmentByTag("AsyncProgressDialog");
						// If another callback already added the tagged dialog, no second one is
						// added, but this instance may still start its own latch.
						if (mProgressShow && progressDialog == null) {
							progressDialog = new AsyncProgressDlg();
							progressDialog.setCancelable(false);
							FragmentTransaction ft = fragmentManager
									.beginTransaction();
							ft.add(progressDialog, "AsyncProgressDialog");
							ft.commitAllowingStateLoss();
							// Running the transaction at once makes the new dialog visible to the
							// next findFragmentByTag, even one made by another posted runnable.
							fragmentManager.executePendingTransactions();
						}
						// The latch is made at most once until dismissProgressDialog clears it, so
						// repeated onCreateLoader calls start only one latch.
						if (mProgressShow && mCountDownLatch == null) {
							mCountDownLatch = new HodaiProgressCountDownLatch(
									activity);
							mCountDownLatch.startLatch();
						}
					}
				}
			});
		}

		return this.getAsyncTaskLoader();
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onLoadFinished(Loader<HodaiAsyncResult<T>> loader,
			HodaiAsyncResult<T> data) {
		Log.d(TAG, "Start onLoadFinished");
		// ロードの終了は一度だけ通知されるはず
		if (this.mIsAllLoaded) {
			throw new IllegalStateException("No more loader data");
		}

		// A null result is turned into a new Exception, so onError is called even without a stored
		// error.
		if (data == null) {
			// データがnullの場合エラーとする。
			this.onError(new Exception("Result data is null"));
		} else if (!data.hasError()) {
			// エラーがない場合は、正常に処理完了とする。
			this.onComplete(data.getResult());
			this.mIsAllLoaded = true;
		} else {
			// エラー処理をキックする。
			this.onError(data.getError());
		}
		// The close step runs for success, error and null data alike.
		dismissProgressDialog();
		Log.d(TAG, "End onLoadFinished");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onLoaderReset(Loader<HodaiAsyncResult<T>> loader) {
		Log.d(TAG, "Start onLoaderReset");
		// The cast requires the loader to be a HodaiAsyncTaskLoader, such as the one returned by
		// getAsyncTaskLoader.
		this.onReset((HodaiAsyncTaskLoader<T>) loader);
		dismissProgressDialog();
		Log.d(TAG, "End onLoaderReset");
	}

	/**
	 * プログレスダイアログを閉じる処理<br/>
	 */
	private void dismissProgressDialog(){
		Log.d(TAG, "Start dismissProgressDialog");
		// 自身のActivityが制限中または終了中の場合は、プログレスダイアログの解除処理を行わない
		if (!this.getHodaiActivity().isRestricted()
				&& !this.getHodaiActivity().isFinishing()) {
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					// 他にロード中が無いことを確認してプログレスダイアログを解除する
					if (!hasRunningLoaders()) {
						Log.d(TAG, "Dismiss progress");
						FragmentManager fragmentManager = getHodaiFragmentManager();
						if (fragmentManager != null) {
							AsyncProgressDlg progressDialog = (AsyncProgressDlg) fragmentManager
									.findFragmentByTag("AsyncProgressDialog");
							if (progressDialog != null) {
								// The fragment's onDismiss is called with its own dialog, and
								// pending transactions are then run so the removal takes effect at
								// once.
								progressDialog
										.onDismiss(progressDialog.getDialog());
								fragmentManager.executePendingTransactions();
							}
							// Only a latch started by this instance is finished. Setting it to
							// null lets a later onCreateLoader start a new one.
							if (mProgressShow && mCountDownLatch != null) {
								mCountDownLatch.finishProcess();
								mCountDownLatch = null;
							}
						}
					}
				}
			});
		}
		Log.d(TAG, "End dismissProgressDialog");
	}

	/**
	 * ロード要求に応じ、Loderを返却する抽象メソッド
	 * @return Loder
	 */
	protected abstract HodaiAsyncTaskLoader<T> getAsyncTaskLoader();

	/**
	 * Activityを返却する抽象メソッド
	 * @return Activity
	 */
	protected abstract Activity getHodaiActivity();

	/**
	 * 一意のFragmentManagerを返却する抽象メソッド
	 * @return FragmentManager
	 */
	protected abstract FragmentManager getHodaiFragmentManager();

	/**
	 * ロードが正常に完了したときに呼ばれる抽象メソッド<br/>
	 * <br/>
	 * サブクラスにて、非同期処理が正常完了した場合の処理を記述する。<br/>
	 * オーバーライド時、Exceptionはスローしてないことに留意すべし。<br/>
	 * @param data 非同期処理の結果オブジェクト
	 */
	protected abstract void onComplete(T data);

	/**
	 * エラーが発生したときに呼ばれる抽象メソッド<br/>
	 * <br/>
	 * サブクラスにて、非同期処理でエラーが発生した場合の処理を記述する。<br/>
	 * オーバーライド時、Exceptionはスローしてないことに留意すべし。<br/>
	 * @param exception 発生した例外
	 */
	protected abstract void onError(Exception exception);

	/**
	 * ローダーがリセットされた時に呼ばれる抽象メソッド
	 * @param loder HodaiAsyncTaskLoder
	 */
	protected abstract void onReset(HodaiAsyncTaskLoader<T> loder);

	/**
	 * ロード実行中のロードがあるかを判定する抽象メソッド<br/>
	 * @return true:ロードが存在する<br/>
	 *         false:ロードが存在しない<br/>
	 */
	protected abstract boolean hasRunningLoaders();
}
