/*
 * Shows a non-cancelable alert saying the card is either expired or unusable, picked by the enum
 * given to newInstance and kept in the fragment arguments. Its positive button opens the card
 * registration dialog for this dialog's own target fragment, then dismisses itself. A cancel goes
 * through doCancel in the base class, which reports a user cancel to the activity and finishes it.
 */
package com.aldatix.houdai.billingdialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.aldatix.houdai.R;

/**
 * 課金エラーダイアログ(カードエラー)
 */
public class AppBillingCardErrorDlg extends AppBillingDlgBase {

    /** TAG. */
    private static final String TAG = AppBillingCardErrorDlg.class.getName();

    /** エラータイプ */
    public enum AppBillingCardErrorType {
        /** カード有効期限切れエラー */
        ERROR_TYPE_EXPIRED,
        /** システムエラーカード使用不可 */
        ERROR_TYPE_UNUSABLE
    }

    /**
     * Static factory constructor.
     *
     * @param type エラータイプ
     * @return 生成したダイアログ
     */
    public static AppBillingCardErrorDlg newInstance(AppBillingCardErrorType type) {
        AppBillingCardErrorDlg dlg = new AppBillingCardErrorDlg();
        Bundle args = new Bundle();
        // The type is kept in the arguments Bundle, which survives fragment recreation, and
        // onCreateDialog reads it back with the same key.
        args.putSerializable(BillingKey.BillingCardErrorDlgKey.BUNDLE_ERROR_TYPE.getKey(), type);
        dlg.setArguments(args);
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
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // ダイアログのタイトルを設定
        builder.setTitle(R.string.title_billing_dialog);
        // ダイアログのメッセージを設定
        Bundle bundle = getArguments();
        // The value is read from the arguments and cast back to the enum, so newInstance must
        // always be used to create this dialog.
        AppBillingCardErrorType type = (AppBillingCardErrorType) bundle
                .getSerializable(BillingKey.BillingCardErrorDlgKey.BUNDLE_ERROR_TYPE.getKey());
        if (type.equals(AppBillingCardErrorType.ERROR_TYPE_EXPIRED)) {
            builder.setMessage(R.string.card_expired_error);
        } else if (type.equals(AppBillingCardErrorType.ERROR_TYPE_UNUSABLE)) {
            builder.setMessage(R.string.card_unusable_error);
        }

        // Passing true to AppBillingCardRegistDlg.newInstance means cancelling the registration
        // form ends the whole activity with a user-cancel result. The target fragment is passed on
        // to the new dialog so the registration result reaches the original caller and not this
        // dialog, which closes at once.
        builder.setPositiveButton(R.string.button_billing_regist, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // カード登録ダイアログを表示
                showNewDialog(getTargetFragment(),
                        AppBillingCardRegistDlg.newInstance(true), "appBillingCardRegistDlg");
                // 自分の画面を消す
                getDialog().dismiss();
            }
        });
        // Back presses and taps outside are both blocked, so the only way out is the registration
        // button.
        AlertDialog dialog = builder.create();
        // dialog外タップで非表示にしない
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Log.d(TAG, "End onCreateDialog");
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Every cancel is reported to the caller as a user cancel, and the activity is then
        // finished.
        super.onCancel(dialog);
        doCancel();
    }
}
