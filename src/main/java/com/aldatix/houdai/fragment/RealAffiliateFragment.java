/*
 * Runs the formal affiliate authentication screen, from reading how it was launched through to the
 * dialog that ends it. When relaunched from history with a stored master serial, onActivityCreated
 * forwards to the startup screen; otherwise it takes a serial from a VIEW intent's URI. A
 * "carrierpay" host, or a restored carrier flag, sends control through the READ_PHONE_STATE
 * dispatcher, whose granted and denied callbacks both end in authProc. authProc runs
 * RealAffiliateAuthLogic on a loader and shows a plan dialog or an error dialog; onDlgBtnClick
 * maps each dialog tag to a retry, the tutorial, or finishing the activity. mIsNeedPermission,
 * mExtSerial and mSimCardInfo carry state between the lifecycle, permission, loader and dialog
 * callbacks.
 */
package com.aldatix.houdai.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.inject.Inject;
import com.aldatix.houdai.R;
import com.aldatix.houdai.activity.StartUpStartActivity;
import com.aldatix.houdai.activity.TutorialActivity;
import com.aldatix.houdai.async.HodaiAsyncResult;
import com.aldatix.houdai.async.HodaiAsyncTaskLoader;
import com.aldatix.houdai.logic.RealAffiliateAuthLogic;
import com.aldatix.houdai.logic.RealAffiliateAuthLogic.RealAffiliateAuthResult;
import com.aldatix.houdai.logic.RealAffiliateAuthLogic.RealAffiliateAuthResultCode;
import com.aldatix.houdai.util.HodaiDlgUtil;
import com.aldatix.houdai.util.HodaiFragmentDlg;
import com.aldatix.houdai.util.SimCardInfoUtil;

import java.util.HashMap;
import java.util.Map;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

/**
 * 正式アフィリエイト画面Fragment
 *
 */
@RuntimePermissions
public class RealAffiliateFragment extends HodaiAsyncFragment implements HodaiFragmentDlg.DlgBtnClickListener {
    /**
     * Used as the log tag for every Log call here.
     */
    @SuppressWarnings("unused")
    private static final String TAG = RealAffiliateFragment.class.getName();

    /*
     * タグ
     */
    private static final String REAL_AFFILIATE_ERROR_NO_NETWORK = "realAffiliateErrorNoNetwork";
    /**
     * Like the no-network tag above, each tag is passed to HodaiDlgUtil when a dialog is shown and
     * comes back to onDlgBtnClick, which uses it to choose what happens after the button press.
     */
    private static final String REAL_AFFILIATE_ERROR_PERMISSION = "realAffiliateErrorPermission";
    private static final String REAL_AFFILIATE_SUCCESS = "realAffiliateSuccess";
    private static final String REAL_AFFILIATE_ERROR_STARTED = "realAffiliateErrorStarted";
    private static final String REAL_AFFILIATE_ERROR_SERIAL = "realAffiliateErrorSerial";
    /**
     * Shared by four result codes (INFO_ALREADY_USED, INFO_INVALID_SERIAL, WARN_SIMCARD_PARAM,
     * REGISTER_ERR_UNKNOWN), so all of them end the same way: the activity finishes.
     */
    private static final String REAL_AFFILIATE_ERROR_REGISTER = "realAffiliateErrorRegister";
    private static final String REAL_AFFILIATE_ERROR_ACTIVATION = "realAffiliateErrorActivation";
    private static final String REAL_AFFILIATE_ERROR_SIMCARD_INFO = "realAffiliateErrorSimCardInfo";
    /*
     * 保存用キー
     */
    private static final String IS_CARRIER_PAY = "isCarrierPay";
    /*
     * AsyncTaskId
     */
    private static final int ASYNC_ID_AUTH_PROCESS = 0;

    /**
     * Field-injected through com.google.inject and called only from the loader's background
     * method.
     */
    @Inject
    private RealAffiliateAuthLogic realAffiliateAuthLogic;

    /*
     * SIMカード情報
     */
    private Map<String, String> mSimCardInfo = null;

    /*
     * 外部シリアル
     */
    private String mExtSerial = null;
    /**
     * Set when SIM information must go with authentication. It stops onActivityCreated from
     * calling authProc directly, because the permission callbacks do that. It is also passed to
     * doRealAffiliateAuth and picks the retry route in onDlgBtnClick.
     */
    private boolean mIsNeedPermission = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // The layout is inflated without attaching it; the container only supplies layout
        // parameters.
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d(TAG, "Start onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_real_affiliate, container, false);
        Log.d(TAG, "End onCreateView");
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "Start onActivityCreated");
        // Both fields are reset on every creation so values from an earlier creation cannot steer
        // this run.
        mExtSerial = null;
        Intent intent = getActivity().getIntent();
        mIsNeedPermission = false;
        // 履歴から?
        if((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0){
            Log.d(TAG,"Launched from history");
            // Reads the private "SHODAI" preferences; a non-empty master serial marks the device
            // as already authenticated.
            String strMasterSerial = getActivity().getSharedPreferences("SHODAI", 0).getString("masterserial",null);
            //認証済み?
            if(!TextUtils.isEmpty(strMasterSerial)){
                // 認証済みの場合は、メイン画面に遷移
                Log.d(TAG,"Authenticated");
                // Reuses the same intent, keeping its action and data, but retargets it at
                // StartUpStartActivity.
                intent.setClass(getActivity(), StartUpStartActivity.class);
                // history以外を設定
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                // スタートアップ画面起動
                startActivity(intent);
                // 自身は終了
                getActivity().finish();
                // The early return skips all serial and authentication handling below.
                Log.d(TAG, "End onActivityCreated");
                return;
            }
        }
        /*
         * 外部からのIntent確認（シリアル確認）
         */
        if(intent != null){
            String action = intent.getAction();
            if(action != null && action.equals(Intent.ACTION_VIEW)){
                Uri uri = intent.getData();
                if(uri != null){
                    Log.d(TAG,"Activation by url scheme");
                    // Null when the URI has no serial parameter. It is kept in a field because the
                    // permission callbacks run later and read it from there.
                    mExtSerial = uri.getQueryParameter("serial");
                    String host = uri.getHost();
                    // Only the "carrierpay" host sends SIM information with the authentication.
                    if(host.equals("carrierpay")){
                        /*
                         * 権限チェック
                         */
                        mIsNeedPermission = true;
                        // If READ_PHONE_STATE is already granted, the SIM information is read and
                        // authProc runs at once. Otherwise a request is made, and authProc runs
                        // later from onRequestPermissionsResult.
                        RealAffiliateFragmentPermissionsDispatcher.getSimCardInfoNeedsPermissionWithCheck(RealAffiliateFragment.this);
                    }
                }
            }
        }

        /*
         * リストア
         */
        if((savedInstanceState != null) && savedInstanceState.getBoolean(IS_CARRIER_PAY)){
            // A saved IS_CARRIER_PAY flag means a SIM-based authentication had not completed
            // before the state was saved, so the permission path runs again.
            mIsNeedPermission = true;
            /*
             * 権限チェック
             */
            RealAffiliateFragmentPermissionsDispatcher.getSimCardInfoNeedsPermissionWithCheck(RealAffiliateFragment.this);
        }
        // Here only the non-SIM path starts authentication. For example, a VIEW URI with serial=X
        // and any host other than carrierpay gives authProc(X, null), and a launch with no URI
        // gives authProc(null, null).
        if(!mIsNeedPermission){
            authProc(mExtSerial, mSimCardInfo);
        }
        Log.d(TAG, "End onActivityCreated");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "Start onResume");
        Log.d(TAG, "End onResume");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "Start onDestroy");
        Log.d(TAG, "End onDestroy");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The flag is written only while SIM information is held. onComplete clears that
        // information, so a finished authentication is not restarted after a restore.
        super.onSaveInstanceState(outState);
        Log.d(TAG, "Start onSaveInstanceState");
        // 認証フラグを保持
        if(mSimCardInfo != null){
            outState.putBoolean(IS_CARRIER_PAY, true);
        }
        Log.d(TAG, "End onSaveInstanceState");
    }

    /**
     * 認証処理
     *
     * @param serial 外部シリアル
     * @param simCardInfo SIMカード情報
     *
     */
    private void authProc(final String serial, final Map<String, String> simCardInfo){
        // Needs the fragment's view to exist, because it looks up the progress group. The loader
        // callbacks below capture that view to hide it afterwards.
        Log.d(TAG, "Start authProc");
        /*
         * レイアウトのプログレスバーを表示する
         */
        final RelativeLayout progressBarRealAffiliate =(RelativeLayout)getView().findViewById(R.id.real_affiliate_progress_group);
        progressBarRealAffiliate.setVisibility(View.VISIBLE);
        // Every authentication run uses the same loader id, ASYNC_ID_AUTH_PROCESS.
        doAsyncProcess(ASYNC_ID_AUTH_PROCESS, new HodaiAsyncLoaderCallbacksEx<RealAffiliateAuthResult>(false){
            @Override
            public HodaiAsyncTaskLoader<RealAffiliateAuthResult> getAsyncTaskLoader() {
                /*
                 * 正式アフィリエイト非同期処理
                 */
                return new HodaiAsyncTaskLoader<RealAffiliateAuthResult>(getActivity().getApplicationContext()) {

                    @Override
                    public HodaiAsyncResult<RealAffiliateAuthResult> hodaiLoadInBackground() {
                        Log.d(TAG, "Start loadInBackground");
                        HodaiAsyncResult<RealAffiliateAuthResult> asyncResult = new HodaiAsyncResult<RealAffiliateAuthResult>();
                        RealAffiliateAuthResult realAffiliteResult = null;
                        /**
                         * 正式アフィリエイト実施
                         */
                        realAffiliteResult = realAffiliateAuthLogic.doRealAffiliateAuth(serial, simCardInfo, mIsNeedPermission);

                        asyncResult.setResult(realAffiliteResult);
                        return asyncResult;
                    }
                };
            }
            /*
             * 非同期処理完了処理
             */
            @Override
            public void onComplete(RealAffiliateAuthResult result) {
                // A result code other than OK shows the matching error dialog, and OK shows the
                // plan name. Afterwards the progress group is hidden and mSimCardInfo is cleared,
                // so onSaveInstanceState no longer saves the carrier flag.
                RealAffiliateAuthResult realAffiliateAuthResult = result;
                Log.d(TAG, "Start onComplete");
                /*
                 * 結果コードが"OK"以外の場合はエラーを表示
                 */
                if(!realAffiliateAuthResult.getResultCode().equals(RealAffiliateAuthResultCode.OK)) {
                    showError(realAffiliateAuthResult);
                } else {
                    /*
                     * 正式アフィリエイト完了メッセージを表示
                     */
                    showPlanDialog(realAffiliateAuthResult.getPlanName());
                }
                /*
                 * 読み込みwaitのプログレスバーを消す
                 */
                progressBarRealAffiliate.setVisibility(View.INVISIBLE);
                /*
                 * リストア情報削除
                 */
                mSimCardInfo = null;
            }
            /*
             * 非同期処理エラー発生処理
             */
            @Override
            public void onError(Exception e) {
                // Logged, then the progress bar is hidden and the no-network dialog, which offers a
                // retry, is shown.
                Log.e(TAG, "Error onError", e);
                progressBarRealAffiliate.setVisibility(View.INVISIBLE);
                // A synthetic ERR_NO_NETWORK result is built so that any exception from the loader
                // takes the same dialog and retry route as a network failure.
                RealAffiliateAuthResult noNetwork = new RealAffiliateAuthResult();
                noNetwork.setResultCode(RealAffiliateAuthResultCode.ERR_NO_NETWORK);
                showError(noNetwork);
            }
            /*
             * 消去
             */
            @Override
            public void onReset(HodaiAsyncTaskLoader<RealAffiliateAuthResult> asyncTaskLoader) {
                Log.d(TAG, "Start onReset");
            }
        });
        Log.d(TAG, "End authProc");
    }

    /**
     * エラーメッセージ表示
     *
     * @param realAffiliateAuthResult 正式アフィリエイト結果
     */
    private void showError(RealAffiliateAuthResult realAffiliateAuthResult){
        // Two kinds of dialog are used. No-network goes through showDlg with a positive button
        // label for the retry. Every other code goes through showSimpleCancelDlg.
        Log.d(TAG, "Start showError");
        Bundle args = new Bundle();
        String tag = "";
        // The keys "title", "message" and "positive" are read by HodaiDlgUtil. Here they hold
        // resource ids, not text.
        if(realAffiliateAuthResult.getResultCode().equals(RealAffiliateAuthResultCode.ERR_NO_NETWORK)){
            args.putInt("title", R.string.title_error_no_network_real_affiliate);
            args.putInt("message", R.string.message_error_no_network_real_affiliate);
            args.putInt("positive", R.string.button_error_no_network_real_affiliate);
            tag = REAL_AFFILIATE_ERROR_NO_NETWORK;
            HodaiDlgUtil.showDlg(this, args, tag);
        } else {
            // If no branch matches, tag stays "" and args stays empty, but the dialog is still
            // shown. The "" tag matches nothing in onDlgBtnClick.
            if(realAffiliateAuthResult.getResultCode().equals(RealAffiliateAuthResultCode.ERR_PHONE_PERMISSION)){
                args.putInt("title", R.string.title_error_permission_real_affiliate);
                args.putInt("message", R.string.message_error_permission_real_affiliate);
                tag = REAL_AFFILIATE_ERROR_PERMISSION;
            } else if (realAffiliateAuthResult.getResultCode().equals(RealAffiliateAuthResultCode.ERR_STARTED)){
                args.putInt("title", R.string.title_error_started_real_affiliate);
                args.putInt("message", R.string.message_error_started_real_affiliate);
                tag = REAL_AFFILIATE_ERROR_STARTED;
            } else if (realAffiliateAuthResult.getResultCode().equals(RealAffiliateAuthResultCode.ERR_SERIAL_CHECK)){
                args.putInt("title", R.string.title_error_serial_real_affiliate);
                args.putInt("message", R.string.message_error_serial_real_affiliate);
                tag = REAL_AFFILIATE_ERROR_SERIAL;
            } else if (realAffiliateAuthResult.getResultCode().equals(RealAffiliateAuthResultCode.ERR_SIMCARD_INFO)){
                args.putInt("title", R.string.title_error_simcard_info_real_affiliate);
                args.putInt("message", R.string.message_error_simcard_info_real_affiliate);
                tag = REAL_AFFILIATE_ERROR_SIMCARD_INFO;
            } else if (realAffiliateAuthResult.getResultCode().equals(RealAffiliateAuthResultCode.INFO_ALREADY_USED)){
                // The serial-registration outcomes share the registration title and the REGISTER
                // tag; only the message differs.
                args.putInt("title", R.string.serial_input_title_regist);
                args.putInt("message", R.string.serial_input_already_used);
                tag = REAL_AFFILIATE_ERROR_REGISTER;
            } else if (realAffiliateAuthResult.getResultCode().equals(RealAffiliateAuthResultCode.INFO_INVALID_SERIAL)){
                args.putInt("title", R.string.serial_input_title_regist);
                args.putInt("message", R.string.serial_input_invalid_serial);
                tag = REAL_AFFILIATE_ERROR_REGISTER;
            } else if (realAffiliateAuthResult.getResultCode().equals(RealAffiliateAuthResultCode.WARN_SIMCARD_PARAM)){
                args.putInt("title", R.string.serial_input_title_regist);
                args.putInt("message", R.string.serial_input_invalid_simcard_param);
                tag = REAL_AFFILIATE_ERROR_REGISTER;
            } else if (realAffiliateAuthResult.getResultCode().equals(RealAffiliateAuthResultCode.REGISTER_ERR_UNKNOWN)) {
                args.putInt("title", R.string.serial_input_title_regist);
                // The message is formatted with the result's error code and stored as a String
                // instead of a resource id.
                args.putString("message", getActivity().getString(R.string.serial_input_register_unknown,realAffiliateAuthResult.getErrorCode()));
                tag = REAL_AFFILIATE_ERROR_REGISTER;
            } else if (realAffiliateAuthResult.getResultCode().equals(RealAffiliateAuthResultCode.ACTIVATION_ERR_UNKNOWN)) {
                args.putInt("title", R.string.serial_input_title_activate);
                args.putString("message", getActivity().getString(R.string.serial_input_activate_unknown, realAffiliateAuthResult.getErrorCode()));
                tag = REAL_AFFILIATE_ERROR_ACTIVATION;
            }
            // A single call shows the dialog for every non-network branch above.
            HodaiDlgUtil.showSimpleCancelDlg(this, args, tag);
            Log.d(TAG, "End showError");
        }
    }

    /**
     * 正式アフィリエイト完了プラン名ダイアログ表示
     *
     * @param planName プラン名
     *
     */
    private void showPlanDialog(String planName){
        Log.d(TAG, "Start showPlanDialog");
        Bundle args = new Bundle();
        // The message is formatted with the plan name. Its OK button leads to the tutorial through
        // onDlgBtnClick.
        args.putInt("title", R.string.auth_finish_title);
        args.putString("message", getActivity().getString(R.string.auth_finish_message,planName));
        HodaiDlgUtil.showSimpleOkDlg(this, args, REAL_AFFILIATE_SUCCESS);
        Log.d(TAG, "End showPlanDialog");
    }

    /**
     * SIMカード情報保持
     *
     */
    private Map<String, String> getSimCardInfo(){
        // Builds a map with four fixed keys (iccid, tel, carrier_name, carrier_number) from
        // TelephonyManager.
        Map<String, String> simCardInfo = new HashMap<String, String>();
        TelephonyManager tm = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        //iccidの取得
        String iccid = tm.getSimSerialNumber();
        //telの取得
        String tel = tm.getLine1Number();
        //carrier_nameの取得
        String carrier_name = tm.getSimOperatorName();
        //carrier_numberの取得
        String carrier_number = tm.getSimOperator();
        // Each null value is replaced by "", so none of the four keys ever maps to null.
        if(iccid == null){
            iccid = "";
        }
        simCardInfo.put("iccid", iccid);
        if(tel == null){
            tel = "";
        }
        simCardInfo.put("tel", tel);
        if(carrier_name == null){
            carrier_name = "";
        }
        simCardInfo.put("carrier_name", carrier_name);
        if(carrier_number == null){
            carrier_number = "";
        }
        simCardInfo.put("carrier_number", carrier_number);
        return simCardInfo;
    }

    /*
     * ダイアログのボタンが押下されたときの処理
     */
    @Override
    public void onDlgBtnClick(String tag, Dialog dialog, int whichButton) {
        Log.d(TAG, "Start onDlgBtnClick");
        // Two separate if-chains test the tag; any one tag matches at most one branch across them.
        if(tag.equals(REAL_AFFILIATE_ERROR_NO_NETWORK)){
            // ダイアログの「再認証ボタン」を押下された際、正式アフィリエイトを再実施
            Log.d(TAG,"REAL_AFFILIATE_ERROR_NO_NETWORK");
            // On the SIM path the SIM info is read again and auth reruns with mExtSerial.
            // Otherwise the serial comes from the "affiliateserial" preference.
            if(mIsNeedPermission){
                // The retry repeats the whole permission path, reading the SIM information again
                // before authProc runs.
                RealAffiliateFragmentPermissionsDispatcher.getSimCardInfoNeedsPermissionWithCheck(RealAffiliateFragment.this);
            } else {
                // This preference may be missing, in which case authProc receives a null serial.
                String strAffiliateSerial = getActivity().getSharedPreferences("SHODAI", 0).getString("affiliateserial",null);
                authProc(strAffiliateSerial, mSimCardInfo);
            }
        } else if (tag.equals(REAL_AFFILIATE_ERROR_PERMISSION)){
            // ダイアログの「OK」を押下された際、当画面を終了
            Log.d(TAG, "REAL_AFFILIATE_ERROR_PERMISSION");
            getActivity().finish();
        } else if(tag.equals(REAL_AFFILIATE_ERROR_STARTED)){
            Log.d(TAG, "REAL_AFFILIATE_ERROR_STARTED");
            getActivity().finish();
        }
        // Success clears activities above the tutorial and finishes this one. Every other error
        // tag only finishes the activity.
        if (tag.equals(REAL_AFFILIATE_SUCCESS)){
            Log.d(TAG, "REAL_AFFILIATE_SUCCESS");
            // ダイアログの「OK」を押下された際、チュートリアル画面に遷移
            Intent intent = new Intent(getActivity(), TutorialActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP reuses an existing tutorial activity in the task and removes
            // the activities above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // 自身は終了
            getActivity().finish();
        } else if(tag.equals(REAL_AFFILIATE_ERROR_SERIAL)){
            Log.d(TAG, "REAL_AFFILIATE_ERROR_SERIAL");
            // ダイアログの「OK」を押下された際、当画面を終了
            getActivity().finish();
        } else if(tag.equals(REAL_AFFILIATE_ERROR_REGISTER)){
            Log.d(TAG, "REAL_AFFILIATE_ERROR_REGISTER");
            // ダイアログの「OK」を押下された際、当画面を終了
            getActivity().finish();
        } else if(tag.equals(REAL_AFFILIATE_ERROR_ACTIVATION)){
            Log.d(TAG, "REAL_AFFILIATE_ERROR_ACTIVATION");
            // ダイアログの「OK」を押下された際、当画面を終了
            getActivity().finish();
        } else if(tag.equals(REAL_AFFILIATE_ERROR_SIMCARD_INFO)){
            Log.d(TAG, "REAL_AFFILIATE_ERROR_SIMCARD_INFO");
            // ダイアログの「OK」を押下された際、当画面を終了
            getActivity().finish();
        }
        Log.d(TAG, "End onDlgBtnClick");
    }

    /**
     * Phone情報取得
     *
     */
    @NeedsPermission(Manifest.permission.READ_PHONE_STATE)
    protected void getSimCardInfoNeedsPermission() {
        /*
         * SIMカード情報取得
         */
        mSimCardInfo = SimCardInfoUtil.getSimCardInfo(getActivity());
        // The SIM information is stored in the field first, so onSaveInstanceState can flag it
        // while authentication is pending.
        authProc(mExtSerial, mSimCardInfo);
    }
    /**
     * Permissions用処理
     *
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Delegates to the dispatcher, which acts on requestCode and grantResults; the permissions
        // array is not passed on.
        RealAffiliateFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
    /**
     * 権限拒否
     *
     */
    @OnPermissionDenied(Manifest.permission.READ_PHONE_STATE)
    protected void deniedPermission(){
        // Authentication still runs when the permission is denied. The SIM information is null
        // here unless an earlier read left it set, and mIsNeedPermission stays true for the logic.
        authProc(mExtSerial, mSimCardInfo);
    }

}
