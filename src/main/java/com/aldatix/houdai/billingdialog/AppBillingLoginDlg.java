/*
 * Presents a login dialog built from a layout, with a transparent background and a full-screen
 * window. It pre-fills the stored mail address and sends analytics for its screen and buttons.
 * Tapping login starts a background task that reads the "snid" preference and the typed password
 * and calls the injected login logic. On success the UI side stores the password through
 * SecureManager, calls the inherited setClickListener with the login button id and dismisses;
 * failures open an error or unknown-error dialog that keeps the activity alive. Lifecycle order
 * matters: onCreateDialog configures the window, onCreateView inflates the layout and wires the
 * buttons, and onActivityCreated sizes the window, fills the mail field and creates the analytics
 * helper.
 */
package com.aldatix.houdai.billingdialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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
import android.widget.TextView;

import com.google.inject.Inject;
import com.aldatix.houdai.R;
import com.aldatix.houdai.logic.AppBillingLoginLogic;
import com.aldatix.houdai.logic.AppBillingLoginLogic.LoginDlgResult;
import com.aldatix.houdai.logic.AppBillingLoginLogic.LoginDlgResultModel;
import com.aldatix.houdai.util.GoogleAnalyticsUtil;
import com.aldatix.houdai.util.SecureManager;

/**
 * ログインダイアログ画面
 */
public class AppBillingLoginDlg extends AppBillingDlgBase {

    private static final String TAG = AppBillingLoginDlg.class.getName();

    /** ログインLogic */
    @Inject
    private AppBillingLoginLogic appBillingLoginLogic;

    /**
     * Stays null until onActivityCreated. The null checks in the click handlers and in onStart
     * skip analytics if they run before that.
     */
    private GoogleAnalyticsUtil mGaUtil = null;

    /**
     * newInstance
     *
     * @return ログインダイアログクラスのインスタンス
     */
    public static AppBillingLoginDlg newInstance() {
        Log.d(TAG, "Start newInstance");

        // No arguments are set, because everything this dialog needs comes from preferences and
        // its own views.
        AppBillingLoginDlg dlg = new AppBillingLoginDlg();
        Log.d(TAG, "End newInstance");
        return dlg;
    }

    /**
     * onCreate
     *
     * @param savedInstanceState 保存インスタンス
     *
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * onCreateDialog:ダイアログ生成
     *
     * @param savedInstanceState 保存インスタンス
     * @return ダイアログ
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.d(TAG, "Start onCreateDialog");

        // The base call builds a plain Dialog. The inflated view is attached to it later, which is
        // why setupDialog can still request window features.
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Dialogの設定
        setupDialog(dialog);

        return dialog;
    }

    /**
     * Dialog設定
     *
     * @param dialog Dialog
     */
    private void setupDialog(Dialog dialog) {
        // Called from onCreateDialog, before the dialog has content, because Window.requestFeature
        // throws once content has been set.
        Log.d(TAG, "Start setUpDialog");

        // キャンセル処理
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // タイトルを消す
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // FLAG_FULLSCREEN hides the status bar while the dialog window is shown.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Dialogの背景を透明にする
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Log.d(TAG, "End setUpDialog");
    }

    /**
     * onCreateView
     *
     * @param inflater インフレーター
     * @param container コンテナ
     * @param savedInstanceState 保存インスタンス
     * @return ログインダイアログ画面部品
     *
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "Start onCreateView");

        // Inflated with no parent, so the root's XML layout params are not applied;
        // onActivityCreated sets the width explicitly.
        View view = inflater.inflate(R.layout.dialog_billing_login, null);

        // 画面部品の設定
        setupView(view);

        Log.d(TAG, "End onCreateView");
        return view;
    }

    /**
     * 画面部品の設定
     *
     * @param rootView 画面部品
     */
    private void setupView(View rootView) {
        Log.d(TAG, "Start setupViewEvent");

        // キャンセルボタン
        Button buttonCancel = (Button) rootView.findViewById(R.id.button_billing_cancel);
        // Each button is wired only if the layout contains it, so a layout without one does not
        // crash.
        if (buttonCancel != null) {
            buttonCancel.setOnClickListener(new View.OnClickListener() {

                /**
                 * onClick:キャンセルボタン処理
                 *
                 * @param view 部品
                 */
                @Override
                public void onClick(View view) {
                    if (mGaUtil != null) {
                        mGaUtil.sendButtonEvent(getString(R.string.title_billing_ga_login),
                                getString(R.string.button_billing_cancel));
                    }
                    doCancel();
                }
            });
        }

        // ログインボタン
        Button buttonLogin = (Button) rootView.findViewById(R.id.button_billing_login);
        if (buttonLogin != null) {
            buttonLogin.setOnClickListener(new View.OnClickListener() {

                /**
                 * onClick:ログインボタン処理
                 *
                 * @param view 部品
                 */
                @Override
                public void onClick(View view) {
                    if (mGaUtil != null) {
                        mGaUtil.sendButtonEvent(getString(R.string.title_billing_ga_login),
                                getString(R.string.text_billing_next));
                    }
                    // login() only starts the background task; its outcome is handled in that
                    // task's onFinish.
                    login();
                }
            });
        }

        // リマインダー表示の設定
        setReminderTextView(rootView, getString(R.string.title_billing_ga_login), R.id.layout_billing_login);

        Log.d(TAG, "End setupViewEvent");
    }

    /**
     * onActivityCreated
     *
     * @param savedInstanceState 保存インスタンス
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d(TAG, "Start onActivityCreated");

        // The base call attaches the inflated view to the dialog. Only after it can
        // getDialog().findViewById below find the mail field.
        super.onActivityCreated(savedInstanceState);

        // ダイアログ幅の調整
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The width is 80% of the shorter screen side, so portrait and landscape give the same
        // width. For example, 1080x1920 gives (int)(1080 * 0.8) = 864 px.
        int dialogWidth = (int) ((metrics.widthPixels > metrics.heightPixels ? metrics.heightPixels
                : metrics.widthPixels) * 0.8);
        lp.width = dialogWidth;
        // Only the width is changed; the height keeps its value from the current window
        // attributes.
        getDialog().getWindow().setAttributes(lp);

        // プリファレンスのログインメールアドレスを取得してログインダイアログに設定
        String mail = getPreference().getString("mail", "");
        // If the "mail" preference is unset, the field shows an empty string.
        TextView textViewMail = (TextView) getDialog().findViewById(R.id.textView_billing_login_user);
        if (textViewMail != null) {
            textViewMail.setText(mail);
        }

        // Created after the views exist and before onStart, so onStart's screen view is sent the
        // first time.
        mGaUtil = new GoogleAnalyticsUtil(getActivity());
    }

    /**
     * onStart
     */
    @Override
    public void onStart() {
        Log.d(TAG, "Start onStart");

        super.onStart();
        if (mGaUtil != null) {
            // This runs on every onStart, so returning to the dialog logs another screen view.
            mGaUtil.sendScreenView(getString(R.string.title_billing_ga_login));
        }
    }

    /**
     * onCancel:ダイアログキャンセル
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        Log.d(TAG, "Start onCancel");

        super.onCancel(dialog);
        // Cancelling takes the same exit as the cancel button, but no analytics event is sent for
        // it.
        doCancel();
    }

    /**
     * ログイン処理
     */
    private void login() {
        Log.d(TAG, "Start login");

        // Captured so the anonymous task can pass this fragment to showNewDialog.
        final AppBillingLoginDlg dlg = this;

        AppBillingAsyncTask<LoginDlgResultModel> async = new AppBillingAsyncTask<LoginDlgResultModel>(this,
                getView(), R.id.layout_billing_login) {

            @Override
            protected LoginDlgResultModel doInBackground(Void... params) {
                Log.d(TAG, "Start doInBackground");

                // snId comes from the "snid" preference, or "" if unset; the password is read
                // straight from the text field.
                String snId = getPreference().getString("snid", "");
                String password = "";
                EditText editTextPassword = (EditText) getDialog().findViewById(
                        R.id.editText_billing_password);
                if (editTextPassword != null) {
                    password = editTextPassword.getText().toString();
                }

                // Runs off the UI thread. The result field of the returned model chooses the
                // branch in onFinish.
                return appBillingLoginLogic.loginProcess(snId, password);
            }

            @Override
            protected void onFinish(LoginDlgResultModel result) {
                Log.d(TAG, "Start onFinish");

                // There are three outcomes. RESULT_OK saves the password and closes. RESULT_ERROR
                // shows errorMessage in AppBillingErrorDlg. Any other value opens
                // AppBillingUnKnownErrorDlg, passing errorMessage as its error code.
                if (result.result.equals(LoginDlgResult.RESULT_OK)) {

                    SharedPreferences preferences = getPreference();
                    SecureManager secureManager = new SecureManager(getActivity());
                    // The password is read from the field again rather than carried over from
                    // doInBackground, so it is the field's text when the login completes.
                    String password = "";
                    EditText editTextPassword = (EditText) getDialog().findViewById(
                            R.id.editText_billing_password);
                    if (editTextPassword != null) {
                        password = editTextPassword.getText().toString();
                    }
                    // commit() writes synchronously. The stored value is what
                    // SecureManager.encryptString returns, not the typed text.
                    preferences.edit().putString("password", secureManager.encryptString(password)).commit();

                    //ログインしてクリックイベントを走らせる。
                    setClickListener(getDialog(), R.id.button_billing_login);

                    // The dismiss follows setClickListener, so the inherited callback runs before
                    // the login dialog closes.
                    getDialog().dismiss();
                } else if (result.result.equals(LoginDlgResult.RESULT_ERROR)) {
                    // エラー処理
                    showNewDialog(dlg, AppBillingErrorDlg.newInstance(false, result.errorMessage), "appBillingErrorDlg");
                } else {
                    // エラー処理
                    showNewDialog(dlg, AppBillingUnKnownErrorDlg.newInstance(false, result.errorMessage), "appBillingUnknownErrorDlg");
                }
            }
        };
        async.execute();

        Log.d(TAG, "End login");
    }
}
