/*
 * Collects the card number, expiry month and year in a dialog with no title, a transparent
 * background and the fullscreen flag, and registers the card on a background task. The register
 * button sends an analytics event, then runs cardRegist. cardRegist reads the three fields,
 * decrypts the stored password and calls AppBillingCardRegistLogic. On success it tells the target
 * fragment through setClickListener and dismisses; otherwise it stacks an error dialog on top of
 * the form. The cancel button and any dialog cancel both pass through doFinish, which acts on the
 * isFinish flag given to newInstance. mGaUtil is created only in onActivityCreated, which is why
 * every analytics call checks it for null first.
 */
package com.aldatix.houdai.billingdialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.google.inject.Inject;
import com.aldatix.houdai.R;
import com.aldatix.houdai.logic.AppBillingCardRegistLogic;
import com.aldatix.houdai.logic.AppBillingCardRegistLogic.RegistCardInfoDlgResult;
import com.aldatix.houdai.logic.AppBillingCardRegistLogic.RegistCardInfoDlgResultModel;
import com.aldatix.houdai.util.SecureManager;
import com.aldatix.houdai.util.GoogleAnalyticsUtil;
import com.aldatix.houdai.util.TextLinkUtil;

/**
 * 課金選択ダイアログ(クレジットカード情報用).
 */
public class AppBillingCardRegistDlg extends AppBillingDlgBase {

    /** debug用TAG. */
    private static final String TAG = AppBillingCardRegistDlg.class.getName();

    /** ロジック. */
    @Inject
    private AppBillingCardRegistLogic appBillingCardRegistLogic;

    /** ScanリクエストコードID. */
    private static final int MY_SCAN_REQUEST_CODE = 1099;

    /** Google Analytics送信用ユーティリティ. */
    private GoogleAnalyticsUtil mGaUtil = null;

    /**
     * Static factory constructor.
     * @param isFinish ダイアログ終了判定
     * @return 生成したダイアログ
     */
    public static AppBillingCardRegistDlg newInstance(boolean isFinish) {
        Log.d(TAG, "Start newInstance");
        AppBillingCardRegistDlg dlg = new AppBillingCardRegistDlg();
        Bundle args = new Bundle();
        // isFinish decides what doFinish does. With true, cancelling reports a user cancel and
        // finishes the activity. With false, it only dismisses this dialog and leaves the screen
        // beneath in place.
        args.putBoolean(BillingKey.BillingCardRegistDlgKey.BUNDLE_IS_FINISH.getKey(), isFinish);
        dlg.setArguments(args);
        Log.d(TAG, "End newInstance");
        return dlg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.DialogFragment#onCreateDialog(android.os.Bundle)
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.d(TAG, "Start onCreateDialog");
        // ダイアログの生成
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // setupDialog calls requestFeature, which has to happen before the fragment's view is set
        // as the dialog content, so it is done here while the dialog is being created.
        setupDialog(dialog);
        return dialog;
    }

    /**
     * ダイアログ設定.
     *
     * @param dialog
     */
    private void setupDialog(Dialog dialog) {
        Log.d(TAG, "Start setUpDialog");
        // dialog外タップで非表示にしない
        dialog.setCancelable(false);
        // Back presses and taps outside do not close the form; the user leaves through the cancel
        // or register buttons.
        dialog.setCanceledOnTouchOutside(false);

        // ダイアログのタイトルを無くす
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // ウィンドウフラグを設定
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 背景を透明
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Log.d(TAG, "End setUpDialog");
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
     * android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "Start onCreateView");
        // The layout is inflated with no parent, and its width is fixed later in onActivityCreated
        // through the window attributes.
        View view = inflater.inflate(R.layout.dialog_billing_card, null);
        setupView(view);
        Log.d(TAG, "End onCreateView");
        return view;
    }

    /**
     * 画面の各種設定・表示を行う
     *
     * @param rootView Viewのルートテーブル
     */
    private void setupView(View rootView) {
        Log.d(TAG, "Start setupViewEvent");

        // キャンセルボタン
        Button buttonCancel = (Button) rootView.findViewById(R.id.button_billing_cancel);
        // Each button is wired only if the layout contains it, so a layout without one of them
        // still inflates without failing.
        if (buttonCancel != null) {
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != mGaUtil) {
                        mGaUtil.sendButtonEvent(getString(R.string.title_billing_ga_card),
                                getString(R.string.button_billing_cancel));
                    }
                    doFinish();
                }
            });
        }

        // 登録ボタン
        Button buttonRegist = (Button) rootView.findViewById(R.id.button_billing_regist);
        if (buttonRegist != null) {
            buttonRegist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (null != mGaUtil) {
                        mGaUtil.sendButtonEvent(getString(R.string.title_billing_ga_card),
                                getString(R.string.button_billing_regist));
                    }
                    cardRegist();
                }
            });
        }

        // カード読み取り
        final String cardScan = getString(R.string.text_billing_read_card);
        TextLinkUtil textLinkUtil = new TextLinkUtil(getActivity());
        // TextLinkUtil attaches a click listener to the text in textView_read_card. That same text
        // is sent as the analytics label when the link is tapped.
        textLinkUtil.setTextViewLink(rootView, R.id.textView_read_card,
                cardScan, null,
                new TextLinkUtil.LinkClickListener() {
                    @Override
                    public void onLinkClick() {
                        if (null != mGaUtil) {
                            mGaUtil.sendButtonEvent(getString(R.string.title_billing_ga_card),
                                    cardScan);
                        }
                        startCardScan();
                    }
                });

        Log.d(TAG, "End setupViewEvent");

    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d(TAG, "Start onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;

        // The width comes from the shorter screen side. For example, on a 1080×1920 screen the
        // shorter side is 1080, and 1080 × 0.8 gives 864 px in any orientation.
        int mindSize = widthPixels > heightPixels ? heightPixels : widthPixels;
        // ダイアログの幅を、画面の短辺の80%にする
        int dialogWidth = (int) ((double) mindSize * 0.8);
        lp.width = dialogWidth;
        getDialog().getWindow().setAttributes(lp);

        // This runs after onCreateView has installed the listeners, so a click before this point
        // skips analytics because of the null checks. onStart follows this method, so the screen
        // view is sent once mGaUtil exists.
        mGaUtil =  new GoogleAnalyticsUtil(getActivity());
    }

    @Override
    public void onStart() {
        Log.d(TAG, "Start onStart");
        super.onStart();
        if (null != mGaUtil) {
            mGaUtil.sendScreenView(getString(R.string.title_billing_ga_card));
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Log.d(TAG, "Start onCancel");
        super.onCancel(dialog);
        // A dialog cancel is treated the same as the cancel button.
        doFinish();
    }

    /**
     * カード使用登録.
     *
     */
    private void cardRegist() {
        Log.d(TAG, "Start cardRegist");

        // Inside the anonymous task, this refers to the task, so the fragment is captured here to
        // be the target of any error dialog.
        final AppBillingCardRegistDlg dlg = this;
        // The fields are read on the UI thread before the task starts, because doInBackground must
        // not touch views. An empty field is passed on as an empty string.
        final String cardNumber = ((EditText) getDialog().findViewById(R.id.editText_card_number)).getText().toString();
        final String cardMonth = ((EditText) getDialog().findViewById(R.id.editText_card_month)).getText().toString();
        final String cardYear = ((EditText) getDialog().findViewById(R.id.editText_card_year)).getText().toString();

        // getView() and layout_billing_card let the base task hide the form and show the progress
        // include while the request runs.
        AppBillingAsyncTask<RegistCardInfoDlgResultModel> async = new AppBillingAsyncTask<RegistCardInfoDlgResultModel>(
                this, getView(), R.id.layout_billing_card) {

            @Override
            protected RegistCardInfoDlgResultModel doInBackground(Void... params) {
                SharedPreferences preferences = getPreference();
                // The stored password is decrypted on the background thread. snid falls back to an
                // empty string if it was never saved.
                String password = new SecureManager(getActivity()).decryptString(preferences.getString("password", null));
                return appBillingCardRegistLogic.cardRegistProcess(preferences.getString("snid", ""), password,
                        cardNumber, cardMonth, cardYear);
            }

            @Override
            protected void onFinish(RegistCardInfoDlgResultModel result) {
                // There are three outcomes: RESULT_OK, RESULT_ERROR, and anything else, which is
                // shown as an unknown error with the message from the logic.
                if (result.result.equals(RegistCardInfoDlgResult.RESULT_OK)) {
                    // 登録してクリックイベントを走らせる。
                    setClickListener(getDialog(), R.id.button_billing_regist);
                    // The dismiss comes after the target fragment has been notified, so the
                    // listener still receives a live dialog.
                    getDialog().dismiss();
                } else if (result.result.equals(RegistCardInfoDlgResult.RESULT_ERROR)) {
                    // The error dialog is stacked with this form as its target and the form is not
                    // dismissed, so the user can correct the input and try again.
                    showNewDialog(dlg, AppBillingErrorDlg.newInstance(false, result.errorMessage), "appBillingErrorDlg");
                } else {
                    showNewDialog(dlg, AppBillingUnKnownErrorDlg.newInstance(false, result.errorMessage), "appBillingUnknownErrorDlg");
                }
            }
        };
        async.execute();

        Log.d(TAG, "End cardRegist");
    }

    /**
     * 表示ダイアログ終了.
     *
     */
    private void doFinish() {
        Log.d(TAG, "Start doFinish");
        Bundle bundle = getArguments();
        // The default of true applies when the key is missing from the arguments.
        boolean isFinish = bundle.getBoolean(BillingKey.BillingCardRegistDlgKey.BUNDLE_IS_FINISH.getKey(),
                true);
        if (isFinish) {
            doCancel();
        } else {
            // When isFinish is false, only this dialog closes; no result is set and the activity
            // keeps running.
            getDialog().dismiss();
        }
        Log.d(TAG, "End doFinish");
    }

    /**
     * カード情報読み取り開始.
     */
    private void startCardScan() {
        Log.d(TAG, "Start startCardScan");

        Log.d(TAG, "End startCardScan");

    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "Start onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "End onActivityResult");
    }

}
