/*
 * Shows the license registration web page in a WebView and connects its JavaScript buttons to
 * native screens. When no master serial is stored, onCreateView starts an asynchronous
 * app-settings fetch and sets mCheckAutoRegister, which stops onStart from setting up the WebView
 * until the result arrives. An OK result with auto-register enabled opens UseStartActivity and
 * finishes the host activity. An OK result without it loads the WebView, and a non-network error
 * shows a dialog whose button closes the activity. JavaScript calls on the "Android" object post
 * their navigation to the UI thread, and createIntent copies the manual-detail extras from the
 * host activity's intent onto each next screen's intent.
 */
package com.aldatix.houdai.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.aldatix.houdai.R;
import com.aldatix.houdai.activity.ExistUserAuthActivity;
import com.aldatix.houdai.activity.SerialInputActivity;
import com.aldatix.houdai.activity.UseStartActivity;
import com.aldatix.houdai.async.HodaiAsyncResult;
import com.aldatix.houdai.async.HodaiAsyncTaskLoader;
import com.aldatix.houdai.logic.GetAppSettingLogic;
import com.aldatix.houdai.logic.OpenLicPurchaseLogic;
import com.aldatix.houdai.util.GoogleAnalyticsUtil;
import com.aldatix.houdai.util.HodaiDlgUtil;
import com.aldatix.houdai.util.HodaiFragmentDlg;
import com.aldatix.houdai.util.HodaiJavaScriptInterface;

/**
 * ライセンス登録Viewを表示する為のフラグメント.
 *
 */
public class LicenseRegistFragment extends HodaiWebViewFragment implements HodaiFragmentDlg.DlgBtnClickListener {
    /**
     * ロガー用TAG名.
     */
    private static final String TAG = LicenseRegistFragment.class.getName();

    /**
     * 自動連携のチェック（非同期ID）.
     */
    private static final int ASYNC_ID_CHECK_AUTO_REGISTER = 0;

    /**
     * 購入ページ遷移（非同期ID）.
     */
    private static final int ASYNC_ID_GOTO_EC_PAGE = 1;

    /**
     * 初期設定異常ダイアログ TAG.
     */
    private static final String APP_SETTING_ERROR_DLG_TAG = "appSettingError";

    /**
     * ライセンス登録画面のURL.
     */
    @Inject
    @Named("licenseRegistryViewUrl")
    private String webViewUrl;

    /**
     * オンラインライセンス購入ロジック.
     */
    @Inject
    private OpenLicPurchaseLogic openLicPurchaseLogic;

    /**
     * 初期設定取得ロジック.
     */
    @Inject
    GetAppSettingLogic getAppSettingLogic;

    /**
     * 自動連携の有無を保持する変数（自動連携の処理中はtrue:それ以外はfalse）.
     */
    private boolean mCheckAutoRegister = false;

    /**
     * コンストラクタ.
     */
    public LicenseRegistFragment() {
    }

    /**
     * Returns the inflated rootView and ignores the view built by super. The flag is set here,
     * before onStart runs, so a pending settings fetch holds back setUpWebView until the fetch's
     * onComplete calls it instead.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // 1.フラグメントのレイアウトを作成.
        View rootView = inflater.inflate(R.layout.fragment_license_regist, container, false);

        // 2.以下の場合は、初期設定取得の処理を行う.
        // マスタシリアルが保持されていない場合
        String masterSerial = getMasterSerial();
        // A null or empty serial both start the fetch. With a stored serial the flag stays false
        // and onStart loads the WebView straight away.
        if (TextUtils.isEmpty(masterSerial)) {
            // 自動連携のフラグをON
            mCheckAutoRegister = true;
            // 自動連携のチェック
            checkAutoRegister();
        }

        return rootView;
    }

    /**
     * setUpWebView finds R.id.webView through the activity, which works once the fragment's view
     * is attached, as it is by onStart. Each start with the flag off runs the setup again and
     * reloads webViewUrl.
     */
    @Override
    public void onStart() {
        Log.d(TAG, "Start onStart");
        super.onStart();

        // 自動連携の処理中は、WebViewの設定をしない.
        // 自動連携のアクセスが終了している場合はWebViewを設定.
        if (!mCheckAutoRegister) {
            setUpWebView();
        }

        Log.d(TAG, "End onStart");
    }

    @Override
    public void onStop() {
        Log.d(TAG, "Start onStop");
        // Clearing the flag here means that after a stop and restart, onStart sets up the WebView
        // even if the settings fetch never reached onComplete.
        super.onStop();

        // 1.自動連携のフラグをOFF.
        mCheckAutoRegister = false;

        Log.d(TAG, "End onStop");
    }

    /**
     * シリアルナンバー入力アクティビティ.の起動
     *
     * @param view
     */
    private void startSerialInputActivity(View view) {
        Log.d(TAG, "start SerialInputActivity");

        // 次画面へ遷移
        Intent intent = createIntent(SerialInputActivity.class);
        startActivity(intent);
    }

    /**
     * 既存ユーザ認証アクティビティ.の起動
     *
     * @param view
     */
    private void startExistUserAuthActivity(View view) {
        Log.d(TAG, "start ExistUserAuthActivity");

        // 次画面へ遷移
        Intent intent = createIntent(ExistUserAuthActivity.class);
        startActivity(intent);
    }

    /**
     * 各アクティビティの遷移用のインテントを生成する.
     *
     * @param moveActivity 遷移先アクティビティ
     * @return インテントを返す（呼び出し先アクティビティにマニュアル詳細表示の情報が存在する場合は付与する）
     */
    private Intent createIntent(Class<?> moveActivity) {
        // For example, if the host intent has productDetailActivity=true, the new intent gets that
        // flag and the host's "serialHead" string copied as is, which may be null. If the flag is
        // absent or false, the new intent carries no extras.
        Log.d(TAG, "Start createIntent");

        // 1.アクティビティ用のインテントを生成.
        Intent intent = new Intent(getActivity(), moveActivity);

        // 2.呼出元アクティビティのインテントを取得.
        Intent registIntent = getActivity().getIntent();
        // マニュアル詳細表示フラグを取得（マニュアルからの遷移時にtrue）
        boolean bDetailActivity = registIntent.getBooleanExtra("productDetailActivity", false);
        // マニュアルからの遷移の場合
        if (bDetailActivity) {
            // 対象のマニュアル識別のシリアルヘッダを取得.
            String serialHead = registIntent.getStringExtra("serialHead");
            // アクティビティ用のインテントにマニュアル詳細表示フラグとシリアルヘッダを設定.
            intent.putExtra("productDetailActivity", bDetailActivity);
            intent.putExtra("serialHead", serialHead);
        }

        Log.d(TAG, "End createIntent");
        return intent;
    }

    /**
     * アプリケーション共有情報からマスタシリアル情報を取得する.
     *
     * @return マスタシリアル
     */
    private String getMasterSerial() {
        Log.d(TAG, "Start getMasterSerial");

        // 1.アプリケーション共有情報からマスタシリアルを取得.
        SharedPreferences pref = getActivity().getSharedPreferences("SHODAI", 0);
        // The null default makes a missing key return null, which the empty check in onCreateView
        // treats the same as an empty string.
        String masterSerial = pref.getString("masterserial", null);
        Log.d(TAG, String.format("Result Master serial is %s", masterSerial));

        Log.d(TAG, "End getMasterSerial");
        return masterSerial;
    }

    /**
     * アプリケーション共有情報に認証ユーザ情報が存在するか確認する.
     *
     * @return true:存在する false:存在しない
     */
    public boolean isUserInfo() {
        Log.d(TAG, "Start isUserInfo");

        boolean bResult = false;

        // 1.アプリケーション共有情報から認証ユーザ情報を取得.
        SharedPreferences pref = getActivity().getSharedPreferences("SHODAI", 0);
        // User info counts as present only when the stored "mail" value is neither null nor empty.
        // No other key is checked.
        String userInfoMail = pref.getString("mail", null);

        // 2.認証ユーザ情報が存在する場合は、true.
        if (!TextUtils.isEmpty(userInfoMail)) {
            bResult = true;
        }

        Log.d(TAG, String.format("Check user info result is %s", Boolean.toString(bResult)));
        Log.d(TAG, "End isUserInfo");
        return bResult;

    }

    /**
     * 購入ページの遷移.
     */
    public void gotoEcPage(final String locationid) {
        // Fetches the purchase page URL off the main thread under ASYNC_ID_GOTO_EC_PAGE, then
        // opens it in an external app with ACTION_VIEW. It is reached from the JavaScript GotoEc
        // call, already posted to the UI thread.
        Log.d(TAG, "Start gotoEcPage");

        // 購入ページ取得処理
        this.doAsyncProcess(ASYNC_ID_GOTO_EC_PAGE, new HodaiAsyncFragment.HodaiAsyncLoaderCallbacksEx<String>() {

            @Override
            public HodaiAsyncTaskLoader<String> getAsyncTaskLoader() {

                // The loader is built on the application context, not on the activity.
                return new HodaiAsyncTaskLoader<String>(LicenseRegistFragment.this.getActivity()
                        .getApplicationContext()) {
                    /**
                     * 非同期処理.
                     */
                    @Override
                    public HodaiAsyncResult<String> hodaiLoadInBackground() {
                        Log.d(TAG, "Start loadInBackground");

                        HodaiAsyncResult<String> result = new HodaiAsyncResult<String>();
                        // locationid is passed unchanged from the page's GotoEc call into the
                        // purchase logic.
                        result.setResult(openLicPurchaseLogic.getLicPurchaseEcPageUrl(locationid));
                        return result;
                    }

                };
            }

            /**
             * 対象のEC画面ページをブラウザを起動して表示する.
             *
             * @param data EC画面のURL
             */
            @Override
            public void onComplete(String data) {
                Log.d(TAG, "Start onComplete");

                // 1.EC画面のURLを設定.
                Uri uri = Uri.parse(data);

                // 2.ブラウザを起動して、対象のEC画面に遷移.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // The browser intent is started from the host activity. It goes through Uri.parse
                // as returned and carries none of createIntent's extras.
                LicenseRegistFragment.this.getActivity().startActivity(intent);
            }

            /**
             * エラー時の処理.
             *
             * @param e 対象の例外
             */
            @Override
            public void onError(Exception e) {
                // Failures are only logged, so nothing opens and no message is shown.
                Log.e(TAG, "Error onError", e);
            }

            /**
             * リセット時の処理.
             */
            @Override
            public void onReset(HodaiAsyncTaskLoader<String> loader) {
                Log.d(TAG, "Start onReset");
            }
        });

        Log.d(TAG, "End gotoEcPate");
    }

    /**
     * 自動連携のチェック.
     */
    private void checkAutoRegister() {
        // Uses ID 0, separate from the purchase-page loader's ID 1, so the two requests are keyed
        // apart in doAsyncProcess.
        Log.d(TAG, "start checkAutoRegister");
        // 初期設定取得アクセス処理
        doAsyncProcess(ASYNC_ID_CHECK_AUTO_REGISTER,
                new HodaiAsyncFragment.HodaiAsyncLoaderCallbacksEx<GetAppSettingLogic.GetAppSettingResultModel>() {

            @Override
            public HodaiAsyncTaskLoader<GetAppSettingLogic.GetAppSettingResultModel> getAsyncTaskLoader() {

                return new HodaiAsyncTaskLoader<GetAppSettingLogic.GetAppSettingResultModel>(LicenseRegistFragment.this.getActivity()
                        .getApplicationContext()) {
                    /**
                     * 非同期処理.
                     */
                    @Override
                    public HodaiAsyncResult<GetAppSettingLogic.GetAppSettingResultModel> hodaiLoadInBackground() {
                        Log.d(TAG, "Start loadInBackground");

                        HodaiAsyncResult<GetAppSettingLogic.GetAppSettingResultModel> result = new HodaiAsyncResult<GetAppSettingLogic.GetAppSettingResultModel>();
                        // The result model carries both the result code and the auto-register
                        // setting checked in onComplete.
                        result.setResult(getAppSettingLogic.doGetAppSetting());
                        return result;
                    }

                };
            }

            /**
             * 非同期処理完了時の処理.
             */
            @Override
            public void onComplete(GetAppSettingLogic.GetAppSettingResultModel data) {
                // Outcomes: OK with auto-register goes to UseStartActivity and finishes the
                // activity; OK without it loads the WebView; ERR_NETWORK does nothing, so the
                // WebView is not loaded; any other code shows the settings error dialog. The flag
                // is cleared first in every case.
                Log.d(TAG, "Start onComplete");

                // 1.自動連携のアクセスが終了したのでフラグをOFF.
                mCheckAutoRegister = false;

                // 2.自動連携の判定.
                // (a)取得した値が正常の場合
                if (data.getEnumResultCode().equals(GetAppSettingLogic.GetAppSettingResultCode.OK)) {
                    // 自動連携が有効の場合
                    if (data.isAutoregister()) {
                        // ユーザー明細画面に遷移する.
                        startUseStartActivity();
                        // 現在のアクティビティを終了.
                        LicenseRegistFragment.this.getActivity().finish();

                    // 自動連携が無効の場合
                    } else {
                        // WebViewの設定処理
                        setUpWebView();
                    }
                // (b)ネットワーク接続エラーの場合
                // ネットワークエラーはエラーダイアログを表示しない.
                } else if (!data.getEnumResultCode().equals(GetAppSettingLogic.GetAppSettingResultCode.ERR_NETWORK)) {
                    // 初期設定取得アクセスエラーのダイアログ表示(ネットワーク以外).
                    showAppSettingError(data.getEnumResultCode());
                }
            }

            /**
             * エラー時の処理.
             */
            @Override
            public void onError(Exception e) {
                // Only logs. mCheckAutoRegister stays true, so the WebView is not set up until
                // onStop clears the flag and onStart runs again.
                Log.e(TAG, "Error onError", e);
            }

            /**
             * リセット時の処理.
             */
            @Override
            public void onReset(HodaiAsyncTaskLoader<GetAppSettingLogic.GetAppSettingResultModel> loader) {
                Log.d(TAG, "Start onReset");
            }
        });

    }

    /**
     * ユーザー明細画面の遷移.
     */
    private void startUseStartActivity() {
        // With FLAG_ACTIVITY_CLEAR_TOP, if UseStartActivity is already in the task, the activities
        // above it are removed. The manual-detail extras from createIntent are still attached.
        Log.d(TAG, "start startUseStartActivity");

        // 次画面へ遷移.
        Intent intent = createIntent(UseStartActivity.class);
        // ユーザー明細画面以外のアクティビティは全て終了.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * 画面のセットアップ.
     */
    private void setUpWebView() {
        Log.d(TAG, "start setUpWebView");

        // The WebView is looked up in the activity's hierarchy. JavaScript is then enabled and the
        // bridge is registered under the name "Android", so page scripts call
        // Android.GotoInputSerial() and the other methods. The URL is loaded only after the bridge
        // is added.
        WebView webView = (WebView) getActivity().findViewById(R.id.webView);

        // Javascript実施可能に
        webView.getSettings().setJavaScriptEnabled(true);

        // JavaScriptからAndroidのメソッドを呼び出す為のオブジェクト設定
        LicenseRegistJSInterface linkJs = new LicenseRegistJSInterface(getActivity(), webView);

        // WebView JavaScript 呼び出し用のオブジェクトを登録（"Android"でjsからアクセスできるようになる）
        webView.addJavascriptInterface(linkJs, "Android");

        // WebViewでの進捗状況を補足できるように設定
        setWebViewProgress(webView);

        // URLを読み込む
        webView.loadUrl(webViewUrl);

        Log.d(TAG, "end setUpWebView");
    }

    /**
     * WebView JavaScript interface クラス 登録とシリアル認証を行う画面に遷移するためのJavaScriptの窓口です。<br>
     * アクティビティの変更はUIスレッドで行います。
     *
     */
    private class LicenseRegistJSInterface extends HodaiJavaScriptInterface {

        /**
         * Holds the activity passed from setUpWebView. It is used to build the analytics helper
         * and to read the screen title string.
         */
        private Context mContext;

        public LicenseRegistJSInterface(Context c, WebView webView) {
            super(c, webView);
            mContext = c;
        }

        @Override
        protected void sendGAEvent(String name) {
            GoogleAnalyticsUtil ga = new GoogleAnalyticsUtil(mContext);
            // Each button event is recorded with this screen's title as its category and the given
            // name as its label.
            ga.sendButtonEvent(mContext.getString(R.string.title_activity_license_regist), name);
        }

        /**
         * 登録画面遷移用のJavaScript窓口<br>
         *
         */
        @JavascriptInterface
        public void GotoInputSerial() {
            // 登録画面遷移
            LicenseRegistFragment.this.getActivity().runOnUiThread(new Runnable() {

                // Methods marked @JavascriptInterface are called on a WebView background thread,
                // so the event and the activity start are posted here to the UI thread.
                public void run() {
                    sendGAEvent("GotoSerial");
                    startSerialInputActivity(null);
                }
            });
        }

        @JavascriptInterface
        public void GotoLogin() {
            // ユーザ認証画面遷移
            LicenseRegistFragment.this.getActivity().runOnUiThread(new Runnable() {

                public void run() {
                    // The null argument fills the unused view parameter of the navigation method.
                    sendGAEvent("GotoLogin");
                    startExistUserAuthActivity(null);
                }
            });
        }

        @JavascriptInterface
        public boolean HasUserInfo() {
            // Runs directly on the bridge thread and returns the boolean to the page
            // synchronously, so scripts can choose between login and serial entry.
            return LicenseRegistFragment.this.isUserInfo();
        }

        @JavascriptInterface
        public void GotoEc(final String locationid) {
            // Unlike the other two navigation calls, this one sends the analytics event on the
            // bridge thread before posting to the UI thread.
            sendGAEvent("GotoEc");
            LicenseRegistFragment.this.getActivity().runOnUiThread(new Runnable() {

                public void run() {
                    gotoEcPage(locationid);
                }
            });
        }

    }

    /**
     * 初期設定異常のダイアログを表示.
     */
    private void showAppSettingError(GetAppSettingLogic.GetAppSettingResultCode errorCode) {
        Log.d(TAG, "Start showAppSettingError");
        // The enum constant's toString(), that is its name, is substituted as the format argument
        // of the message resource.
        String message = getString(R.string.app_setting_error_message, errorCode.toString());
        Bundle args = new Bundle();
        args.putString("title", getString(R.string.app_setting_error_title));
        args.putString("message", message);
        args.putString("negative", getString(R.string.app_setting_error_button));
        // The dialog has only a negative button, and its tag lets onDlgBtnClick identify it.
        HodaiDlgUtil.showDlg(this, args, APP_SETTING_ERROR_DLG_TAG);
        Log.d(TAG, "End showAppSettingError");
    }
    
    /**
     * Any button of any dialog reaching this listener finishes the host activity. The settings
     * error dialog is the only dialog this fragment shows.
     */
    @Override
    public void onDlgBtnClick(String tag, Dialog dialog, int which) {
        // 本画面を終了.
        getActivity().finish();

    }

}
