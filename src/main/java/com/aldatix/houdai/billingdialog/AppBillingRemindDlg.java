/*
 * Shows a titled alert whose message is the billing_remind_message resource formatted with the
 * mail address passed to newInstance. Back presses and outside touches are blocked. Its close
 * button and onCancel only dismiss the dialog; neither finishes the activity.
 */
package com.aldatix.houdai.billingdialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.aldatix.houdai.R;
import com.aldatix.houdai.billingdialog.BillingKey.BillingRemindDlgKey;

/**
 * リマインドダイアログクラス
 */
public class AppBillingRemindDlg extends AppBillingDlgBase {

    private static final String TAG = AppBillingRemindDlg.class.getName();

    /**
     * newInstance
     *
     * @param mail メールアドレス
     * @return インスタンス
     */
    public static AppBillingRemindDlg newInstance(String mail) {

        AppBillingRemindDlg dlg = new AppBillingRemindDlg();

        Bundle args = new Bundle();
        // The mail value is stored as given, including null; onCreateDialog supplies the fallback.
        args.putString(BillingRemindDlgKey.BUNDLE_REMIND_MAIL.getKey(), mail);
        dlg.setArguments(args);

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

        Bundle bundle = getArguments();
        // Bundle.getString with a default returns "" when the key is missing or holds null, so the
        // format call below always gets a string.
        String mail = bundle.getString(BillingRemindDlgKey.BUNDLE_REMIND_MAIL.getKey(), "");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.title_billing_dialog);
        // The mail address is substituted as a format argument of billing_remind_message, so the
        // resource text decides where it appears.
        builder.setMessage(getResources().getString(R.string.billing_remind_message, mail));
        builder.setPositiveButton(R.string.button_billing_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Unlike the error dialogs, closing here never finishes the activity or calls
                // setClickListener.
                getDialog().dismiss();
            }
        });

        AlertDialog dialog = builder.create();

        // キャンセル処理
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        Log.d(TAG, "End onCreateDialog");
        return dialog;
    }

    /**
     * onCancel:ダイアログキャンセル
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Because setCancelable(false) is set above, only a programmatic cancel reaches this
        // method, and it simply closes the dialog.
        getDialog().dismiss();
    }
}
