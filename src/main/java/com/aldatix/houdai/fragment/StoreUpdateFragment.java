/*
 * Shows an update message for the store app and drives one button through a three-state cycle of
 * "download", "downloading" and "install", held as a string in mAppState. onStart loads the update
 * text in the background and derives the current state from AppDownloadUtil. Each button press
 * then moves the state forward or back through install(). Starting a download first fetches a URL
 * in one loader and then runs the download in a second loader. Progress and failure arrive as
 * broadcasts, handled by two receivers registered only between onResume and onPause.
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
import com.aldatix.houdai.async.HodaiAsyncResult;
import com.aldatix.houdai.async.HodaiAsyncTaskLoader;
import com.aldatix.houdai.logic.AppUpdateCheckSequenceLogic;
import com.aldatix.houdai.service.AppDownloadIntentService;
import com.aldatix.houdai.util.AppDownloadUtil;
import com.aldatix.houdai.util.GoogleAnalyticsUtil;

public class StoreUpdateFragment extends HodaiAsyncFragment {

    static final private String TAG = StoreUpdateFragment.class.getName();

    // 非同期処理のID
    private static final int ASYNC_ID_DOWNLOAD_SEQUENCE = 0;
    /**
     * Each background step uses its own loader ID, so doAsyncProcess keeps the start-up load, the
     * URL lookup and the download apart.
     */
    private static final int ASYNC_ID_START = 1;
    private static final int ASYNC_ID_DOWNLOAD_STORE = 2;

    @Inject
    private AppUpdateCheckSequenceLogic appUpdateCheckSequenceLogic;

    private AppDownloadUtil mAppDownloadUtil;
    /**
     * Set false when a download starts and true when the user cancels; it stops a late 100%
     * progress broadcast from switching to install and blanks the failure message after a cancel.
     */
    private boolean mCancelFlag = false;
    /**
     * Null until the start-up loader's onComplete sets it, which happens before the click listener
     * that reads it is attached.
     */
    private String mAppState;
    private DownloadProgressReceiver mDownloadProgressReceiver;
    private DownloadErrorReceiver mDownloadErrorReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_store_update, container, false);

        // Created here, so it exists before onStart's loader callbacks and the receivers use it.
        mAppDownloadUtil = new AppDownloadUtil(getActivity());

        return rootView;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");

        super.onStart();

        // Runs on every onStart, so returning to the fragment re-reads the update text and
        // re-derives the state from what AppDownloadUtil reports.
        doAsyncProcess(ASYNC_ID_START, new HodaiAsyncLoaderCallbacksEx<String>() {
            @Override
            public HodaiAsyncTaskLoader<String> getAsyncTaskLoader() {
                // Create an instance
                return new HodaiAsyncTaskLoader<String>(getActivity().getApplicationContext()) {
                    @Override
                    public HodaiAsyncResult<String> hodaiLoadInBackground() {
                        Log.d(TAG, "Start loadInBackground");

                        HodaiAsyncResult<String> result = new HodaiAsyncResult<String>();
                        result.setResult(appUpdateCheckSequenceLogic.getAppUpdateInfo());

                        // 正常
                        return result;
                    }
                };
            }

            @Override
            public void onComplete(String param) {
                Log.d(TAG, "Start onComplete");

                // メッセージを表示
                TextView tv = (TextView) getActivity().findViewById(R.id.textView_contents);
                tv.setText(param);

                // The state is read back from AppDownloadUtil instead of being kept across
                // restarts; e.g. a download still running gives "downloading", the cancel label
                // and a progress bar at 0 until the next broadcast arrives.
                mAppState = getAppState();
                Log.d(TAG, String.format("state: %s", mAppState));
                setButtonText(mAppState);

                // クリックリスナ登録
                Button button = (Button) getActivity().findViewById(R.id.button_download);
                // The listener is attached only here, after mAppState is set, so install() never
                // sees a null state.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        install();
                    }
                });

                if (mAppState.equals("downloading")) {
                    // ダウンロード中の場合の画面表示処理
                    setMessageText(getString(R.string.downloading));
                    showProgressBar(0);
                } else {
                    // ダウンロード前の画面表示処理
                    setMessageText("");
                    hideProgressBar();
                }
            }

            @Override
            public void onError(Exception e) {
                Log.e(TAG, "Error onError", e);
            }

            @Override
            public void onReset(HodaiAsyncTaskLoader<String> loader) {
                Log.d(TAG, "Start onReset");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Receivers are registered only while the fragment is resumed, so broadcasts sent while it
        // is paused are not seen.
        setupReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        deleteReceiver();
    }

    private String getAppState() {

        // Checks for a running download first, then for a downloaded file; e.g. no download
        // running and a file name present gives "install", and neither gives "download".
        return (mAppDownloadUtil.isDownloadFile(null)) ? "downloading" :
                (mAppDownloadUtil.getFileName(null) != null) ? "install" :
                "download";
    }

    private void setButtonText(String status) {
        Log.d(TAG, String.format("setButtonText state: %s", status));

        Button button = (Button) getActivity().findViewById(R.id.button_download);
        // Any value other than "download" or "downloading", including "install", gets the install
        // label.
        if (status.equals("download")) {
            button.setText(getString(R.string.store_update_download));
        } else if (status.equals("downloading")) {
            button.setText(getString(R.string.store_update_cancel));
        } else {
            button.setText(getString(R.string.store_update_install));
        }
    }

    private void setMessageText(String message) {
        Log.d(TAG, String.format("setMessageText message: %s", message));
        TextView textView = (TextView) getActivity().findViewById(R.id.textView_message);
        textView.setText(message);
    }

    //プログレスバーを表示させる
    private void showProgressBar(int progressNum) {
        ProgressBar progress = (ProgressBar) getActivity().findViewById(R.id.progressbar_download);
        progress.setVisibility(View.VISIBLE);
        progress.setProgress(progressNum);
    }

    //プログレスバーを表示させない
    private void hideProgressBar() {
        ProgressBar progress = (ProgressBar) getActivity().findViewById(R.id.progressbar_download);
        progress.setVisibility(View.INVISIBLE);
    }

    /**
     * Branches on mAppState as it was before the press: "download" starts, "downloading" cancels,
     * and anything else installs the downloaded file; each branch first reports the pressed label
     * to analytics.
     */
    private void install() {
        GoogleAnalyticsUtil ga = new GoogleAnalyticsUtil(getActivity());
        if (mAppState.equals("download")) {
            ga.sendButtonEvent(getActivity().getString(R.string.title_activity_store_update),
                    getString(R.string.store_update_download));
            mCancelFlag = false;
            // The UI switches to downloading before the URL is fetched, so a failed lookup has to
            // reset it, as both of downloadSequence's failure callbacks do.
            mAppState = "downloading";
            setButtonText(mAppState);
            setMessageText(getString(R.string.downloading));
            showProgressBar(0);
            downloadSequence();
        } else if (mAppState.equals("downloading")) {
            ga.sendButtonEvent(getActivity().getString(R.string.title_activity_store_update),
                    getString(R.string.store_update_cancel));
            // The flag is set before stopDownload, so an error or 100% broadcast from the stopped
            // download is handled as a cancel.
            mCancelFlag = true;
            mAppState = "download";
            setButtonText(mAppState);
            setMessageText("");
            hideProgressBar();
            mAppDownloadUtil.stopDownload(null);
        } else {
            ga.sendButtonEvent(getActivity().getString(R.string.title_activity_store_update),
                    getString(R.string.store_update_install));
            setMessageText("");
            hideProgressBar();
            mAppDownloadUtil.storeAppInstall();
        }
    }

    private void downloadSequence() {
        Log.d(TAG, "Start downloadSequence");
        doAsyncProcess(ASYNC_ID_DOWNLOAD_SEQUENCE, new HodaiAsyncLoaderCallbacksEx<String>() {
            @Override
            public HodaiAsyncTaskLoader<String> getAsyncTaskLoader() {
                // アプリケーションのダウンロードURLを取得する
                return new HodaiAsyncTaskLoader<String>(getActivity().getApplicationContext()) {
                    @Override
                    public HodaiAsyncResult<String> hodaiLoadInBackground() {
                        Log.d(TAG, "Start loadInBackground");

                        HodaiAsyncResult<String> result = new HodaiAsyncResult<String>();
                        result.setResult(appUpdateCheckSequenceLogic.getAppUpdateUrl());

                        // 正常
                        return result;
                    }
                };
            }

            @Override
            public void onComplete(String param) {
                Log.d(TAG, "Start onComplete");

                // A null or empty URL is treated as a failure: the button goes back to download
                // and the error message is shown.
                if(TextUtils.isEmpty(param)) {
                    // ダウンロードに失敗した場合ボタンの表示を変更する
                    mAppState = "download";
                    setButtonText(mAppState);
                    setMessageText(getString(R.string.store_update_message));
                    hideProgressBar();
                } else {
                    // アプリケーションダウンロード処理
                    downloadNewStoreApp(param);
                }
            }

            @Override
            public void onError(Exception e) {
                Log.e(TAG, "Error onError", e);
                mAppState = "download";
                setButtonText(mAppState);
                setMessageText(getString(R.string.store_update_message));
                hideProgressBar();
            }

            @Override
            public void onReset(HodaiAsyncTaskLoader<String> loader) {
                Log.d(TAG, "Start onReset");
            }
        });
    }

    private void downloadNewStoreApp(final String downloadUrl) {

        Log.d(TAG, "Start downloadNewStoreApp");

        // onComplete only logs, because progress and completion are reported through
        // DownloadProgressReceiver and not through this loader's result.
        doAsyncProcess(ASYNC_ID_DOWNLOAD_STORE, new HodaiAsyncLoaderCallbacksEx<Void>() {
            @Override
            public HodaiAsyncTaskLoader<Void> getAsyncTaskLoader() {
                // Create an instance
                return new HodaiAsyncTaskLoader<Void>(getActivity().getApplicationContext()) {
                    @Override
                    public HodaiAsyncResult<Void> hodaiLoadInBackground() {
                        Log.d(TAG, "Start loadInBackground");

                        HodaiAsyncResult<Void> result = new HodaiAsyncResult<Void>();
                        // Called off the UI thread with the URL from the lookup; the returned
                        // result carries no value.
                        mAppDownloadUtil.storeDownload(downloadUrl);

                        // 正常
                        return result;
                    }
                };
            }

            @Override
            public void onComplete(Void param) {
                Log.d(TAG, "Start onComplete");
            }

            @Override
            public void onError(Exception e) {
                Log.e(TAG, "Error onError", e);
                mAppState = "download";
                setButtonText(mAppState);
                setMessageText(getString(R.string.store_update_message));
                hideProgressBar();
            }

            @Override
            public void onReset(HodaiAsyncTaskLoader<Void> loader) {
                Log.d(TAG, "Start onReset");
            }
        });

        Log.d(TAG, "End downloadNewStoreApp");
    }

    private void setupReceiver() {
        mDownloadProgressReceiver = new DownloadProgressReceiver();
        IntentFilter downloadFilter = new IntentFilter();
        downloadFilter.addAction("DOWNLOAD_PROGRESS_ACTION");
        // Only broadcasts from senders holding AppDownloadIntentService.DOWNLOAD_PERMISSION are
        // delivered to either receiver.
        getActivity().registerReceiver(mDownloadProgressReceiver, downloadFilter,
                AppDownloadIntentService.DOWNLOAD_PERMISSION, null);

        // エラー発生Receiver
        mDownloadErrorReceiver = new DownloadErrorReceiver();
        IntentFilter downloadErrFilter = new IntentFilter();
        downloadErrFilter.addAction("DOWNLOAD_ERROR_ACTION");
        getActivity().registerReceiver(mDownloadErrorReceiver, downloadErrFilter,
                AppDownloadIntentService.DOWNLOAD_PERMISSION, null);
    }

    private void deleteReceiver() {
        // Unregisters the instances created by the last setupReceiver, so each onPause relies on a
        // preceding onResume having registered them.
        getActivity().unregisterReceiver(mDownloadProgressReceiver);
        getActivity().unregisterReceiver(mDownloadErrorReceiver);
    }

    private class DownloadProgressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, String.format("DownloadProgressReceiver onReceive appState: %s", mAppState));
            // Ignores broadcasts unless a download is marked as running, so progress that arrives
            // after a cancel does not show the bar again.
            if (intent != null && mAppState == "downloading") {
                // A missing extra counts as 0; e.g. 45 shows the bar at 45, while 100 without a
                // cancel switches to install and starts the installation at once.
                int progress = intent.getIntExtra("progress", 0);
                showProgressBar(progress);
                if (progress == 100 &&
                        !mCancelFlag) {
                    mAppState = "install";
                    setButtonText(mAppState);
                    setMessageText("");
                    hideProgressBar();
                    AppDownloadUtil apuUtil = new AppDownloadUtil(getActivity());
                    apuUtil.storeAppInstall();
                }
            }
        }
    }

    private class DownloadErrorReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, String.format("DownloadErrorReceiver onReceive appState: %s", mAppState));

            // Any error puts the button back to download, whatever the previous state was.
            mAppState = "download";
            setButtonText(mAppState);
            hideProgressBar();
            // After a user cancel the message is blanked, so stopping a download is not reported
            // as a failure.
            if (!mCancelFlag) {
                setMessageText(getString(R.string.store_update_message));
            } else {
                setMessageText("");
            }
        }

    }
}
