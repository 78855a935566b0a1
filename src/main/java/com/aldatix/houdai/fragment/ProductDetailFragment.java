/*
 * Shows one product's detail page in a WebView and drives its single action button through
 * download, install, update and launch. On start, a background loader fetches the product detail.
 * It uses the serial head taken from the launching intent, or resolved from a package name, plus
 * the cached license string. On success it computes a state string, builds the WebView with a
 * JavaScript bridge named "Android", and may start a download right away. That state lives in
 * mAppState and is shared by the bridge, the broadcast receivers and startDownload, and every
 * change is pushed to the page through HODAI_onStateChange. The install receiver lives from
 * onCreateView to onDestroyView, while the progress and error receivers are registered only
 * between onResume and onPause.
 */
package com.aldatix.houdai.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.aldatix.houdai.R;
import com.aldatix.houdai.activity.QuestionnaireActivity;
import com.aldatix.houdai.async.HodaiAsyncResult;
import com.aldatix.houdai.async.HodaiAsyncTaskLoader;
import com.aldatix.houdai.logic.GetProductDetailLogic;
import com.aldatix.houdai.logic.GetProductDetailLogic.GetProductDetailResultCode;
import com.aldatix.houdai.logic.GetProductDetailLogic.GetProductDetailResultModel;
import com.aldatix.houdai.model.HodaiProductDetail;
import com.aldatix.houdai.service.AppDownloadIntentService;
import com.aldatix.houdai.util.AllProductListUtil;
import com.aldatix.houdai.util.AppDownloadUtil;
import com.aldatix.houdai.util.GoogleAnalyticsUtil;
import com.aldatix.houdai.util.HodaiDlgUtil;
import com.aldatix.houdai.util.HodaiJavaScriptInterface;
import com.aldatix.houdai.util.VersionCheckUtil;
import com.aldatix.snhodai.logic.lib.logic.LicenseCacheLogic;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;

/**
 * アプリ詳細フラグメント.<br>
 */
public class ProductDetailFragment extends ProductDownloadFragment{

    /** ログ出力用タグ名. */
    private static final String TAG = ProductDetailFragment.class.getName();

    /** Webビュー用URL. */
    @Inject
    @Named("productDetailViewUrl")
    private String webViewUrl;

    /** 製品詳細取得ロジック. */
    @Inject
    GetProductDetailLogic getProductDetailLogic;

    /** ライセンスキャッシュロジック. */
    @Inject
    LicenseCacheLogic licenseCacheLogic;

    /** 非同期処理ID(画面起動). */
    private static final int ASYNC_ID_START = 0;

    /** 非同期処理ID(ダウンロード). */
    private static final int ASYNC_ID_DOWNLOAD = 1;

    /** ライセンス利用規約ダイアログ区分. */
    private static final String DLG_LICENSE_REF = "license_ref_dlg";

    /** WebView. */
    private WebView mWebView = null;

    /** インストールBroadcastReceiver. */
    private InstallReceiver mInstallReceiver;

    /** ダウンロードプログレスBroadcastReceiver. */
    private DownloadProgressReceiver mDownloadProgressReceiver;

    /** ダウンロードエラーBroadcastReceiver. */
    private DownloadErrorReceiver mDownloadErrorReceiver;

    /** ダウンロードキャンセルFlag. */
    private boolean mCancelFlag = false;

    /** バージョンチェックユーティリティクラス */
    private VersionCheckUtil mVersionCheckUtil;

    /** 製品詳細結果モデル. */
    private HodaiProductDetail mProductDetail;

    /** 現在の（プレ）インストール内容を上書きするかの判断フラグ. */
    private boolean mUpdateFlag = false;

    /** アプリ状態. */
    private String mAppState;

    /** AppName. */
    private String mAppName;

    /** SerialHead. */
    private String mSerialHead;

    /**
     * onCreateView.
     *
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Created here because it needs the activity; getAppState, both receivers and the bridge's
        // detail JSON all read installed versions through it.
        mVersionCheckUtil = new VersionCheckUtil(getActivity());

        final View rootView = inflater.inflate(R.layout.fragment_product_detail, container, false);

        final Intent intent = getActivity().getIntent();
        String serialHead = null;
        // A package-name extra takes priority: when present, the serial head is looked up from the
        // product list instead of being read from the intent.
        String packageName = intent.getStringExtra("packageName");

        if (TextUtils.isEmpty(packageName)){

            serialHead = intent.getStringExtra("serialHead");

        }else{

            // アプリ一覧を取得
            final AllProductListUtil listUtil = new AllProductListUtil();

            // インテントに入っているパッケージ名からserialHeadを取得
            serialHead = listUtil.getSerialHeadFromPackageName(getActivity().getApplicationContext(), packageName);

            // If the package name maps to no product, the start-up screen is opened and this
            // activity finished, but the method still goes on to register the receiver and return
            // the view.
            if (TextUtils.isEmpty(serialHead)) {

                startProductListActivity();
            }

        }
        // The serial head is the key for the detail fetch, the downloaded file, the notifications
        // and the filtering of download broadcasts.
        mSerialHead = serialHead;

        // BroadcastReceiverをセットして、インストール完了を受信する.
        mInstallReceiver = new InstallReceiver();
        // Package-added broadcasts carry a data URI of the form "package:<name>", and an intent
        // with data only matches a filter that names its scheme, so the scheme line is required
        // for anything to be received.
        final IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        // Paired with the unregister call in onDestroyView, so the receiver is registered once per
        // created view.
        getActivity().registerReceiver(mInstallReceiver, filter);

        return rootView;
    }

    /**
     * onStart.
     *
     * {@inheritDoc}
     */
    @Override
    public void onStart() {
        Log.d(TAG, "Start onStart");

        super.onStart();

        startActionBarProgress();

        // Read on the calling thread before the loader starts and captured as a final local, so
        // the background task uses this value even if the cache changes later.
        final String licenseStr = licenseCacheLogic.getLicenseStrByCache();

        doAsyncProcess(ASYNC_ID_START, new HodaiAsyncLoaderCallbacksEx<GetProductDetailResultModel>(false) {

            @Override
            public HodaiAsyncTaskLoader<GetProductDetailResultModel> getAsyncTaskLoader() {
                return new HodaiAsyncTaskLoader<GetProductDetailResultModel>(getActivity().getApplicationContext()) {

                    @Override
                    public HodaiAsyncResult<GetProductDetailResultModel> hodaiLoadInBackground() {
                        Log.d(TAG, "Start loadInBackground");

                        HodaiAsyncResult<GetProductDetailResultModel> result = new HodaiAsyncResult<GetProductDetailResultModel>();

                        // The network fetch runs inside the loader's background method, never on
                        // the UI thread.
                        result.setResult(getProductDetailLogic.doGetProductDetail(mSerialHead, licenseStr));

                        return result;
                    }

                };
            }

            @Override
            public void onComplete(GetProductDetailResultModel data) {
                Log.d(TAG, "Start onComplete");

                boolean bError = false;

                // Any code other than OK stops here; showError decides whether a dialog appears,
                // and a network error shows none.
                if (data.getEnumResultCode() != GetProductDetailResultCode.OK){
                    Log.e(TAG, "doGetProductDetail getResult_code is not OK");
                    showError(data);
                    bError = true;
                }

                if (!bError) {
                   mProductDetail = data.getProduct();
                    // An OK result that carries no product is also treated as a failure, but only
                    // logged, with no dialog.
                    if (mProductDetail == null) {
                        Log.e(TAG, "mProductDetail is null");
                        bError = true;
                    }

                    if (!bError) {
                        // ライセンスのシリアル入力画面からきた場合は、ダウンロードする.
                        final Intent intent = getActivity().getIntent();
                        // Set when the user arrives from the license serial entry screen, which
                        // asks for an immediate download.
                        final boolean serialInputFlag = intent.getBooleanExtra("licenseRegistActivity", false);
                        mAppName = mProductDetail.getName();
                        getActivity().setTitle(mAppName);
                        Log.d(TAG, String.format("app name = %s", mAppName));

                        // アプリの状態
                        mAppState = getAppState();

                        setWebView();
                        if (serialInputFlag) {
                            // シリアル入力画面からの遷移の場合はIntentのフラグを落としてからDL実行.
                            intent.removeExtra("licenseRegistActivity");
                            downloadSequence(mSerialHead, mProductDetail.getVersioncode());
                        }

                    }

                }
                // Only the failure paths stop the action bar progress here; the success path
                // leaves it running.
                if (bError) {
                    finishActionBarProgress();
                }
            }

            @Override
            public void onError(Exception e) {
                Log.e(TAG, "Error onError", e);
            }

            @Override
            public void onReset(HodaiAsyncTaskLoader<GetProductDetailResultModel> loader) {
                Log.d(TAG, "Start onReset");
            }
        });

        Log.d(TAG, "End onStart");
    }

    /**
     * WebViewの設定をする.<br>
     */
    private void setWebView() {
        Log.d(TAG, "Start setWebView");

        // Looked up on the activity, so the layout inflated in onCreateView must already be
        // attached.
        mWebView = (WebView)getActivity().findViewById(R.id.webView);
        // JavaScript is needed both for the page to call the bridge and for the "javascript:" URLs
        // used to push state and progress.
        mWebView.getSettings().setJavaScriptEnabled(true);

        String packageName = mProductDetail.getPackagename();
        // The bridge captures the serial head, package name and version code as they are now;
        // later changes to mProductDetail do not reach these copies.
        mWebView.addJavascriptInterface(new ProductDetailJSInterface(getActivity(), mWebView, mSerialHead, packageName, mProductDetail.getVersioncode()), "Android");

        setWebViewProgress(mWebView);

        // The bridge is added before loading, so it is visible to the page from its first script.
        mWebView.loadUrl(webViewUrl);


        mWebView.setWebChromeClient(new WebChromeClient() {

            private View customView;

            // A request for a full-screen video view is turned into an external view intent on the
            // "vnd.youtube:" scheme with the product's video id. The video is not shown inside the
            // WebView.
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                String videoId = null;
                if (mProductDetail != null) {

                    videoId = mProductDetail.getYoutubeid();

                }
                Log.i(TAG, String.format("open youtube app at videoId=%s", videoId));

                // Tells the WebView at once that the custom view is gone, since none is ever
                // attached.
                callback.onCustomViewHidden();

                if (videoId != null) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("vnd.youtube:" + videoId));
                        intent.putExtra("VIDEO_ID",videoId);
                        Log.i(TAG, String.format("start youtube activity videoId=%s", videoId));
                        startActivity(intent);


                    } catch (RuntimeException ex) {
                        Log.w(TAG, "failed open youtube app.", ex);
                    }

                }
            }

            // Nothing to undo, because onShowCustomView never keeps a view on screen.
            @Override
            public void onHideCustomView() {
            }
        });

        Log.d(TAG, "End setWebView");
    }

    /**
     * onDestroy.
     *
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * onDestroyView.
     *
     * {@inheritDoc}
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView.
        getActivity().unregisterReceiver(mInstallReceiver);
    }

    /**
     * onResume.
     *
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            // WebView.onResume is looked up and called by reflection. Until setWebView has run,
            // mWebView is null, so the invoke throws and is caught and printed here.
            Method m = WebView.class.getMethod("onResume");
            m.invoke(mWebView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Progress and error receivers exist only while the fragment is resumed, so broadcasts
        // sent while it is paused never reach the page.
        setupReceiver();
    }

    /**
     * onPause.
     *
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        super.onPause();
        // Receivers go first, so no broadcast tries to run JavaScript on a paused WebView.
        deleteReceiver();
        try {
            Method m = WebView.class.getMethod("onPause");
            m.invoke(mWebView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * インストール状態とダウンロード状態からアプリの状態を判断する.<br>
     *
     * <pre>
     * ダウンロード中：downloading
     * 未インストール、未ダウンロード：download
     * インストール済み、最新バージョン：launch
     * インストール済み、新しいバージョンあり、未ダウンロード：update
     * 上記以外（ダウンロード済み）：install
     * </pre>
     *
     * @return アプリの状態
     */
    private String getAppState() {
        // A null file name is read as "no downloaded APK".
        final String apkFileName = mAppDownloadUtil.getFileName(mSerialHead);
        final String packageName = mProductDetail.getPackagename();
        // A negative version code means the package is not installed.
        final int installVer = mVersionCheckUtil.getInstallPackageVersionCode(packageName);

        // 新規インストール or アップデート判断
        String appState = null;
        // Example: not installed and not downloading with a file on disk leaves appState null, so
        // it falls through to "install". With no file it is "download".
        if (installVer < 0) {
            // 未インストール
            mUpdateFlag = false;

            // An active download wins over every other condition, for both the installed and the
            // not-installed cases.
            if (mAppDownloadUtil.isDownloadFile(mSerialHead)){

                // ダウンロード中
                appState = "downloading";

            }else if (apkFileName == null) {

                // ダウンロード前
                appState = "download";
            }
        } else {
            // アップデートフラグ設定
            mUpdateFlag = true;

            // mUpdateFlag is true whenever any version is installed. It later stops shortcut
            // creation and picks "update" as the fallback after an error.
            if (mAppDownloadUtil.isDownloadFile(mSerialHead)){

                // ダウンロード中
                appState = "downloading";

            }else{

                // 新しいバージョンが存在すれば"update"、なければ"launch".
                final int productVer = mProductDetail.getVersioncode();
                // Example: installed 3, product 5, and the check reports an update. A null file
                // name gives "update", while a file on disk leaves null and becomes "install".
                final boolean up = mVersionCheckUtil.getUpdateExistsByVersionCode(installVer, productVer);
                if (!up){
                    // インストール済みのバージョンが最新
                    appState = "launch";
                }else {
                    if (apkFileName == null) {

                        // 新しいバージョンあり、未ダウンロード
                        appState = "update";
                    }

                }

            }

        }

        // ダウンロード済みのファイルがあればインストール
        if (appState == null){

            // Catches every path that set nothing above, meaning a downloaded APK is waiting.
            appState = "install";

        }

        return appState;
    }

    /**
     * アプリ状態をJavaScriptへ通知する.<br>
     *
     * @param state アプリ状態
     */
    private void javascriptStateChange(final String state) {
        if (mWebView != null) {
            // The state is placed inside a single-quoted JavaScript string; the values used in
            // this class are plain words with no quotes.
            mWebView.loadUrl("javascript:HODAI_onStateChange('" + state + "');");
        }
    }

    /**
     * ダウンロードプロセスをJavaScriptへ通知する.<br>
     *
     * @param totalByte 総バイト数
     * @param currentByte 現在までのダウンロードバイト数
     */
    private void javascriptProgress(final long totalByte,final long currentByte) {
        if (mWebView != null) {
            // The page function receives current bytes first and total second, the reverse of this
            // method's parameter order.
            mWebView.loadUrl("javascript:HODAI_onProgress("+currentByte+", "+totalByte+");");
        }
    }

    /**
     * 製品詳細Activityを起動する.<br>
     *
     * @param serialHead 製品コード
     */
    private void startProductDetailActivity(final String serialHead) {
        Log.d(TAG, String.format("start ProductDetailActivity serialHead = %s", serialHead));

        final Intent intent = new Intent(getActivity(), com.aldatix.houdai.activity.ProductDetailActivity.class);
        // CLEAR_TOP means that if a detail activity is already in the back stack, the activities
        // above it are closed, so the stack does not pile up.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("serialHead", serialHead);
        startActivity(intent);
    }

    /**
     * 製品一覧Activityを起動する.<br>
     */
    private void startProductListActivity() {
        Log.d(TAG, String.format("start ProductListActivity"));

        // Opens the start-up activity and finishes this one, which is how an unknown package name
        // leaves the screen.
        final Intent intent = new Intent(getActivity(), com.aldatix.houdai.activity.StartUpStartActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * インストール完了を受信するBroadcastReceiver.<br>
     */
    private class InstallReceiver extends BroadcastReceiver{
        public InstallReceiver(){
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // 製品詳細の取得前は対象パッケージが不明なので何もしない
            if (intent != null && mProductDetail != null){
                final String dataString = intent.getDataString();
                // Example: "package:a.b" gives index 7 and the package name "a.b".
                final int index = dataString.indexOf(":");
                final String intentPackage = dataString.substring(index + 1);
                Log.d(TAG, String.format("install complete! package name: %s", intentPackage));

                // インストールされたアプリのパッケージ名を取得
                final String packageName = mProductDetail.getPackagename();
                final String appName = mProductDetail.getName();
                // Installs of other packages are ignored.
                if (intentPackage.equals(packageName)){
                    // インストールが完了したSerialHeadをキーにして通知を削除
                    notificationAfterInstall(mSerialHead);

                    // ショートカットの作成
                    if (!mUpdateFlag){
                        mAppDownloadUtil.createShortcut(packageName, appName);
                    }

                    // インストール完了したら、Cacheフォルダ内のapkはいらないので削除する
                    mAppDownloadUtil.deleteAppFile(mSerialHead);

                    // インストール後のステータス設定
                    String appState;
                    // The state is recomputed from the newly installed version rather than assumed
                    // to be "launch". If the product still reports a newer version, the button
                    // offers "update" and marks the next install as an update.
                    final int installVer = mVersionCheckUtil.getInstallPackageVersionCode(packageName);
                    final int productVer = mProductDetail.getVersioncode();
                    final boolean up = mVersionCheckUtil.getUpdateExistsByVersionCode(installVer, productVer);
                    if (!up){
                        // アップデートが存在しないときは"launch"
                        appState = "launch";

                    } else{
                        // アップデートが存在したときは"update"
                        appState = "update";
                        mUpdateFlag = true;
                    }

                    // アプリの状態をJavaScriptに通知する.
                    mAppState = appState;
                    javascriptStateChange(mAppState);
                }
            }

            return;
        }

    }

    /**
     * ダウンロードエラーを受信するBroadcastReceiver.<br>
     */
    private class DownloadErrorReceiver extends BroadcastReceiver{
        public DownloadErrorReceiver(){
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent != null){
                final String serialHead = intent.getStringExtra("serialHead");
                Log.d(TAG, String.format("BroadcastReceiver download error! serialHead = %s", serialHead));

                // Download errors for other products are ignored.
                if (mSerialHead.equals(serialHead)) {

                    // ダウンロード失敗した時にするべきボタンは"アップデートする"か"ダウンロードする"
                    if (mUpdateFlag){

                        mAppState = "update";

                    }else{

                        mAppState = "download";

                    }

                    // アプリの状態をJavaScriptに通知する.
                    javascriptStateChange(mAppState);

                    // ダウンロード失敗した時にバックグラウンド通知を削除
                    notificationAfterInstall(serialHead);
                }
            }

            return;
        }
    }

    /**
     * プログレスをリスニングするBroadcastReceiver.<br>
     */
    private class DownloadProgressReceiver extends BroadcastReceiver{
        public DownloadProgressReceiver(){
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent != null){
                final String serialHead = intent.getStringExtra("serialHead");

                // Progress broadcasts for other products are ignored.
                if (mSerialHead.equals(serialHead)){
                    final int progress = intent.getIntExtra("progress", 0);
                    final long totalByte = intent.getLongExtra("totalByte", 0);
                    final long currentByte = intent.getLongExtra("currentByte", 0);

                    // JavaScriptにプロセスを通知する.
                    javascriptProgress(totalByte, currentByte);

                    // The download counts as finished once current reaches total. Absent byte
                    // extras default to 0, so an intent without counts also passes this test.
                    if (totalByte <= currentByte) {
                        // ダウンロード終了後処理
                        if (!mCancelFlag) {
                            //ダウンロード完了
                            mAppState = "install";

                            // インストール予告ボタン(インストールする)に設定
                            javascriptStateChange(mAppState);
                            Log.d(TAG, String.format("download complete! serialHead = %s", serialHead));

                            // インストール実行
                            final AppDownloadUtil appDownloadUtil = new AppDownloadUtil(getActivity());
                            // The installer is started straight away, right after the page has
                            // been told the state is "install".
                            appDownloadUtil.appInstall(serialHead);

                        } else {
                            // ダウンロードキャンセル完了
                            notificationAfterInstall(serialHead);
                        }

                    }
                }

            }

            return;
        }
    }

    /**
     * HODAIJavaScriptInterface.<br>
     */
    private class ProductDetailJSInterface extends HodaiJavaScriptInterface {

        /**
         * Copies taken when setWebView builds the bridge; the bridge methods use these rather than
         * re-reading the product.
         */
        public ProductDetailJSInterface(final Context context, final WebView webView,
                final String serialHead, final String packageName, final int apkVersionCode) {

            super(context, webView);
            this.mSerial = serialHead;
            this.mPackageName = packageName;
            this.mApkVersionCode = apkVersionCode;
            this.mContext = context;

        }

        private String mSerial;
        private String mPackageName;
        private int mApkVersionCode;
        private Context mContext;

        @Override
        protected void sendGAEvent(final String name) {

            // Each bridge action logs a button event, tagged with the detail screen's title and
            // this product's serial head.
            final GoogleAnalyticsUtil ga = new GoogleAnalyticsUtil(mContext);

            ga.sendButtonEventWithSerialHead(mContext.getString(R.string.title_activity_product_detail), name, mSerial);
        }

        /**
         * JavaScriptへ渡す製品詳細JSON文字列を取得する.<br>
         *
         * @return JSON文字列
         */
        private String getProductDetailStr() {
            // The product is serialized with Gson, then re-parsed into a JSONObject to add the
            // current "state" and the installed version name as "installed". Null is returned if
            // parsing fails.
            Log.d(TAG, "Start getProductDetailStr");

            // インストールされたアプリのバージョンを取得
            final String packageName = mProductDetail.getPackagename();
            final String ver = mVersionCheckUtil.getInstallPackageVersionName(packageName);
            final Gson gson = new Gson();
            final String detail = gson.toJson(mProductDetail);
            JSONObject productDetail;
            try {
                productDetail =  new JSONObject(detail);
                productDetail.put("state", mAppState);
                productDetail.put("installed", ver);
            } catch(JSONException ex) {
                Log.e(TAG, "GetProductDetail JSONException", ex);
                return null;
            }
            Log.d(TAG, "End getProductDetailStr");
            return productDetail.toString();
        }

        @JavascriptInterface
        public void Install() {
            // Bridge methods are called off the UI thread, so the state dispatch and view work are
            // posted to the UI thread.
            final Runnable runOnUiThread = new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "JavaScriptInterface Install");

                    sendGAEvent(mAppState);

                    // One page button has a different meaning in each state: start a download, run
                    // the installer, open the app, or cancel.
                    if (mAppState.equals("download") || mAppState.equals("update") ) {
                        mCancelFlag = false;
                        downloadSequence(mSerial, mApkVersionCode);
                    } else if (mAppState.equals("install")) {
                        mAppDownloadUtil.appInstall(mSerial);
                    } else if (mAppState.equals("launch")) {
                        mAppDownloadUtil.appStart(mPackageName);
                    } else if (mAppState.equals("downloading")) {
                        // The flag is set before stopping, so the final progress broadcast is
                        // handled as a cancellation, not a completion.
                        mCancelFlag = true;
                        mAppDownloadUtil.stopDownload(mSerial);
                        // After cancelling, the state is rebuilt from the file and install status
                        // rather than assumed to be "download".
                        mAppState = getAppState();
                        javascriptStateChange(mAppState);
                    }

                    return;
                }
            };
            getActivity().runOnUiThread(runOnUiThread);
        }
        @JavascriptInterface
        public String GetProductDetail() {
            // Returns the JSON synchronously to the calling script, including the current state.
            return getProductDetailStr();
        }

        @Override
        @JavascriptInterface
        public void GotoProductDetail(final String serial) {
            // Copied into a final local so the posted Runnable can use it.
            final String serialHead = serial;
            final Runnable runOnUiThread = new Runnable() {
                @Override
                public void run() {
                    startProductDetailActivity(serialHead);
                    return;
                }
            };
            getActivity().runOnUiThread(runOnUiThread);
        }

        @JavascriptInterface
        public void OpenLicenseDialog() {

            sendGAEvent("OpenLicenseDialog");

            final String title = getActivity().getString(R.string.licensing_title);
            final String close = getActivity().getString(R.string.licensing_button_close);
            // Logs and shows nothing when the product has no licensing text. Otherwise the full
            // message is shown in a dialog tagged DLG_LICENSE_REF with only a close button.
            final String message = mProductDetail.getLicensing();

            if (message == null) {
                Log.e(TAG, "OpenLicenseDialog: licensing is null");
            } else {

                final String fullMessage = createLicensingDlgMessage(message);
                HodaiDlgUtil.showDlg(ProductDetailFragment.this, title, fullMessage, null, null, close, DLG_LICENSE_REF);
            }

        }

        @JavascriptInterface
        public void GotoQuestionnaire() {
            Log.d(TAG, "start QuestionnaireActivity");

            sendGAEvent("GotoQuestionnaire");

            final Intent intent = new Intent(getActivity(), QuestionnaireActivity.class);
            // The questionnaire receives the same JSON that the page gets, state and installed
            // version included.
            intent.putExtra("productDetail", getProductDetailStr());
            startActivity(intent);

        }
    }

    /**
     * プログレスをリスナーする変数を削除する.<br>
     */
    private void deleteReceiver() {
        // Pairs with setupReceiver: both receivers are removed on every pause.
        getActivity().unregisterReceiver(mDownloadProgressReceiver);
        getActivity().unregisterReceiver(mDownloadErrorReceiver);
    }

    /**
     * プログレスの受信Receiverをセットする.<br>
     */
    private void setupReceiver() {
        // New receiver instances are made on every resume. Only senders holding the download
        // permission can deliver to them.
        mDownloadProgressReceiver = new DownloadProgressReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("DOWNLOAD_PROGRESS_ACTION");
        getActivity().registerReceiver(mDownloadProgressReceiver, filter,
                AppDownloadIntentService.DOWNLOAD_PERMISSION, null);

        mDownloadErrorReceiver = new DownloadErrorReceiver();
        IntentFilter errFilter = new IntentFilter();
        errFilter.addAction("DOWNLOAD_ERROR_ACTION");
        getActivity().registerReceiver(mDownloadErrorReceiver, errFilter,
                AppDownloadIntentService.DOWNLOAD_PERMISSION, null);
    }

    /**
     * Download hook called by the inherited download sequence. The page switches to "downloading"
     * before any work starts.
     */
    @Override
    protected void startDownload() {
        Log.d(TAG, "Start startDownload");

        // JavaScript通知
        mAppState = "downloading";
        javascriptStateChange(mAppState);

        // The notification id is taken on the calling thread and passed into the background
        // download.
        final int notificationId = notificationBeforeDownload(mSerialHead);

        // ダウンロード処理
        doAsyncProcess(ASYNC_ID_DOWNLOAD, new HodaiAsyncLoaderCallbacksEx<Void>() {

            @Override
            public HodaiAsyncTaskLoader<Void> getAsyncTaskLoader() {
                return new HodaiAsyncTaskLoader<Void>(getActivity().getApplicationContext()) {

                    @Override
                    public HodaiAsyncResult<Void> hodaiLoadInBackground() {
                        Log.d(TAG, "Start loadInBackground");

                        // The download runs on the loader's background thread, using the inherited
                        // APK URL.
                        mAppDownloadUtil.download(mApkUrl, mAppName, mSerialHead, notificationId);

                        final HodaiAsyncResult<Void> result = new HodaiAsyncResult<Void>();
                        // The result carries no data, and onComplete only logs.
                        return result;
                    }

                };
            }

            @Override
            public void onComplete(Void data) {
                Log.d(TAG, "Start onComplete");
            }

            @Override
            public void onError(Exception e) {
                Log.e(TAG, "Error onError", e);
            }

            @Override
            public void onReset(HodaiAsyncTaskLoader<Void> loader) {
                Log.d(TAG, "Start onReset");
            }
        });

        Log.d(TAG, "End startDownload");
    }

    /**
     * 製品詳細取得結果のエラーを表示する.<br>
     *
     * @param resultModel 製品詳細取得結果
     */
    private void showError(final GetProductDetailResultModel resultModel) {
        final String title = getActivity().getString(R.string.product_detail_error_title);
        final String close = getActivity().getString(R.string.product_detail_error_close);
        String message = null;

        // A missing product gets its own message. A network error returns with no dialog. Any
        // other code is formatted into a generic message with the raw result code.
        if (resultModel.getEnumResultCode().equals(GetProductDetailResultCode.WARN_NOPRODUCT)){

            message = getActivity().getString(R.string.product_detail_error_noproduct);

        } else if (resultModel.getEnumResultCode().equals(GetProductDetailResultCode.ERR_NETWORK)){

            return;

        } else{

            message = getActivity().getString(R.string.product_detail_error_message, resultModel.getResult_code());

        }

        // The dialog is tagged "get_detail_dlg" and has only a close button.
        HodaiDlgUtil.showDlg(ProductDetailFragment.this, title, message, null, null, close, "get_detail_dlg");

    }

}
