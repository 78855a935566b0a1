/*
 * Base activity that gives subclasses a Loader-driven async helper, a content-fragment helper and
 * two navigation shortcuts. onCreate caches the support LoaderManager, which doAsyncProcess and
 * deleteAsyncProcess then drive by loader id. HodaiAsyncLoaderCallbacksEx is an inner class bound
 * to the enclosing activity, supplying it, its fragment manager and its loader status to the
 * shared callback base. With the one-shot flag set, the callbacks destroy their own loader once
 * the result is delivered, so a later doAsyncProcess with that id takes the init path again.
 */
package com.aldatix.houdai.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.Window;

import com.aldatix.houdai.R;
import com.aldatix.houdai.async.HodaiAsyncLoaderCallbacks;
import com.aldatix.houdai.async.HodaiAsyncResult;

import roboguice.activity.RoboFragmentActivity;

/**
 * FragmentActivityの拡張クラス
 * 
 *
 */
public class HodaiFragmentActivity extends RoboFragmentActivity {
	// LogCat Tag
	private static final String TAG = HodaiFragmentActivity.class.getName();
	
	/**
	 * Assigned in onCreate; doAsyncProcess, deleteAsyncProcess and hasRunningLoaders all need
	 * onCreate to have run.
	 */
	private LoaderManager mLoaderManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "Start onCreate");
		// The window feature request that follows must come before any setContentView, so
		// subclasses set their layout only after calling super.onCreate.
		super.onCreate(savedInstanceState);
		
		// LoaderManagerの取得
		mLoaderManager = getSupportLoaderManager();
		
		// プログレスバーを使用可能にする
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	}

	@Override
	protected void onStart() {
		Log.d(TAG, "Start onStart");
		// The indeterminate progress indicator is hidden on every start, clearing any spinner left
		// visible earlier.
		super.onStart();

		// プログレスバーを非表示にする
		setProgressBarIndeterminateVisibility(false);
	}
	
	protected void startProductListActivity() {
		Intent intent = new Intent(this, StartUpStartActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing instance of the target
		// in the task rather than stacking a second copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	/**
	 * レイアウトをセットし、画面のFragmentをR.id.containerに追加する.
	 * (再生成時はFragmentManagerがFragmentを戻すので追加しない)
	 *
	 * @param layoutId R.id.containerを持つレイアウト
	 * @param savedInstanceState onCreateの引数
	 * @param fragment 画面のFragment
	 */
	protected void setContentFragment(int layoutId, Bundle savedInstanceState, Fragment fragment) {
		setContentView(layoutId);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
		}
	}

	protected void startUseStartActivity() {
		Intent intent = new Intent(this, UseStartActivity.class);
		// Same CLEAR_TOP behaviour as startProductListActivity, here for UseStartActivity.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	/**
	 * Loader処理の起動
	 * @param id
	 * @param hodaiAsyncLoaderCallbacksEx
	 */
	@SuppressWarnings("rawtypes")
	protected <TReturn> void doAsyncProcess(int id,
			HodaiAsyncLoaderCallbacksEx<TReturn> hodaiAsyncLoaderCallbacksEx) {
		Log.d(TAG, "Start doAsyncProcess");
		
		// An existing loader for the id is restarted so that new data is loaded with the new
		// callbacks; initLoader alone would reuse that loader and redeliver its last result.
		Loader loader = mLoaderManager.getLoader(id);
		if(loader != null) {
			Log.d(TAG, "RestartLoader");	
			mLoaderManager.restartLoader(id, null, hodaiAsyncLoaderCallbacksEx);
		} else {
			Log.d(TAG, "InitLoader");	
			mLoaderManager.initLoader(id, null, hodaiAsyncLoaderCallbacksEx);
		}
		
		Log.d(TAG, "End doAsyncProcess");
	}
	
	/**
	 * 非同期処理（Loader）の解放
	 * @param id
	 */
	@SuppressWarnings("rawtypes")
	protected void deleteAsyncProcess(int id) {
		Log.d(TAG, "Start deleteAsyncProcess");
		
		Loader loader = mLoaderManager.getLoader(id);
		if(loader != null) {
			Log.d(TAG, "Delete loader");	
			mLoaderManager.destroyLoader(id);
		}

		Log.d(TAG, "End deleteAsyncProcess");
	}
	
	public abstract class HodaiAsyncLoaderCallbacksEx<TReturn> extends HodaiAsyncLoaderCallbacks<TReturn> {
		/**
		 * When true, onLoadFinished destroys this loader after delivering the result, freeing the
		 * id for a fresh initLoader.
		 */
		boolean mOneShotAsync = false;
		
		public HodaiAsyncLoaderCallbacksEx() {
		}
		public HodaiAsyncLoaderCallbacksEx(boolean progressShow) {
			super(progressShow);
		}
		public HodaiAsyncLoaderCallbacksEx(boolean progressShow, boolean oneShotAsync) {
			super(progressShow);
			mOneShotAsync = oneShotAsync;
		}

		@Override
		public Activity getHodaiActivity() {
			return HodaiFragmentActivity.this;
		}
		@Override
		public FragmentManager getHodaiFragmentManager() {
			return HodaiFragmentActivity.this.getSupportFragmentManager();
		}
		@Override
		public boolean hasRunningLoaders() {
			// Reports on every loader of the activity, not only the one this callback drives.
			return HodaiFragmentActivity.this.mLoaderManager.hasRunningLoaders();
		}
		@Override
		public void onLoadFinished(Loader<HodaiAsyncResult<TReturn>> loader, HodaiAsyncResult<TReturn> data) {
			super.onLoadFinished(loader, data);
			
			// 非同期処理の解放
			if (mOneShotAsync) {
				// Runs after super.onLoadFinished, so the result is handled before the loader is
				// destroyed.
				HodaiFragmentActivity.this.deleteAsyncProcess(loader.getId());
			}
		}
	}
}
