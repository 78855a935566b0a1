/*
 * Fragment for a screen that gets an app downloaded and installed, driven by one state string
 * shared by onStart, the button handler, the async callbacks and the broadcast receivers. onStart
 * derives the state from AppDownloadUtil's file checks, then either starts a download, shows the
 * waiting view or launches installation. A download runs as two chained async steps: fetching an
 * update URL for the current version code, then handing that URL to AppDownloadUtil.storeDownload.
 * Progress and error broadcasts, received only while resumed, move the bar, switch to install at
 * 100 or fall back to download with a retry button.
 */
package com.aldatix.houdai.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.inject.Inject;
import com.aldatix.houdai.R;
import com.aldatix.houdai.MHApp;
import com.aldatix.houdai.async.HodaiAsyncResult;
import com.aldatix.houdai.async.HodaiAsyncTaskLoader;
import com.aldatix.houdai.logic.UpdateServerUrlLogic;
import com.aldatix.houdai.service.AppDownloadIntentService;
import com.aldatix.houdai.util.AppDownloadUtil;

/**
 * アプリインストール案内画面のFragment
 * 
 */
public class InstallActivityFragment extends HodaiAsyncFragment {
    private static final String TAG = InstallActivityFragment.class.getName();

    /**
     * Values of mAppState. In download the button shows retry; in downloading the button is
     * hidden; in install the button shows install.
     */
    private static final String APP_STATE_DOWNLOAD = "download";
    private static final String APP_STATE_INSTALL = "install";
    private static final String APP_STATE_DOWNLOADING = "downloading";

    /**
     * Loader ids passed to doAsyncProcess, one for each step of the download chain.
     */
    private static final int ASYNC_ID_DOWNLOAD_SEQUENCE = 0;
    private static final int ASYNC_ID_DOWNLOAD_STORE = 1;

    private String mAppState;
    private DownloadProgressReceiver mDownloadProgressReceiver;
    private DownloadErrorReceiver mDownloadErrorReceiver;

    private AppDownloadUtil mAppDownloadUtil;

    @Inject
    private UpdateServerUrlLogic updateServerUrlLogic;

    /**
     * インストール済み多重実行防止.
     */
    private boolean mIsAutoInstall = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_install, container, false);
        // Created here because onStart, which runs after onCreateView, relies on it through
        // getAppState.
        mAppDownloadUtil = new AppDownloadUtil(getActivity());
        return v;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();

        // Recomputed from AppDownloadUtil on every start rather than kept from before, so changes
        // made while the fragment was stopped are picked up.
        mAppState = getAppState();
        Log.d(TAG, String.format("state: %s", mAppState));

        Button button = (Button) getActivity().findViewById(R.id.button_download);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                install();
            }

        });

        // In the download state, a start begins the download at once without waiting for a press,
        // taking the same steps as install().
        if (mAppState.equals(APP_STATE_DOWNLOAD)) {
            // ダウンロード画面表示
            mAppState = APP_STATE_DOWNLOADING;
            setButtonText(mAppState);
            setMessageText(getString(R.string.downloading));
            showProgressBar(0);
            downloadSequence();
        } else if (mAppState.equals(APP_STATE_DOWNLOADING)) {
            // ダウンロード画面表示
            setButtonText(mAppState);
            setMessageText(getString(R.string.downloading));
            showProgressBar(0);
        } else {
            // インストール画面表示
            setButtonText(mAppState);
            setMessageText("");
            hideProgressBar();
            // Stops a repeated onStart in this fragment instance from launching installation again
            // once it has been started here, by the button or by a finished download.
            if (!mIsAutoInstall) {
                mAppDownloadUtil.storeAppInstall();
                mIsAutoInstall = true;
            }
        }
    }

    @Override
    public void onResume() {
        // setupReceiver and deleteReceiver pair with onResume and onPause, so each receiver is
        // unregistered before new ones are made. Broadcasts sent while paused are not seen.
        super.onResume();

        // 進捗報告のレシーバーをセットする
        setupReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();

        // レシーバーを削除する
        deleteReceiver();
    }

    /**
     * ダウンロードの状態を取得します。
     * 
     * @return ダウンロードの状態
     */
    private String getAppState() {
        // A file still downloading takes precedence over a finished one. For example,
        // isDownloadFile false with a non-null getFileName gives install, and both negative gives
        // download.
        if (mAppDownloadUtil.isDownloadFile(null)) {
            return APP_STATE_DOWNLOADING;
        } else {
            if (mAppDownloadUtil.getFileName(null) != null) {
                return APP_STATE_INSTALL;
            } else {
                return APP_STATE_DOWNLOAD;
            }
        }
    }

    /**
     * ボタンの文字列をセットする
     * 
     * @param state ボタン表示の状態
     */
    private void setButtonText(String state) {
        Log.d(TAG, String.format("setButtonText state: %s", state));
        Button button = (Button) getActivity().findViewById(R.id.button_download);
        // Any state other than the first two gets the install look.
        if (state.equals(APP_STATE_DOWNLOAD)) {
            button.setVisibility(View.VISIBLE);
            button.setText(getString(R.string.retry));
        } else if (state.equals(APP_STATE_DOWNLOADING)) {
            button.setVisibility(View.INVISIBLE);
        } else {
            button.setVisibility(View.VISIBLE);
            button.setText(getString(R.string.install));
        }
    }

    /**
     * メッセージのテキストをセットする
     */
    private void setMessageText(String str) {
        Log.d(TAG, String.format("setMessageText message: %s", str));
        TextView message = (TextView) getActivity().findViewById(R.id.textView_message);
        message.setText(str);
    }

    /**
     * プログレスバーを表示する
     * 
     * @param progress プログレスバーの進捗状況
     */
    private void showProgressBar(int progress) {
        ProgressBar progressBar = (ProgressBar) getActivity().findViewById(R.id.progressbar_download);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(progress);
    }

    /**
     * プログレスバーを非表示にする
     */
    private void hideProgressBar() {
        ProgressBar progressBar = (ProgressBar) getActivity().findViewById(R.id.progressbar_download);
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * ボタンを押した時の動作を進める
     */
    private void install() {
        // Presses in the downloading state do nothing; the button is invisible in that state
        // anyway.
        if (mAppState.equals(APP_STATE_DOWNLOAD)) {
            // ダウンロード画面表示
            mAppState = APP_STATE_DOWNLOADING;
            setButtonText(mAppState);
            setMessageText(getString(R.string.downloading));
            showProgressBar(0);
            downloadSequence();
        } else if (mAppState.equals(APP_STATE_INSTALL)) {
            // インストール画面表示
            setMessageText("");
            hideProgressBar();

            mAppDownloadUtil.storeAppInstall();
            mIsAutoInstall = true;
        }
    }

    /**
     * ダウンロード開始
     * 更新URLを取得する
     */
    private void downloadSequence() {
        Log.d(TAG, "Start downloadSequence");
        // First step of the chain: the loader fetches the update URL in the background, and
        // onComplete starts the second step only when a usable URL comes back.
        doAsyncProcess(ASYNC_ID_DOWNLOAD_SEQUENCE,
                new HodaiAsyncLoaderCallbacksEx<UpdateServerUrlLogic.UpdateServerUrlModel>() {

                    @Override
                    public HodaiAsyncTaskLoader<UpdateServerUrlLogic.UpdateServerUrlModel> getAsyncTaskLoader() {
                        return new HodaiAsyncTaskLoader<UpdateServerUrlLogic.UpdateServerUrlModel>(getActivity()
                                .getApplicationContext()) {

                            @Override
                            public HodaiAsyncResult<UpdateServerUrlLogic.UpdateServerUrlModel> hodaiLoadInBackground() {
                                Log.d(TAG, "Start loadInBackground");
                                HodaiAsyncResult<UpdateServerUrlLogic.UpdateServerUrlModel> result = new HodaiAsyncResult<UpdateServerUrlLogic.UpdateServerUrlModel>();

                                // The model carries a result code and possibly an empty URL;
                                // onComplete checks both.
                                UpdateServerUrlLogic.UpdateServerUrlModel resultModel = updateServerUrlLogic
                                        .doAppStoreUpdateUrl(MHApp.getVersionCode());
                                Log.d(TAG, String.format("Update url: %s", resultModel.getUpdateUrl()));
                                result.setResult(resultModel);
                                return result;
                            }
                        };
                    }

                    @Override
                    public void onComplete(UpdateServerUrlLogic.UpdateServerUrlModel data) {
                        Log.d(TAG, "Start onComplete");
                        // The no-network code is checked before the URL, so it gets its own
                        // message regardless of the URL field.
                        if (data.getResultCode() == UpdateServerUrlLogic.UpdateServerUrlResultCode.ERR_NO_NETWORK) {
                            // ネットワークに接続されていない場合
                            mAppState = APP_STATE_DOWNLOAD;
                            setButtonText(mAppState);
                            setMessageText(getString(R.string.download_fail_network));
                            hideProgressBar();
                        } else if (TextUtils.isEmpty(data.getUpdateUrl())) {
                            // 更新URLが取得できない場合
                            mAppState = APP_STATE_DOWNLOAD;
                            setButtonText(mAppState);
                            setMessageText(getString(R.string.download_fail_installer));
                            hideProgressBar();
                        } else {
                            downloadNewStoreApp(data.getUpdateUrl());
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        Log.e(TAG, "Error onError", e);
                        // Any failure of this step falls back to download, so the button offers a
                        // retry.
                        mAppState = APP_STATE_DOWNLOAD;
                        setButtonText(mAppState);
                        setMessageText(getString(R.string.download_fail_network));
                        hideProgressBar();
                    }

                    @Override
                    public void onReset(HodaiAsyncTaskLoader<UpdateServerUrlLogic.UpdateServerUrlModel> loader) {
                        Log.d(TAG, "Start onReset");
                    }
                });
    }

    /**
     * ダウンロード開始
     * アプリストアのダウンロード処理を行う
     * 
     * @param downloadUrl ダウンロードURL
     */
    private void downloadNewStoreApp(final String downloadUrl) {
        Log.d(TAG, "Start downloadNewStoreApp");
        // Second step: the background task only tells AppDownloadUtil to start the download.
        // Actual progress arrives later through the DOWNLOAD_PROGRESS_ACTION broadcast, not
        // through this callback.
        doAsyncProcess(ASYNC_ID_DOWNLOAD_STORE, new HodaiAsyncLoaderCallbacksEx<Boolean>() {

            @Override
            public HodaiAsyncTaskLoader<Boolean> getAsyncTaskLoader() {
                return new HodaiAsyncTaskLoader<Boolean>(getActivity().getApplicationContext()) {

                    @Override
                    public HodaiAsyncResult<Boolean> hodaiLoadInBackground() {
                        Log.d(TAG, "Start loadInBackground");
                        HodaiAsyncResult<Boolean> result = new HodaiAsyncResult<Boolean>();

                        // ダウンローダに更新ファイルダウンロードを指示
                        mAppDownloadUtil.storeDownload(downloadUrl);
                        // true is set whenever storeDownload returns normally, which leaves the
                        // state as downloading and the bar visible while broadcasts are awaited.
                        result.setResult(true);
                        return result;
                    }
                };
            }

            @Override
            public void onComplete(Boolean data) {
                Log.d(TAG, "Start onComplete");
                if (!data) {
                    mAppState = APP_STATE_DOWNLOAD;
                    setButtonText(mAppState);
                    setMessageText(getString(R.string.download_fail_network));
                }
            }

            @Override
            public void onError(Exception e) {
                Log.e(TAG, "Error onError", e);
                mAppState = APP_STATE_DOWNLOAD;
                setButtonText(mAppState);
                setMessageText(getString(R.string.download_fail_network));
                hideProgressBar();
            }

            @Override
            public void onReset(HodaiAsyncTaskLoader<Boolean> loader) {
                Log.d(TAG, "Start onReset");
            }
        });
        Log.d(TAG, "End downloadNewStoreApp");
    }

    /**
     * レシーバーをセットする
     */
    private void setupReceiver() {
        // 進捗表示Receiverをセット
        mDownloadProgressReceiver = new DownloadProgressReceiver();
        IntentFilter downloadFilter = new IntentFilter();
        downloadFilter.addAction("DOWNLOAD_PROGRESS_ACTION");
        // Registered with DOWNLOAD_PERMISSION, so only senders holding that permission can deliver
        // these actions here.
        getActivity().registerReceiver(mDownloadProgressReceiver, downloadFilter,
                AppDownloadIntentService.DOWNLOAD_PERMISSION, null);

        // エラー検知処理Receiverをセット
        mDownloadErrorReceiver = new DownloadErrorReceiver();
        IntentFilter downloadErrFilter = new IntentFilter();
        downloadErrFilter.addAction("DOWNLOAD_ERROR_ACTION");
        getActivity().registerReceiver(mDownloadErrorReceiver, downloadErrFilter,
                AppDownloadIntentService.DOWNLOAD_PERMISSION, null);
    }

    /**
     * レシーバーを削除する
     */
    private void deleteReceiver() {
        // Both receivers must have been registered by setupReceiver; Android's unregisterReceiver
        // throws IllegalArgumentException for a receiver that is not registered.
        getActivity().unregisterReceiver(mDownloadProgressReceiver);
        getActivity().unregisterReceiver(mDownloadErrorReceiver);
    }

    /**
     * 進捗報告Receiver Internal Class
     */
    private class DownloadProgressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, String.format("DownloadProgressReceiver onReceive appState: %s", mAppState));
            // Progress is applied only in the downloading state, so broadcasts arriving after an
            // error or after completion are ignored.
            if (intent != null && mAppState == APP_STATE_DOWNLOADING) {
                // A missing extra reads as 0. Only exactly 100 counts as complete: for example, 40
                // just moves the bar, while 100 switches to install and starts installation.
                int progress = intent.getIntExtra("progress", 0);
                showProgressBar(progress);
                if (progress == 100) {
                    mAppState = APP_STATE_INSTALL;
                    setButtonText(mAppState);
                    setMessageText("");
                    hideProgressBar();

                    AppDownloadUtil appDownloadUtil = new AppDownloadUtil(getActivity());
                    appDownloadUtil.storeAppInstall();
                    // Stops the next onStart from starting installation a second time.
                    mIsAutoInstall = true;
                }
            }
        }
    }

    /**
     * エラー検知用Receiver Internal Class
     */
    private class DownloadErrorReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, String.format("DownloadErrorReceiver onReceive appState: %s", mAppState));
            // An error broadcast in any state resets to download, showing the retry button and the
            // network-failure message.
            mAppState = APP_STATE_DOWNLOAD;
            setButtonText(mAppState);
            hideProgressBar();
            setMessageText(getString(R.string.download_fail_network));
        }
    }
}
