/*
 * Completion screen for billing, with the same window setup as the card dialog: no title,
 * transparent background, fullscreen flag, not cancelable, and a width of 80% of the shorter
 * screen side. It has a single OK button. Both that button and any cancel finish the host activity
 * directly, without setting a result here, so the activity returns whatever result was set before
 * this dialog appeared.
 */
package com.aldatix.houdai.billingdialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.aldatix.houdai.R;

/**
 * 課金完了画面.
 */
public class AppBillingCompDlg extends AppBillingDlgBase {

    /** debug用TAG. */
    private static final String TAG = AppBillingCompDlg.class.getName();

    /**
     * Static factory constructor.
     * @return 生成したダイアログ
     */
    public static AppBillingCompDlg newInstance() {
        Log.d(TAG, "Start newInstance");
        // No arguments are needed because the screen shows fixed layout content.
        AppBillingCompDlg dlg = new AppBillingCompDlg();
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
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.d(TAG, "Start onCreateDialog");
        // ダイアログの生成
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature inside setupDialog has to run before the fragment's view becomes the
        // dialog content, so it is called while the dialog is being created.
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
        // Back presses and taps outside are ignored, so the OK button is the normal way to leave.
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
        // The layout is inflated with no parent; the window width is applied afterwards in
        // onActivityCreated.
        View view = inflater.inflate(R.layout.dialog_billing_comp, null);
        setupView(view);
        Log.d(TAG, "End onCreateView");
        return view;
    }

    /**
     * 画面の各種設定・表示を行う.
     *
     * @param rootView ルートテーブル
     */
    private void setupView(View rootView) {
        Log.d(TAG, "Start setupView");
        // ダイアログ終了ボタン
        Button buttonOk = (Button) rootView.findViewById(R.id.button_billing_ok);
        if (buttonOk != null) {
            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping OK ends the whole billing activity rather than just dismissing this
                    // dialog.
                    getActivity().finish();
                }
            });
        }

        Log.d(TAG, "End setupView");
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

        // For example, on a 720×1280 screen the shorter side is 720, so the width becomes 576 px.
        int mindSize = widthPixels > heightPixels ? heightPixels : widthPixels;
        // ダイアログの幅を、画面の短辺の80%にする
        int dialogWidth = (int) ((double) mindSize * 0.8);
        lp.width = dialogWidth;
        getDialog().getWindow().setAttributes(lp);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Log.d(TAG, "Start onCancel");
        super.onCancel(dialog);
        // A cancel behaves like OK: the activity finishes without this class changing its result.
        getActivity().finish();
    }
}
