/*
 * Base fragment that runs background work through the support LoaderManager, keyed by integer ids
 * that subclasses choose. onCreateView caches the fragment's LoaderManager. doAsyncProcess then
 * starts or restarts the loader for an id with a HodaiAsyncLoaderCallbacksEx, which gives the
 * shared HodaiAsyncLoaderCallbacks base this fragment's activity, fragment manager and
 * running-loader state. Callbacks created as one-shot destroy their loader through
 * deleteAsyncProcess right after onLoadFinished, so the next call with that id initializes a new
 * loader.
 */
package com.aldatix.houdai.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldatix.houdai.async.HodaiAsyncLoaderCallbacks;
import com.aldatix.houdai.async.HodaiAsyncResult;

import roboguice.fragment.RoboFragment;

/**
 * 非同期処理Fragment
 */
public class HodaiAsyncFragment extends RoboFragment {
    
    /** Log Tag */
    private static final String TAG = HodaiAsyncFragment.class.getName();
    
    /**
     * Null until onCreateView runs; doAsyncProcess, deleteAsyncProcess and hasRunningLoaders all
     * dereference it, so none of them may run earlier.
     */
    private LoaderManager mLoaderManager = null;//LoaderManagerの保持用
    
    
    
// ************************************************************************************************
// メソッド定義
// ************************************************************************************************

// ------------------------------------------------------------------------------------------------
// ライフサイクル(Fragmentライフサイクル)
// ------------------------------------------------------------------------------------------------
    /*
     *  onCreateView
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {

        // LoaderManagerを取得して保持
        mLoaderManager = getLoaderManager();
        
        // The manager is cached before delegating, so subclasses that inflate their own view still
        // get it as long as they call super.onCreateView.
        return super.onCreateView(inflater, container, savedInstanceState);
    }



// ------------------------------------------------------------------------------------------------
// 汎用処理
// ------------------------------------------------------------------------------------------------

    /**
     * 非同期処理を実行し完了後の処理を行う
     *
     * @param asyncId 非同期処理ID
     * @param loaderCallbacks 非同期処理の処理内容（LoaderCallbacks）
     */
    protected <TReturn> void doAsyncProcess(int asyncId,
                                            HodaiAsyncLoaderCallbacksEx<TReturn> loaderCallbacks) {
        // initLoader on an existing id keeps the old loader and can deliver its last result again
        // at once, so an existing loader is restarted instead, which discards it and runs the new
        // callbacks' loader. For example, two presses with id 0 first init, then restart.
        Log.d(TAG, "Start doAsyncProcess");
        
        //asyncIdに対応するLoaderTaskがあるかどうか確認し
        //有った場合はRestartLoader、無い場合はInitLoaderする
        Loader<Object> loader = mLoaderManager.getLoader(asyncId);
        if (loader != null) {
            // すでにローダーがある
            Log.d(TAG, "RestartLoader");
            mLoaderManager.restartLoader(asyncId, null, loaderCallbacks);
        } else {
            // ローダーが無いので新規で生成
            Log.d(TAG, "InitLoader");
            // Args are null because loaders here take their inputs from values captured by the
            // callbacks, not from a Bundle.
            mLoaderManager.initLoader(asyncId, null, loaderCallbacks);
        }
        
        Log.d(TAG, "End doAsyncProcess");
    }//doAsyncProcess
    
    /**
     * 破棄予定の非同期処理を削除する
     *
     * @param asyncId 削除する非同期処理のID
     */
    protected void deleteAsyncProcess(int asyncId) {
        // Does nothing when no loader exists for the id, so a second call for the same id has no
        // effect.
        Log.d(TAG, "Start deleteAsyncProcess");
        
        // 破棄予定のLoaderTaskが存在していたら削除する
        Loader<Object> loader = mLoaderManager.getLoader(asyncId);
        if (loader != null) {
            Log.d(TAG, "Delete loader");
            mLoaderManager.destroyLoader(asyncId);
        }
        
        Log.d(TAG, "End deleteAsyncProcess");
    }//deleteAsyncProcess
    

// ------------------------------------------------------------------------------------------------
// ライフサイクル（Fragmentライフサイクル）
// ------------------------------------------------------------------------------------------------
    /*
     *  onDestroy
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "Start onDestroy");
        super.onDestroy();
    }//onDestroy
    

    
// ================================================================================================
// 内部クラス定義
// ================================================================================================
    /**
     * ホスト側FragmentのActivity、FragmentManager、LoaderManagerを使用するLoaderCallbacks。
     * oneShotAsyncを指定した場合、処理終了後にローダを破棄する。
     */
    protected abstract class HodaiAsyncLoaderCallbacksEx<TReturn> extends HodaiAsyncLoaderCallbacks<TReturn>{
    
        /**
         * Package-private and false by default, so callbacks made with the two shorter
         * constructors leave their loader registered after it finishes.
         */
        boolean mOneShotAsync = false;//処理終了後のローダ破棄設定

        public HodaiAsyncLoaderCallbacksEx() {
            super();
        }//HodaiAsyncLoaderCallbacksEx
    
        public HodaiAsyncLoaderCallbacksEx(boolean progressShow) {
            super(progressShow);
        }//HodaiAsyncLoaderCallbacksEx

        /*
         *  HodaiAsyncLoaderCallbacksEx(oneShotAsync仮引数追加)	※追加定義
         */
        public HodaiAsyncLoaderCallbacksEx(boolean progressShow, boolean oneShotAsync) {
            super(progressShow);
        
            mOneShotAsync = oneShotAsync;
        }

        @Override
        public Activity getHodaiActivity() {
            return HodaiAsyncFragment.this.getActivity();
        }//getHodaiActivity
    
        @Override
        public FragmentManager getHodaiFragmentManager() {
            return HodaiAsyncFragment.this.getFragmentManager();
        }//getHodaiFragmentManager
        
        @Override
        public boolean hasRunningLoaders() {
            // Reports on every loader of this fragment's LoaderManager, not only the loader these
            // callbacks belong to.
            return HodaiAsyncFragment.this.mLoaderManager.hasRunningLoaders();
        }//hasRunningLoaders

        /*
         * onLoadFinished	※基底メソッドをオーバライド
         */
        @Override
        public void onLoadFinished(Loader<HodaiAsyncResult<TReturn>> loader,
                                   HodaiAsyncResult<TReturn> data) {
            // The base handling runs before the loader is destroyed; loader.getId() is the asyncId
            // that was passed to doAsyncProcess.
            super.onLoadFinished(loader, data);
        
            //onLoadFinish後のローダ破棄処理
            if(mOneShotAsync) {
                HodaiAsyncFragment.this.deleteAsyncProcess(loader.getId());
            }//if(mOneShotAsync)
        }//onLoadFinished

    }//HodaiAsyncLoaderCallbacksEx

}
