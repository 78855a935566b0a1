/*
 * Dialog fragment where an existing user enters a mail address and password, runs
 * RegistUserSequenceLogic in the background, then closes on success or opens an AppBillingErrorDlg
 * on failure. The lifecycle sets it up in stages: onCreateDialog configures the window,
 * onCreateView inflates the layout and wires the buttons and links, onActivityCreated sizes the
 * window and creates the analytics helper, and onStart reports the screen view. mGaUtil stays null
 * until onActivityCreated, so every analytics call is guarded by a null check. The cancel button
 * and onCancel both end in doCancel, and the new-user link hands over to
 * AppBillingUserNewRegistDlg.
 */
package com.aldatix.houdai.billingdialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.aldatix.houdai.R;
import com.aldatix.houdai.logic.RegistUserSequenceLogic;
import com.aldatix.houdai.util.GoogleAnalyticsUtil;
import com.aldatix.houdai.util.PasswordUtil;
import com.aldatix.houdai.util.TextLinkUtil;

/**
 * 既存ユーザ認証ダイアログ制御
 */
public class AppBillingUserRegistDlg extends AppBillingDlgBase {
    /**
     * TAG
     */
    private static final String TAG = AppBillingUserRegistDlg.class.getName();

    /**
     * RegistUserSequenceLogic
     */
    @Inject
    private RegistUserSequenceLogic registUserSequenceLogic;

    /**
     * パスワードURL
     */
    @Inject
    @Named("hodaiPasswordUrl")
    private String passwordUrl;

    /**
     * アナリティクスユーティリティ
     */
    private GoogleAnalyticsUtil mGaUtil = null;

    /**
     * AppBillingUserRegistDlgを生成する。
     * 
     * @return AppBillingUserRegistDlg
     */
    public static AppBillingUserRegistDlg newInstance() {
        Log.d(TAG, "Start newInstance");

        // No arguments Bundle is attached; the dialog gets what it needs from injected fields and
        // its layout.
        AppBillingUserRegistDlg dialog = new AppBillingUserRegistDlg();

        Log.d(TAG, "End newInstance");
        return dialog;
    }

    /**
     * {@inheritDoc}.<br>
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * {@inheritDoc}.<br>
     */
    @Override
    @NonNull
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        Log.d(TAG, "Start onCreateDialog");

        // The base class builds the Dialog; window settings are applied here, before any content
        // view is attached.
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        setupDialog(dialog);

        Log.d(TAG, "End onCreateDialog");

        return dialog;
    }

    /**
     * ダイアログの初期設定。
     * 
     * @param dialog
     *            Dialog
     */
    private void setupDialog(final Dialog dialog) {
        Log.d(TAG, "Start setUpDialog");

        // ダイアログの設定
        dialog.setCancelable(false); // 戻るキー禁止
        // The flags are set directly on the Dialog, so they take effect for the Dialog object
        // created in this call.
        dialog.setCanceledOnTouchOutside(false); // 範囲外クリック禁止
        // Android requires requestFeature before the window receives content, and calling it later
        // throws; that is why this runs from onCreateDialog and not from onCreateView or
        // onActivityCreated.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE); // タイトルなし
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A transparent window background lets the inflated layout supply the whole visible
        // background.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 背景色を透過

        Log.d(TAG, "End setUpDialog");
    }

    /**
     * {@inheritDoc}.<br>
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
            @Nullable final Bundle savedInstanceState) {
        Log.d(TAG, "Start onCreateView");

        // Inflated with a null parent, so the root view's own layout params are dropped; the
        // window width is set separately in onActivityCreated.
        View rootView = inflater.inflate(R.layout.dialog_billing_user_regist, null);

        setupView(rootView);

        Log.d(TAG, "End onCreateView");

        return rootView;
    }

    /**
     * View の初期設定を行う。
     * 
     * @param rootView
     *            R.layout.dialog_billing_user_regist に対する root View
     */
    private void setupView(final View rootView) {
        Log.d(TAG, "Start setupView");

        // キャンセルボタン
        Button cancelButton = (Button) rootView.findViewById(R.id.button_billing_cancel);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click can only come after the view exists, but mGaUtil is created later
                    // in onActivityCreated, so it is still checked for null.
                    if (mGaUtil != null) {
                        // GA用にボタンクリックを送信
                        mGaUtil.sendButtonEvent(
                                getString(R.string.title_billing_ga_user_regist),
                                getString(R.string.button_billing_cancel));
                    }

                    // Runs after the analytics event, so the event is sent even if doCancel closes
                    // the dialog.
                    doCancel();
                }
            });
        }

        // 有料会員登録
        Button registButton = (Button) rootView.findViewById(R.id.button_billing_user_regist);
        if (registButton != null) {
            registButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mGaUtil != null) {
                        // GA用にボタンクリックを送信
                        mGaUtil.sendButtonEvent(
                                getString(R.string.title_billing_ga_user_regist),
                                getString(R.string.button_billing_regist));
                    }

                    // The mail and password are read from the dialog at click time inside
                    // userRegist, not captured when the view is built.
                    userRegist();
                }
            });
        }

        // パスワード表示・非表示
        PasswordUtil.setPasswordVisibleMode(rootView, R.id.checkBox_show_password, R.id.editText_password);

        // 新規登録リンク
        setupNewUserRegistLink(rootView);

        // パスワードリマインダ
        TextLinkUtil textLinkUtil = new TextLinkUtil(getActivity());
        // Final because the same text is used both as the link label and, inside the listener
        // below, as the analytics event label.
        final String reminder = getString(R.string.billing_password_reminder); // リマインダ
        // The link opens passwordUrl, which is injected from the binding named "hodaiPasswordUrl";
        // the fourth argument is null here, whereas setupNewUserRegistLink passes a text value in
        // that position.
        textLinkUtil.setTextViewLinkWithOpenBrowser(
                rootView,
                R.id.textView_password_link,
                reminder,
                null,
                passwordUrl,
                new TextLinkUtil.GaEventListener() {
                    @Override
                    public void doLinkGaEvent() {
                        if (mGaUtil != null) {
                            // GA用にボタンクリックを送信
                            mGaUtil.sendButtonEvent(
                                    getString(R.string.title_billing_ga_user_regist),
                                    reminder);
                        }
                    }
                });

        Log.d(TAG, "End setupView");
    }

    /**
     * {@inheritDoc}.<br>
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        Log.d(TAG, "Start onActivityCreated");

        super.onActivityCreated(savedInstanceState);

        // サイズ設定
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        // The width is 80% of the shorter screen side, so it stays the same in portrait and
        // landscape. Example: 1080x1920 or 1920x1080 gives 1080 * 0.8 = 864 px. The height is left
        // as the layout params already hold it.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // 80%表示のを作るための調整
        int dlgWidth = metrics.widthPixels > metrics.heightPixels ? metrics.heightPixels
                : metrics.widthPixels;
        lp.width = (int) (dlgWidth * 0.8);
        // This must follow super.onActivityCreated, because getDialog() and its window are used
        // here; the analytics helper is created just after, which is why it is null in earlier
        // callbacks.
        getDialog().getWindow().setAttributes(lp);

        // アナリティクスユーティリティに現在のアクティビティを設定
        mGaUtil = new GoogleAnalyticsUtil(getActivity());
    }

    /**
     * {@inheritDoc}.<br>
     */
    @Override
    public void onStart() {
        Log.d(TAG, "Start onStart");

        super.onStart();

        // onStart normally follows onActivityCreated, so mGaUtil is usually set by now; the check
        // keeps a missing helper from throwing.
        if (mGaUtil != null) {
            // GA用に画面表示サービスを送る
            mGaUtil.sendScreenView(getString(R.string.title_billing_ga_user_regist));
        }
    }

    /**
     * {@inheritDoc}.<br>
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        Log.d(TAG, "Start onCancel");

        super.onCancel(dialog);

        // Back-key or programmatic cancellation takes the same path as the cancel button, but
        // sends no analytics event.
        doCancel(); // キャンセルボタン押下時の処理と合わせる
    }

    /**
     * 既存ユーザ認証。
     */
    private void userRegist() {
        Log.d(TAG, "Start userRegist");

        // メールアドレスの取得
        EditText editText1 = (EditText) getDialog().findViewById(R.id.editText_mail);
        // No local validation is done; empty text is passed on unchanged to the registration
        // sequence.
        final String mail = editText1.getText().toString();
        // パスワードの取得
        EditText editText2 = (EditText) getDialog().findViewById(R.id.editText_password);
        final String password = editText2.getText().toString();

        // 非同期処理の実行
        AppBillingAsyncTask<RegistUserSequenceLogic.RegistUserSequenceResult> asyncTask = new AppBillingAsyncTask<RegistUserSequenceLogic.RegistUserSequenceResult>(this, getView(), R.id.layout_billing_user_regist) {
            @Override
            protected RegistUserSequenceLogic.RegistUserSequenceResult doInBackground(Void... params) {
                Log.d(TAG, "Start doInBackground");

                // Runs off the main thread with the mail and password captured as finals; the
                // third argument is always false from this dialog.
                return registUserSequenceLogic.doRegistUserSequence(
                        mail,
                        password,
                        false);
            }

            @Override
            protected void onFinish(RegistUserSequenceLogic.RegistUserSequenceResult result) {
                Log.d(TAG, "Start onFinish");

                // Only OK closes the dialog, after setClickListener is applied to the registration
                // button; every other result code goes to showError and the dialog stays open for
                // another try.
                if (result.getResultCode()
                        .equals(RegistUserSequenceLogic.RegistUserSequenceResultCode.OK)) {
                    // 「OK」の場合

                    // [有料会員登録]ボタングレーアウト化
                    setClickListener(getDialog(), R.id.button_billing_user_regist);
                    // ダイアログを閉じる
                    getDialog().dismiss();
                } else {
                    // 「エラー」の場合
                    showError(result);
                }
            }
        };

        // 非同期処理を実行
        asyncTask.execute();

        Log.d(TAG, "End userRegist");
    }

    /**
     * 既存ユーザ認証のエラー処理。
     * 
     * @param result
     *            RegistUserSequenceResult
     */
    private void showError(RegistUserSequenceLogic.RegistUserSequenceResult result) {
        // Maps each known error code to its own string resource and shows it in a new
        // AppBillingErrorDlg, built with false and added under BILLING_ERROR_DLG_TAG. Only
        // ERROR_UNKNOWN formats result.getErrorCode() into its message. A code matching none of
        // the branches shows nothing.
        Log.d(TAG, "Start showError");

        // エラー内容別のメッセージ表示
        if (result.getResultCode().equals(
                RegistUserSequenceLogic.RegistUserSequenceResultCode.ERROR_PARAMETER)) {
            // 既存ユーザ認証デベロッパーエラー
            showNewDialog(
                    this,
                    AppBillingErrorDlg.newInstance(
                            false,
                            // メッセージ設定
                            getResources().getString(R.string.user_regist_param_error)),
                    BillingKey.BILLING_ERROR_DLG_TAG);
        } else if (result.getResultCode().equals(
                RegistUserSequenceLogic.RegistUserSequenceResultCode.ERROR_ALREADY_REGIST)) {
            // 既に有料会員登録済みエラー
            // エラーメッセージ表示
            showNewDialog(
                    this,
                    AppBillingErrorDlg.newInstance(
                            false,
                            // メッセージ設定
                            getResources().getString(R.string.user_regist_already_regist)),
                    BillingKey.BILLING_ERROR_DLG_TAG);
        } else if (result.getResultCode().equals(
                RegistUserSequenceLogic.RegistUserSequenceResultCode.ERROR_WRONG_PASSWORD)) {
            // パスワードが違うエラー
            // エラーメッセージ表示
            showNewDialog(
                    this,
                    AppBillingErrorDlg.newInstance(
                            false,
                            // メッセージ設定
                            getResources().getString(R.string.user_regist_wrong_password)),
                    BillingKey.BILLING_ERROR_DLG_TAG);
        } else if (result.getResultCode().equals(
                RegistUserSequenceLogic.RegistUserSequenceResultCode.ERROR_INVALID_USER)) {
            // 無効ユーザエラー
            // エラーメッセージ表示
            showNewDialog(
                    this,
                    AppBillingErrorDlg.newInstance(
                            false,
                            // メッセージ設定
                            getResources().getString(R.string.user_regist_invalid_user)),
                    BillingKey.BILLING_ERROR_DLG_TAG);
        } else if (result.getResultCode().equals(
                RegistUserSequenceLogic.RegistUserSequenceResultCode.ERROR_NO_NETWORK)) {
            // ネットワーク非接続エラー
            // エラーメッセージ表示（共通）
            showNewDialog(
                    this,
                    AppBillingErrorDlg.newInstance(
                            false,
                            // メッセージ設定
                            getResources().getString(R.string.billing_no_network)),
                    BillingKey.BILLING_ERROR_DLG_TAG);
        } else if (result.getResultCode().equals(
                RegistUserSequenceLogic.RegistUserSequenceResultCode.ERROR_UNKNOWN)) {
            // 原因不明のエラー
            // エラーメッセージ表示ダイアログ表示
            showNewDialog(
                    this,
                    AppBillingErrorDlg
                            .newInstance(
                                    false,
                                    // メッセージ設定
                                    getResources().getString(R.string.user_regist_unknown_error, result.getErrorCode())),
                    BillingKey.BILLING_ERROR_DLG_TAG);
        }

        // No branch dismisses this dialog, so the mail and password fields keep their contents
        // behind the error dialog.
        Log.d(TAG, "End showError");
    }

    /**
     * 新規登録リンク。
     * 
     * @param rootView
     *            R.layout.dialog_billing_user_regist に対する root View
     */
    private void setupNewUserRegistLink(View rootView) {
        Log.d(TAG, "Start setupNewUserRegistLink");

        // 新規登録リンク
        final String newUserRegistText = getString(R.string.text_billing_new_user_link);

        // リンク設定
        TextLinkUtil textLinkUtil = new TextLinkUtil(getActivity());
        // The fourth argument is the literal "こちら", passed along with the full link text; the
        // click behaviour comes from the listener rather than from a URL.
        textLinkUtil.setTextViewLink(
                rootView,
                R.id.textView_billing_new_user_link,
                newUserRegistText,
                "こちら",
                new TextLinkUtil.LinkClickListener() {
                    // The new-registration dialog is given this dialog's target fragment rather
                    // than this dialog, so it reports to the same target. This dialog is dismissed
                    // afterwards, once the new dialog has been requested.
                    @Override
                    public void onLinkClick() {
                        // 新規登録ダイアログの表示
                        showNewDialog(
                                getTargetFragment(),
                                AppBillingUserNewRegistDlg.newInstance(),
                                BillingKey.BILLING_USER_NEW_REGIST_DLG_TAG);

                        // 現在のダイアログは閉じる
                        getDialog().dismiss();
                    }
                });

        Log.d(TAG, "End setupNewUserRegistLink");
    }
}
