/*
 * Shows a billing error as a titled alert with one close button. The message and two flags come in
 * through the fragment arguments that the factory methods set. Back presses and outside touches
 * are blocked. The close button leads into doFinish, which either finishes the hosting activity
 * or, when told not to, optionally calls the inherited setClickListener with the positive button
 * id and then dismisses only the dialog.
 */
package com.aldatix.houdai.billingdialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.aldatix.houdai.R;
import com.aldatix.houdai.billingdialog.BillingKey.BillingErrorDlgKey;

/**
 * エラーダイアログクラス
 */
public class AppBillingErrorDlg extends AppBillingDlgBase {

	private static final String TAG = AppBillingErrorDlg.class.getName();

	/**
	 * newInstance
	 */
	public static AppBillingErrorDlg newInstance(boolean isFinish, String errorMessage) {
		Log.d(TAG, "Start newInstance");

		AppBillingErrorDlg dlg = new AppBillingErrorDlg();

		Bundle args = new Bundle();
		args.putBoolean(BillingErrorDlgKey.BUNDLE_IS_FINISH.getKey(), isFinish);
		args.putString(BillingErrorDlgKey.BUNDLE_ERROR_MESSAGE.getKey(), errorMessage);
		// This overload always stores the listener flag as false, so doFinish never calls
		// setClickListener for dialogs made through it.
		args.putBoolean(BillingErrorDlgKey.BUNDLE_IS_LISTENER.getKey(), false);
		dlg.setArguments(args);

		Log.d(TAG, "End newInstance");
		return dlg;
	}

	/**
	 * newInstance
	 */
	public static AppBillingErrorDlg newInstance(boolean isFinish, String errorMessage, boolean isListener) {
		Log.d(TAG, "Start newInstance");

		AppBillingErrorDlg dlg = new AppBillingErrorDlg();

		Bundle args = new Bundle();
		args.putBoolean(BillingErrorDlgKey.BUNDLE_IS_FINISH.getKey(), isFinish);
		args.putString(BillingErrorDlgKey.BUNDLE_ERROR_MESSAGE.getKey(), errorMessage);
		// The listener flag only takes effect when isFinish is false; with isFinish true, doFinish
		// finishes the activity and ignores it.
		args.putBoolean(BillingErrorDlgKey.BUNDLE_IS_LISTENER.getKey(), isListener);
		dlg.setArguments(args);

		Log.d(TAG, "End newInstance");
		return dlg;
	}

	/**
	 * onCreate
	 *
	 * @param savedInstanceState インスタンス保存データ
	 *
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	/**
	 * onCreateDialog
	 *
	 * @param savedInstanceState インスタンス保存データ
	 *
	 */
	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Log.d(TAG, "Start onCreateDialog");

		Bundle bundle = getArguments();
		// A missing message falls back to "". getArguments() is read without a null check, so this
		// fragment must be created through newInstance.
		String errorMessage = bundle.getString(BillingErrorDlgKey.BUNDLE_ERROR_MESSAGE.getKey(), "");

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.title_billing_dialog);
		builder.setMessage(errorMessage);
		builder.setPositiveButton(R.string.button_billing_close, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				doFinish();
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
		Log.d(TAG, "Start onCancel");

		super.onCancel(dialog);
		// Cancelling takes the same exit as the close button, so both paths honour the finish and
		// listener flags.
		doFinish();
	}

	/**
	 * ダイアログを閉じる
	 */
	private void doFinish() {
		Log.d(TAG, "Start doCancel");

		Bundle bundle = getArguments();
		// If a key is missing, the defaults are to finish the activity and to skip the callback.
		boolean isFinish = bundle.getBoolean(BillingErrorDlgKey.BUNDLE_IS_FINISH.getKey(), true);
		boolean isListener = bundle.getBoolean(BillingErrorDlgKey.BUNDLE_IS_LISTENER.getKey(), false);
		// With isFinish false, only this dialog closes and the activity stays. The login dialog
		// creates it with newInstance(false, message) for exactly this.
		if(isFinish) {
			getActivity().finish();
		} else {
			if(isListener) {
				//リスナー登録しているので実行
				setClickListener(getDialog(), Dialog.BUTTON_POSITIVE);
			}
			// The dismiss comes after the optional callback, so setClickListener runs before this
			// dialog closes.
			getDialog().dismiss();
		}

		Log.d(TAG, "End doCancel");
	}
}
