package com.aldatix.houdai.async;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

/**
 * Hodai用の非同期実行タスククラス.<br/>
 * ロードの要求を制御するためのベースとなる抽象クラス<br/>
 * ロードした結果をキャッシュし、呼び出し側からキャッシュを破棄
 * されない限り保持し続ける.<br/>
 * @param <TData> このタスクの結果型
 */
public abstract class HodaiAsyncTaskLoader<TData> extends
		AsyncTaskLoader<HodaiAsyncResult<TData>> {

    /** TAG */
    private static final String TAG = HodaiAsyncTaskLoader.class.getName();

    /**
     * 非同期で実行された結果<br/>
     * ロード結果を保持し続ける<br/>
     */
	private HodaiAsyncResult<TData> mAsyncResult = null;

	/**
	 * コンストラクタ<br/>
	 * @param context コンテキスト
	 */
	public HodaiAsyncTaskLoader(Context context) {
		super(context);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public HodaiAsyncResult<TData> loadInBackground() {

		Log.d(TAG, "Start loadInBackground");

		HodaiAsyncResult<TData> result = null;

		// Once a result is cached it is returned every time, error results included, until onReset
		// clears it or onStartLoading takes a content change.
		if (this.mAsyncResult != null) {
			// 前回のロード処理結果をキャッシュしている場合
			Log.d(TAG, "Return cache data");
			result = this.mAsyncResult;
		} else {
			// ロードした結果をキャッシュする
			Log.d(TAG, "Return background data");
			result = this.hodaiLoadInBackground();
			this.mAsyncResult = result;
		}

		Log.d(TAG, "End loadInBackground");
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void deliverResult(HodaiAsyncResult<TData> data) {
		Log.d(TAG, "Start deliverResult");
		// After reset the result is dropped and not passed to the callbacks.
		if (this.isReset()) {
			// ローダーがリセットの場合は、結果を返却しない。
			Log.d(TAG, "Loader is reset");
		} else {
			super.deliverResult(data);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onStartLoading() {
		Log.d(TAG, "Start onStartLoading");

		if (this.mAsyncResult != null) {
			Log.d(TAG, "deliverResult");
			// A cached result is delivered at once on start, without waiting for a new load.
			this.deliverResult(this.mAsyncResult);
		}

		// Reload only on a content change or when nothing is cached yet.
		if (takeContentChanged() || this.mAsyncResult == null) {
			Log.d(TAG, "forceLoad");
			// 内容が変わった時はキャッシュを捨てて読み直す
			this.mAsyncResult = null;
			forceLoad();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onStopLoading() {
		Log.d(TAG, "Start onStopLoading");
		// Stopping cancels any load in progress; the cache is kept.
		cancelLoad();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onReset() {
		Log.d(TAG, "Start onReset");
		super.onReset();
		// Ensure the loader has been stopped.
		onStopLoading();
		// At this point we can release the resources associated with 'mAsyncResult'.
		this.mAsyncResult = null;
	}

	/**
	 * バックグランドで行う非同期処理を実装する<br/>
	 * loadInBackgroundから呼ばれる<br/>
	 * <br/>
	 * サブクラスにて実装をする。<br/>
	 * @return 非同期処理の実行結果<br/>
	 */
	public abstract HodaiAsyncResult<TData> hodaiLoadInBackground();
}
