/*
 * A dialog fragment for new-user registration. It collects a mail address, the same address typed
 * again, and a password, and fills both mail fields with the device's account mail. It runs the
 * registration sequence on a background task. Lifecycle order matters: onCreateDialog configures
 * the window, onCreateView inflates the layout and wires the listeners, onActivityCreated sets the
 * width and creates mGaUtil, and onStart sends the screen view. On success it dismisses itself,
 * and on failure it maps the result code to an error dialog. Going back replaces it with
 * AppBillingUserRegistDlg.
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
import com.aldatix.houdai.logic.RegistNewUserSequenceLogic;
import com.aldatix.houdai.logic.RegistUserSequenceLogic;
import com.aldatix.houdai.util.AccountMailUtil;
import com.aldatix.houdai.util.GoogleAnalyticsUtil;
import com.aldatix.houdai.util.PasswordUtil;
import com.aldatix.houdai.util.TextLinkUtil;

/**
 * 新規ユーザ登録
 */
public class AppBillingUserNewRegistDlg extends AppBillingDlgBase
{
    /**
     * TAG名
     */
    private static final String TAG = AppBillingUserNewRegistDlg.class.getName();

    /**
     * 新規ユーザ登録シーケンスロジック
     */
    @Inject
    private RegistNewUserSequenceLogic registNewUserSequenceLogic;

    /**
     * 規約URL
     */
    @Inject
    @Named("hodaiRuleUrl")
    private String ruleUrl;

    /**
     * GoogleAnalyticsUtil
     */
    private GoogleAnalyticsUtil mGaUtil = null;

    /**
     * 本 Fragment のインスタンスを生成
     * 
     * @return AppBillingUserNewRegistDlg
     */
    public static AppBillingUserNewRegistDlg newInstance()
    {
        // Takes no argument Bundle, so the dialog has no per-instance input; everything it shows
        // comes from the layout, the device mail and the injected rule URL.
        final String METHOD = "newInstance";
        Log.d(TAG,  "Start " + METHOD);

        AppBillingUserNewRegistDlg dlg = new AppBillingUserNewRegistDlg();

        Log.d(TAG,  "End " + METHOD);
        return dlg;

    }

    /* (非 Javadoc)
     * @see android.support.v4.app.DialogFragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Only delegates to the base class; no state is prepared here, because mGaUtil is created
        // later in onActivityCreated.
        super.onCreate(savedInstanceState);

    }

    /* (非 Javadoc)
     * @see android.support.v4.app.DialogFragment#onCreateDialog(android.os.Bundle)
     */
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Window setup must happen on the Dialog returned by super before any content is attached,
        // which is why it runs here rather than in onCreateView.
        final String METHOD = "onCreateDialog";
        Log.d(TAG,  "Start " + METHOD);

        // The base class builds the Dialog, and this fragment only adjusts its window flags before
        // returning it.
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // ダイアログの各種設定を行う
        setupDialog(dialog);

        Log.d(TAG,  "End " + METHOD);

        return dialog;

    }

    /**
     * ダイアログの各種設定を行う
     * 
     * @param dialog Dialog
     * 
     */
    private void setupDialog(Dialog dialog)
    {
        // Called from onCreateDialog, before the fragment's view is put into the dialog, as
        // requestFeature requires.
        final String METHOD = "setUpDialog";
        Log.d(TAG,  "Start " + METHOD);

        // Tapping outside or a cancel request from the Dialog itself does not close it; leaving is
        // meant to go through the back button, which reopens the previous dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Window.requestFeature throws if called after content has been set, so this call cannot
        // be moved after the view is attached.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // With a transparent window background, only the inflated layout's own background is
        // visible around the form.
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));

        Log.d(TAG,  "End " + METHOD);

    }

    /* (非 Javadoc)
     * @see android.support.v4.app.DialogFragment#onCreateView(android.view.LayoutInflater, 
     *  android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState)
    {
        // The returned view becomes the dialog's content; the width is applied separately in
        // onActivityCreated.
        final String METHOD = "onCreateView";
        Log.d(TAG,  "Start " + METHOD);

        // 設定ダイアログのレイアウトを設定する
        View view = inflater.inflate(R.layout.dialog_billing_user_new_regist, null);

        // ViewにListenerを設定する
        setupView(view);

        Log.d(TAG,  "End " + METHOD);

        return view;
    }

    /**
     * 画面にリスナーを設定する。ダイアログ作成時、一回だけ実行する<br>
     * 
     * @param rootView View
     * 
     */
    private void setupView(View rootView)
    {
        // Runs once per view creation. The listeners read mGaUtil when clicked rather than now, so
        // they see the instance that onActivityCreated creates later.
        final String METHOD = "setupView";
        Log.d(TAG,  "Start " + METHOD);

        // 戻るボタン
        Button buttonBack = (Button) rootView.findViewById(R.id.button_billing_back);
        // Each button is wired only if the layout contains it, so a layout without the back button
        // still works.
        if (buttonBack != null)
        {

            buttonBack.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                   // GoogleAnalytics送信
                   if (mGaUtil != null) {
                       // mGaUtil is null until onActivityCreated has run, so the analytics call is
                       // skipped rather than failing for a click before that point.
                       mGaUtil.sendButtonEvent(getString(R.string.title_billing_ga_new_user_regist),
                               getString(R.string.button_billing_back));
                   }

                   // Same path as onCancel: show the registration dialog again, then close this
                   // one.
                   doBack();
                }
            });

        }

        // 新規ユーザ登録ボタン
        Button buttonRegist = (Button) rootView.findViewById(R.id.button_billing_new_user_regist);
        if (buttonRegist != null)
        {

            buttonRegist.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                   // GoogleAnalytics送信
                   if (mGaUtil != null) {
                       // The event label comes from the r3_regist string, and the category is the
                       // same screen title used for the screen view in onStart.
                       mGaUtil.sendButtonEvent(getString(R.string.title_billing_ga_new_user_regist),
                               getString(R.string.r3_regist));
                   }

                    // Validation happens in the background sequence, not here, so the button
                    // always starts a task, even with empty fields.
                    userNewRegist();
                }

            });

        }

        // パスワード表示チェックボックス選択時のイベントリスナを登録
        PasswordUtil.setPasswordVisibleMode(rootView, R.id.checkBox_show_password, R.id.editText_password);

        // メールアドレス補完
        complementMail(rootView);

        // 規約文をリンクに設定
        final String rule = getString(R.string.r3_rule);
        // rule is final so the anonymous listener can capture it. It is both the displayed link
        // text and the analytics label, so the two stay in step.
        TextLinkUtil textLinkUtil = new TextLinkUtil(getActivity());
        // The rule text in textView_rule opens ruleUrl in a browser, and the GA listener reports
        // the tap under this screen's title.
        textLinkUtil.setTextViewLinkWithOpenBrowser(rootView, R.id.textView_rule, rule, null, ruleUrl, new TextLinkUtil.GaEventListener(){

            @Override
            public void doLinkGaEvent() {

                // GoogleAnalytics送信
                if (mGaUtil != null) {
                    mGaUtil.sendButtonEvent(getString(R.string.title_billing_ga_new_user_regist),
                            rule);
                }
            }

        });

        Log.d(TAG,  "End " + METHOD);

    }

    /**
     * メールアドレス補完
     * 
     * @param rootView View
     * 
     */
    private void complementMail(View rootView)
    {
        // Puts the same address in the mail field and the confirmation field, so the match check
        // passes as long as the user leaves both unchanged.
        final String METHOD = "complementMail";
        Log.d(TAG,  "Start " + METHOD);

        // Reads the address from the device accounts through AccountMailUtil; the value is set on
        // both fields exactly as returned.
        String mail = AccountMailUtil.getTerminalMail(getActivity());

        EditText edMail = (EditText) rootView.findViewById(R.id.editText_mail);
        edMail.setText(mail);

        // メールアドレス再入力にも表示
        EditText edChMail = (EditText) rootView.findViewById(R.id.editText_mail_check);
        // If the user edits only one of the two fields, the sequence can return ERROR_MAIL, which
        // showError turns into the mismatch message.
        edChMail.setText(mail);

        Log.d(TAG,  "End " + METHOD);

    }

    /* (非 Javadoc)
     * @see android.support.v4.app.DialogFragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // Width and analytics are set here rather than in onCreateDialog because getDialog(), its
        // window and getActivity() are all available after super returns.
        final String METHOD = "onActivityCreated";
        Log.d(TAG,  "Start " + METHOD);

        // super must run first: it attaches the view to the dialog, and the width attributes below
        // are applied after that.
        super.onActivityCreated(savedInstanceState);

        // ダイアログの幅を画面の短辺の80%に設定する
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Uses the shorter screen side so the width is the same in both orientations. For example,
        // a 1080x1920 screen gives 1080 * 0.80 = 864 pixels, and the cast drops any fraction.
        int dialogWidth = (int)
                (((metrics.widthPixels > metrics.heightPixels) ? metrics.heightPixels : metrics.widthPixels)
                * (0.80));
        lp.width = dialogWidth;
        getDialog().getWindow().setAttributes(lp);

        // Creating this here makes analytics available for onStart and for every listener from now
        // on; before this point those calls are skipped.
        mGaUtil = new GoogleAnalyticsUtil(getActivity());

    }

    /* (非 Javadoc)
     * @see android.support.v4.app.Fragment#onStart()
     */
    @Override
    public void onStart()
    {
        // onStart runs after onActivityCreated in the fragment lifecycle, so mGaUtil is normally
        // set by now and the screen view is sent each time the dialog starts.
        final String METHOD = "onStart";
        Log.d(TAG,  "Start " + METHOD);

        super.onStart();

        // The null check still guards the case where onStart is reached without mGaUtil having
        // been created.
        if (mGaUtil != null) {
            mGaUtil.sendScreenView(getString(R.string.title_billing_ga_new_user_regist));
        }

    }

    /* (非 Javadoc)
     * @see android.support.v4.app.DialogFragment#onCancel(android.content.DialogInterface)
     */
    @Override
    public void onCancel(DialogInterface dialog)
    {
        // Any cancel that does reach the fragment is treated like the back button.
        final String METHOD = "onCancel";
        Log.d(TAG,  "Start " + METHOD);

        super.onCancel(dialog);

        // super.onCancel runs first, then the previous dialog is shown.
        doBack();

    }

    /**
     * 「もどる」ボタン押下・キーバック時処理
     * 
     */
    public void doBack()
    {
        // Public so that both the back button and onCancel share it. It opens a new
        // AppBillingUserRegistDlg, passing on this dialog's target fragment, so the chain keeps
        // the same target.
        final String METHOD = "doBack";
        Log.d(TAG,  "Start " + METHOD);

        // ユーザ登録ダイアログに戻る
        showNewDialog(getTargetFragment(), AppBillingUserRegistDlg.newInstance(), "appBillingUserRegistDlg");
        // The replacement dialog is requested before this one is dismissed, so the back step does
        // not leave a moment with no billing dialog.
        getDialog().dismiss();

        Log.d(TAG,  "End " + METHOD);

    }

    /**
     * 新規ユーザ登録
     * 
     */
    private void userNewRegist()
    {
        // Reads the three fields on the UI thread and copies them into final Strings, so the
        // background task gets fixed values and never touches views from another thread.
        final String METHOD = "userNewRegist";
        Log.d(TAG,  "Start " + METHOD);

        // 画面からメールアドレス文字列を取得
        EditText mailText = (EditText)getDialog().findViewById(R.id.editText_mail);
        // Fields are looked up through getDialog() rather than a stored root view; they exist
        // because onCreateView inflated the layout into this dialog.
        final String mail = mailText.getText().toString();

        // 画面からメールアドレス再入力用文字列を取得
        EditText mailCheckText = (EditText)getDialog().findViewById(R.id.editText_mail_check);
        final String mailCheck = mailCheckText.getText().toString();

        // 画面からパスワード文字列を取得
        EditText passwordText = (EditText)getDialog().findViewById(R.id.editText_password);
        final String password = passwordText.getText().toString();

        // ユーザ登録非同期タスクの実行
        AppBillingAsyncTask<RegistNewUserSequenceLogic.RegistNewUserSequenceResult> async =
                new AppBillingAsyncTask<RegistNewUserSequenceLogic.RegistNewUserSequenceResult>(this, getView(),
                        R.id.layout_billing_user_new_regist)
        {

            // Runs off the UI thread and only calls the injected sequence logic with the captured
            // mail, confirmation and password; all UI work is left to onFinish.
            protected RegistNewUserSequenceLogic.RegistNewUserSequenceResult doInBackground(Void... params)
            {
                final String METHOD = "doInBackground";
                Log.d(TAG,  "Start " + METHOD);

                // Both mail values are passed as typed, so the sequence itself decides whether
                // they match and reports ERROR_MAIL if not.
                RegistNewUserSequenceLogic.RegistNewUserSequenceResult result =
                        registNewUserSequenceLogic.doRegistNewUserSequence(mail, mailCheck, password, false);

                return result;

            }

            // Success needs both the OK code and no error from the inner registration step. For
            // example, OK with isRegistUserError() true still goes to showError, where no code
            // branch matches, so it reaches the last branch and the inner result's errors are
            // shown.
            protected void onFinish(RegistNewUserSequenceLogic.RegistNewUserSequenceResult result)
            {
                final String METHOD = "onFinish";
                Log.d(TAG,  "End " + METHOD);

                // 正常終了
                if (result.getResultCode().equals(RegistNewUserSequenceLogic.RegistNewUserSequenceResultCode.OK)
                        && result.isRegistUserError() == false)
                {

                    // setClickListener comes from the base class and is called with this dialog
                    // and the register button id just before the dismiss.
                    setClickListener(getDialog(), R.id.button_billing_new_user_regist);
                    getDialog().dismiss();

                }
                // エラー（アラート表示）
                else
                {
                    // Any result that is not a clean success goes to the overload taking
                    // RegistNewUserSequenceResult, chosen by the argument's type.
                    showError(result);
                }

            }

        };

        // Returns at once; the result is handled later in onFinish, so nothing after this line may
        // depend on registration having finished.
        async.execute();

        Log.d(TAG,  "End " + METHOD);

    }

    /**
     * エラー表示
     * 
     * @param result RegistNewUserSequenceResult
     * 
     */
    private void showError(RegistNewUserSequenceLogic.RegistNewUserSequenceResult result)
    {
        // Checks the result codes in order and opens one AppBillingErrorDlg with the matching
        // message. If no branch matches, nothing is shown and the form stays open.
        final String METHOD = "showError";
        Log.d(TAG,  "Start " + METHOD);

        // ネットワークに接続できなかった場合
        if (result.getResultCode().equals(RegistNewUserSequenceLogic.RegistNewUserSequenceResultCode.ERROR_NO_NETWORK))
        {
            // Every error dialog is opened with this fragment as its target and with the same
            // "appBillingErrorDlg" tag.
            showNewDialog(this, AppBillingErrorDlg.newInstance(false,
                    getResources().getString(R.string.billing_no_network)), "appBillingErrorDlg");

        }
        // 登録に必要なパラメータが取得できなかった場合
        else if (result.getResultCode().equals(RegistNewUserSequenceLogic.RegistNewUserSequenceResultCode.ERROR_PARAMETER))
        {
            showNewDialog(this, AppBillingErrorDlg.newInstance(false,
                    getResources().getString(R.string.user_new_empty)), "appBillingErrorDlg");

        }
        // メールアドレスが一致しない場合
        else if (result.getResultCode().equals(RegistNewUserSequenceLogic.RegistNewUserSequenceResultCode.ERROR_MAIL))
        {
            showNewDialog(this, AppBillingErrorDlg.newInstance(false,
                    getResources().getString(R.string.user_new_mail_disagreement)), "appBillingErrorDlg");

        }
        // メールアドレス不正の場合
        else if (result.getResultCode().equals(RegistNewUserSequenceLogic.RegistNewUserSequenceResultCode.ERROR_E012))
        {
            // E012 and E013 share the invalid-mail message, E014 and E015 share the
            // invalid-password message, and E019 and E020 share the mail-error message, so the
            // user cannot tell the codes in each pair apart.
            showNewDialog(this, AppBillingErrorDlg.newInstance(false,
                    getResources().getString(R.string.user_new_mail_injustice)), "appBillingErrorDlg");

        }
        // メールアドレス不正の場合
        else if (result.getResultCode().equals(RegistNewUserSequenceLogic.RegistNewUserSequenceResultCode.ERROR_E013))
        {
            showNewDialog(this, AppBillingErrorDlg.newInstance(false,
                    getResources().getString(R.string.user_new_mail_injustice)), "appBillingErrorDlg");

        }
        // パスワード不正の場合
        else if (result.getResultCode().equals(RegistNewUserSequenceLogic.RegistNewUserSequenceResultCode.ERROR_E014))
        {
            showNewDialog(this, AppBillingErrorDlg.newInstance(false,
                    getResources().getString(R.string.user_new_password_injustice)), "appBillingErrorDlg");

        }
        // パスワード不正の場合
        else if (result.getResultCode().equals(RegistNewUserSequenceLogic.RegistNewUserSequenceResultCode.ERROR_E015))
        {
            showNewDialog(this, AppBillingErrorDlg.newInstance(false,
                    getResources().getString(R.string.user_new_password_injustice)), "appBillingErrorDlg");

        }
        // メールアドレスエラーの場合
        else if (result.getResultCode().equals(RegistNewUserSequenceLogic.RegistNewUserSequenceResultCode.ERROR_E019))
        {
            showNewDialog(this, AppBillingErrorDlg.newInstance(false,
                    getResources().getString(R.string.user_new_mail_error)), "appBillingErrorDlg");

        }
        // メールアドレスエラーの場合
        else if (result.getResultCode().equals(RegistNewUserSequenceLogic.RegistNewUserSequenceResultCode.ERROR_E020))
        {
            showNewDialog(this, AppBillingErrorDlg.newInstance(false,
                    getResources().getString(R.string.user_new_mail_error)), "appBillingErrorDlg");

        }
        // ネットワークに接続できなかった場合
        else if (result.getResultCode().equals(RegistNewUserSequenceLogic.RegistNewUserSequenceResultCode.ERROR_NO_NETWORK))
        {
            showNewDialog(this, AppBillingErrorDlg.newInstance(false,
                    getResources().getString(R.string.billing_no_network)), "appBillingErrorDlg");

        }
        // 未知のエラーの場合
        else if (result.getResultCode().equals(RegistNewUserSequenceLogic.RegistNewUserSequenceResultCode.ERROR_UNKNOWN))
        {
            // The unknown-error message has the server's error code inserted as a format argument
            // through getString, so support can see which code occurred.
            showNewDialog(this, AppBillingErrorDlg.newInstance(false,
                    getResources().getString(R.string.user_new_unknown_error, result.getErrorCode())),
                    "appBillingErrorDlg");

        }
        // ユーザ登録エラーの場合
        else if (result.isRegistUserError())
        {
            // ユーザ登録（旧版）エラー表示
            showError(result.getRegistUserSequenceResult());

        }

        Log.d(TAG,  "End " + METHOD);

    }

    /**
     * ユーザ登録（旧版）エラー表示
     * 
     * @param result RegistUserSequenceResult
     * 
     */
    private void showError(RegistUserSequenceLogic.RegistUserSequenceResult result)
    {
        // Handles the inner registration result that a RegistNewUserSequenceResult can carry. It
        // uses its own message resources (user_regist_*), and like the outer overload it shows
        // nothing if no code matches.
        final String METHOD = "showError";
        Log.d(TAG,  "Start " + METHOD);

        // ネットワークに接続できなかった場合
        if (result.getResultCode().equals(RegistUserSequenceLogic.RegistUserSequenceResultCode.ERROR_NO_NETWORK))
        {
            showNewDialog(this, AppBillingErrorDlg.newInstance(false,
                    getResources().getString(R.string.billing_no_network)), "appBillingErrorDlg");

        }
        // 登録に必要なパラメータが取得できなかった場合
        else if (result.getResultCode().equals(RegistUserSequenceLogic.RegistUserSequenceResultCode.ERROR_PARAMETER))
        {
            showNewDialog(this, AppBillingErrorDlg.newInstance(false,
                    getResources().getString(R.string.user_regist_param_error)), "appBillingErrorDlg");

        }
        // 既に登録済みの場合
        else if (result.getResultCode().equals(RegistUserSequenceLogic.RegistUserSequenceResultCode.ERROR_ALREADY_REGIST))
        {
            showNewDialog(this, AppBillingErrorDlg.newInstance(false,
                    getResources().getString(R.string.user_regist_already_regist)), "appBillingErrorDlg");

        }
        // パスワードが正しくない場合
        else if (result.getResultCode().equals(RegistUserSequenceLogic.RegistUserSequenceResultCode.ERROR_WRONG_PASSWORD))
        {
            showNewDialog(this, AppBillingErrorDlg.newInstance(false,
                    getResources().getString(R.string.user_regist_wrong_password)), "appBillingErrorDlg");

        }
        // 無効ユーザの場合
        else if (result.getResultCode().equals(RegistUserSequenceLogic.RegistUserSequenceResultCode.ERROR_INVALID_USER))
        {
            showNewDialog(this, AppBillingErrorDlg.newInstance(false,
                    getResources().getString(R.string.user_regist_invalid_user)), "appBillingErrorDlg");

        }
        // ネットワークに接続できなかった場合
        else if (result.getResultCode().equals(RegistUserSequenceLogic.RegistUserSequenceResultCode.ERROR_NO_NETWORK))
        {
            showNewDialog(this, AppBillingErrorDlg.newInstance(false,
                    getResources().getString(R.string.billing_no_network)), "appBillingErrorDlg");

        }
        // 未知のエラーの場合
        else if (result.getResultCode().equals(RegistUserSequenceLogic.RegistUserSequenceResultCode.ERROR_UNKNOWN))
        {
            // As in the outer overload, the unknown case puts result.getErrorCode() into the
            // user_regist_unknown_error format string.
            showNewDialog(this, AppBillingErrorDlg.newInstance(false,
                    getResources().getString(R.string.user_regist_unknown_error, result.getErrorCode())),
                    "appBillingErrorDlg");

        }

        Log.d(TAG,  "End " + METHOD);

    }

}
