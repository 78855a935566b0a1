/*
 * Lets an existing user enter a mail address and password and checks the user's license in the
 * background. The check button calls checkLicense, which reads both fields and runs
 * ExistUserAuthSequenceLogic.doExistUserAuth on a loader through doAsyncProcess. onComplete opens
 * one of two inherited success dialogs or passes the result to showError. showError maps each
 * failure code to a title, a message and a dialog tag, and onDlgBtnClick receives those same tags
 * when a dialog button is pressed. onStart turns the terms and privacy policy phrases of an
 * explanation text into links that log an analytics event and open the matching URL.
 */
package com.aldatix.houdai.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.aldatix.houdai.R;
import com.aldatix.houdai.async.HodaiAsyncResult;
import com.aldatix.houdai.async.HodaiAsyncTaskLoader;
import com.aldatix.houdai.logic.ExistUserAuthSequenceLogic;
import com.aldatix.houdai.logic.ExistUserAuthSequenceLogic.ExistUserAuthSequenceResult;
import com.aldatix.houdai.logic.ExistUserAuthSequenceLogic.ExistUserAuthSequenceResultCode;
import com.aldatix.houdai.util.GoogleAnalyticsUtil;
import com.aldatix.houdai.util.HodaiDlgUtil;
import com.aldatix.houdai.util.HodaiUrlUtil;
import com.aldatix.houdai.util.PasswordUtil;
import com.aldatix.houdai.util.TextLinkUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Fragment:既存ユーザー認証画面：body
 */
public class ExistUserAuthFragment extends LicenseManageFragment {

    /** Log Tag */
    private static final String TAG = ExistUserAuthFragment.class.getName();
    
    /** ダイアログタグ：パラメータエラー */
    public static final String EXIST_USER_AUTH_PARAM = "exist_user_auth_param";

    /** ダイアログタグ：ログインエラー */
    public static final String EXIST_USER_AUTH_LOGIN_E003 = "exist_user_auth_login_e003";
    /**
     * E003 marks a wrong password and E004 a locked account. Each tag is both what showError
     * passes to the dialog and what onDlgBtnClick compares against, so all tag values must stay
     * distinct.
     */
    public static final String EXIST_USER_AUTH_LOGIN_E004 = "exist_user_auth_login_e004";
    /**
     * Used when the login check fails without a specific known code; its message embeds the
     * returned error code.
     */
    public static final String EXIST_USER_AUTH_LOGIN_UNKNOWN = "exist_user_auth_login_unknown";
    
    /** ダイアログタグ：シングルトン取得中の未定義エラー */
    public static final String EXIST_USER_AUTH_SINGLETON_UNKNOWN = "exist_user_auth_singleton_unknown";
    
    /** ダイアログタグ：HODAIユーザーではない */
    public static final String EXIST_USER_AUTH_NO_HODAI = "exist_user_auth_no_hodai";
    
    // 非同期処理ID
    private static final int ASYNC_ID_CHECK_LICENSE = 0;
    
    /**
     * Terms-of-use URL, opened by the "利用規約" link set up in onStart.
     */
    @Inject
    @Named("hodaiAgreementUrl")
    private String agreementUrl;

    /**
     * Privacy policy URL, opened by the "プライバシーポリシー" link set up in onStart.
     */
    @Inject
    @Named("hodaiPrivacyPolicyUrl")
    private String privacyPolicyUrl;
    
    /**
     * Does the authentication itself; this class calls it only from the loader's background method
     * in checkLicense.
     */
    @Inject
    private ExistUserAuthSequenceLogic existUserAuthSequenceLogic;

    
    
    
// ------------------------------------------------------------------------------------------------
// メソッド定義
// ------------------------------------------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater,
                            ViewGroup container,
                            Bundle savedInstanceState) {
        // The returned view is discarded, but the super chain reaches
        // HodaiAsyncFragment.onCreateView, which caches the LoaderManager that doAsyncProcess
        // needs. Without this call, the first check would use a null manager.
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView =
                inflater.inflate(R.layout.fragment_exist_user_auth, container, false);

        //ライセンス確認ボタン押下処理
        final Button btnChkLic = (Button) rootView.findViewById(R.id.button_check);
        // A click passes the pressed button on to checkLicense.
        btnChkLic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkLicense(v);
            }
        });
        
        // パスワード表示設定
        PasswordUtil.setPasswordVisibleMode(rootView, R.id.checkBox_show_password, R.id.editText_password);

        return rootView;
    }
    
    /*
     *  onStart
     */
    @Override
    public void onStart() {
        Log.d(TAG, "onStart");

        // onStart always runs after onCreateView, so getView below is already set. The link
        // listeners are rebuilt on every start.
        super.onStart();
        
        // 画面の利用規約リンクのメッセージ編集
        Map<String, TextLinkUtil.LinkClickListener> clickables =
                new HashMap<String, TextLinkUtil.LinkClickListener>();
        // Each key is a phrase expected in the explanation string, mapped to the listener that
        // runs when that phrase is tapped.
        clickables.put("利用規約", new TextLinkUtil.LinkClickListener() {
            @Override
            public void onLinkClick() {
                // クリックイベントの送信
                GoogleAnalyticsUtil ga = new GoogleAnalyticsUtil(getActivity());
                // The analytics event is sent first, and then the browser is opened for the URL,
                // both through the current activity.
                ga.sendButtonEvent(getString(R.string.title_activity_exist_user_auth),
                                   getString(R.string.button_link));
                
                // ボタン押下時の処理
                HodaiUrlUtil urlUtil = new HodaiUrlUtil(getActivity());
                urlUtil.getLicenseUrlAndOpenBrowser(getActivity(), agreementUrl);
            }
        });
        
        clickables.put("プライバシーポリシー", new TextLinkUtil.LinkClickListener() {
            @Override
            public void onLinkClick() {
                // クリックイベントの送信
                GoogleAnalyticsUtil ga = new GoogleAnalyticsUtil(getActivity());
                ga.sendButtonEvent(getString(R.string.title_activity_exist_user_auth),
                                   getString(R.string.button_link_privacy_policy));
                
                // ボタン押下時の処理
                HodaiUrlUtil urlUtil = new HodaiUrlUtil(getActivity());
                urlUtil.getLicenseUrlAndOpenBrowser(getActivity(), privacyPolicyUrl);
            }
        });
        
        // テキストリンクの設定
        String explanation = getString(R.string.r2_explanation_privacy_policy_link);
        TextLinkUtil textLinkUtil = new TextLinkUtil(getActivity());
        // Applies the explanation resource text and its two clickable phrases to
        // textView_explanation_privacy_policy_link.
        textLinkUtil.setTextViewLink(getView(),
                                      R.id.textView_explanation_privacy_policy_link, explanation, clickables);
    }
    
    
    /**
     * 既存ユーザー認証確認ボタン押下処理
     * 
     * @param view ボタンをクリックしたView
     */
    public void checkLicense(View view){
        
        // No input checks are made here; whatever is typed, including empty text, goes unchanged
        // to doExistUserAuth.
        Log.d(TAG, "Start checkLicense");
        
        // クリックイベントの送信
        GoogleAnalyticsUtil ga = new GoogleAnalyticsUtil(getActivity());
        ga.sendButtonEvent(getString(R.string.title_activity_exist_user_auth),
                           getString(R.string.r2_check_license));
        
        // 入力されたメールアドレスの取得
        EditText mailText = (EditText) getView().findViewById(R.id.editText_mail);
        // Declared final because the anonymous loader below captures it and reads it on its
        // background thread.
        final String mail = mailText.getText().toString();
        
        // 入力されたパスワードの取得
        EditText passwordText = (EditText) getView().findViewById(R.id.editText_password);
        final String password = passwordText.getText().toString();
        

        // 既存ユーザー認証（非同期通信）
        doAsyncProcess(ASYNC_ID_CHECK_LICENSE,
                new HodaiAsyncLoaderCallbacksEx<ExistUserAuthSequenceResult>() {

            // These callbacks use the no-argument constructor, so they are not one-shot and the
            // loader stays registered under ASYNC_ID_CHECK_LICENSE. A second press therefore
            // restarts that loader with the newly typed values.
            @Override
            public HodaiAsyncTaskLoader<ExistUserAuthSequenceResult> getAsyncTaskLoader() {

                // The loader is built on the application context, not on the activity.
                return new HodaiAsyncTaskLoader<ExistUserAuthSequenceLogic.ExistUserAuthSequenceResult>(
                        getActivity().getApplicationContext()) {

                    @Override
                    public HodaiAsyncResult<ExistUserAuthSequenceResult> hodaiLoadInBackground() {
                        Log.d(TAG, "Start loadInBackground");

                        HodaiAsyncResult<ExistUserAuthSequenceResult> result =
                                new HodaiAsyncResult<ExistUserAuthSequenceResult>();

                        // The blocking call runs here on the loader thread; its result is wrapped
                        // in HodaiAsyncResult, and onComplete below takes the same
                        // ExistUserAuthSequenceResult type.
                        result.setResult(existUserAuthSequenceLogic.doExistUserAuth(mail,password));
                        
                        return result;
                    }
                    
                };
            }


            @Override
            public void onComplete(ExistUserAuthSequenceResult data) {
                // Only ExistUserAuthSequenceResultCode.OK counts as success, and any other code
                // goes to showError. On success, a null expiry date shows the expired dialog,
                // while a set date shows the plan dialog with the plan name. data is used without
                // a null check, so doExistUserAuth has to return a result object.
                Log.d(TAG, "Start onComplete");
                
                //正常終了処理
                if(data.getResultCode().equals(ExistUserAuthSequenceResultCode.OK)) {
                    //認証成功後の確認ダイアログ表示処理（有効期限の有無で分岐）
                    if(data.getExpiredt() == null) {
                        //有効期限がない場合
                        showExpiredDialog();
                    } else {
                        //有効期限がある場合
                        showPlanDialog(data.getPlanName());
                    }
                }

                //異常終了処理
                else {
                    //認証チェック失敗後のエラーダイアログ表示処理
                    showError(data);
                }
            }


            @Override
            public void onReset(HodaiAsyncTaskLoader<ExistUserAuthSequenceResult> loader) {
                // The loader holds nothing of this fragment's that needs releasing on reset.
                Log.d(TAG, "Start onReset");
                // 特に何もしない
            }

            // An exception is only logged here, and no dialog is shown to the user.
            @Override
            public void onError(Exception e) {
                // エラーログ
                Log.e(TAG, "Error onError", e);
            }
        });
        
        Log.d(TAG, "End checkLicense");

    }

    /**
     * エラーダイアログ表示処理
     * 
     */
    private void showError(ExistUserAuthSequenceResult result) {
        // The title is always stored as a resource id: login-check codes use
        // exist_user_login_title and the other codes use exist_user_auth_title. Messages are ids
        // too, except for the two unknown cases, which store text already formatted with
        // result.getErrorCode().
        Log.d(TAG, "Start showError");
        
        Bundle args = new Bundle();
                
        // A code matching none of the branches leaves args without a title or message and keeps
        // this initial tag, and the dialog below is still shown.
        String tag = "";
        
        if(result.getResultCode().equals(ExistUserAuthSequenceResultCode.ERROR_PARAMETER)) {
            //パラメータエラーの場合
            
            args.putInt("title", R.string.exist_user_login_title);
            
            args.putInt("message", R.string.exist_user_empty);
            
            tag = EXIST_USER_AUTH_PARAM;
            
        } else if(result.getResultCode().equals(ExistUserAuthSequenceResultCode.LOGIN_CHECK_E003)) {
            //パスワードエラーの場合
            
            args.putInt("title", R.string.exist_user_login_title);
            
            args.putInt("message", R.string.exist_user_wrong);
            
            tag = EXIST_USER_AUTH_LOGIN_E003;
            
        } else if(result.getResultCode().equals(ExistUserAuthSequenceResultCode.LOGIN_CHECK_E004)) {
            //アカウントロックの場合
            
            args.putInt("title", R.string.exist_user_login_title);
            
            args.putInt("message", R.string.exist_user_lock);
            
            tag = EXIST_USER_AUTH_LOGIN_E004;
            
        } else if(result.getResultCode().equals(ExistUserAuthSequenceResultCode.LOGIN_CHECK_UNKNOWN)) {
            //ログインチェック中の未定義エラーの場合
            
            args.putInt("title", R.string.exist_user_login_title);
            
            // getString with a format argument fills the error code into the resource text before
            // it is stored; for example, an error code of 500 appears in place of the resource's
            // placeholder.
            args.putString("message", getActivity().getString(R.string.exist_user_login_unknown, result.getErrorCode()));
            
            tag = EXIST_USER_AUTH_LOGIN_UNKNOWN;
         
        } else if(result.getResultCode().equals(ExistUserAuthSequenceResultCode.ERROR_SINGLETON_UNKNOWN)) {
            //シングルトン取得中の未定義エラーの場合
            
            args.putInt("title", R.string.exist_user_auth_title);

            args.putString("message", getActivity().getString(R.string.exist_user_auth_unknown, result.getErrorCode()));
            
            tag = EXIST_USER_AUTH_SINGLETON_UNKNOWN;
            
        } else if(result.getResultCode().equals(ExistUserAuthSequenceResultCode.ERROR_NO_HODAI_USER)) {
            //HODAIユーザーではない場合

            args.putInt("title", R.string.exist_user_auth_title);
            
            args.putInt("message", R.string.exist_user_not_hodai);
            
            tag = EXIST_USER_AUTH_NO_HODAI;
            
        }
        
        // This fragment is passed as the dialog's owner; onDlgBtnClick below handles the tags set
        // above.
        HodaiDlgUtil.showSimpleCancelDlg(this, args, tag);

        Log.d(TAG, "End showError");
    }


    /**
     * ダイアログボタン押下処理
     * 
     * @param tag ダイアログタグ
     * @param dialog ダイアログオブジェクト
     * @param which ボタン種別
     */
    @Override
    public void onDlgBtnClick(String tag, Dialog dialog, int which) {
        // super runs first for any tags the parent class handles; every tag from showError then
        // only logs which error was closed, and the user stays on this screen.
        super.onDlgBtnClick(tag, dialog, which);

        // tag.equals dereferences tag, and showError never passes null because its tag starts as a
        // non-null string.
        if(tag.equals(EXIST_USER_AUTH_PARAM)) {
            //パラメータエラーの場合
            
            Log.d(TAG, "Click parameter error");
            
        } else if(tag.equals(EXIST_USER_AUTH_LOGIN_E003)) {
            //パスワードエラーの場合
            
            Log.d(TAG, "Click password error");
            
        } else if(tag.equals(EXIST_USER_AUTH_LOGIN_E004)) {
            //アカウントロックの場合
            
            Log.d(TAG, "Click account lock error");
            
        } else if(tag.equals(EXIST_USER_AUTH_LOGIN_UNKNOWN)) {
            //ログインチェック中の未定義エラーの場合
            
            Log.d(TAG, "Click login check unknown error");
         
        } else if(tag.equals(EXIST_USER_AUTH_SINGLETON_UNKNOWN)) {
            //シングルトン取得中の未定義エラーの場合
            
            Log.d(TAG, "Click singleton unknown error");
            
        }  else if(tag.equals(EXIST_USER_AUTH_NO_HODAI)) {
            //HODAIユーザーではない場合
            
            Log.d(TAG, "Click no hodai user error");
            
        }
        
    }

}
