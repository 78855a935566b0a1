/*
 * Shows a generic billing error. Its message is the billing_unknown_error resource with an
 * optional error code in parentheses, passed in through fragment arguments along with the same
 * finish and listener flags as the plain error dialog. Back presses and outside touches are
 * blocked. Both the close button and onCancel run doFinish, which either finishes the hosting
 * activity or optionally calls the inherited setClickListener with the positive button id and
 * dismisses only the dialog.
 */
package com.aldatix.houdai.billingdialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.aldatix.houdai.R;
import com.aldatix.houdai.billingdialog.BillingKey.BillingUnKnownErrorDlgKey;

/**
 * 不明エラーダイアログクラス
 */
public class AppBillingUnKnownErrorDlg extends AppBillingDlgBase {

	private static final String TAG = AppBillingUnKnownErrorDlg.class.getName();

	/**
	 * newInstance
	 */
	public static AppBillingUnKnownErrorDlg newInstance(boolean isFinish, String errorCode) {
		Log.d(TAG, "Start newInstance");

		AppBillingUnKnownErrorDlg dlg = new AppBillingUnKnownErrorDlg();

		Bundle args = new Bundle();
		args.putBoolean(BillingUnKnownErrorDlgKey.BUNDLE_IS_FINISH.getKey(), isFinish);
		args.putString(BillingUnKnownErrorDlgKey.BUNDLE_ERROR_CODE.getKey(), errorCode);
		// This overload always stores the listener flag as false, so doFinish never calls
		// setClickListener for these instances.
		args.putBoolean(BillingUnKnownErrorDlgKey.BUNDLE_IS_LISTENER.getKey(), false);
		dlg.setArguments(args);

		Log.d(TAG, "End newInstance");
		return dlg;
	}

	/**
	 * newInstance
	 */
	public static AppBillingUnKnownErrorDlg newInstance(boolean isFinish, String errorCode, boolean isListener) {
		Log.d(TAG, "Start newInstance");

		AppBillingUnKnownErrorDlg dlg = new AppBillingUnKnownErrorDlg();

		Bundle args = new Bundle();
		args.putBoolean(BillingUnKnownErrorDlgKey.BUNDLE_IS_FINISH.getKey(), isFinish);
		args.putString(BillingUnKnownErrorDlgKey.BUNDLE_ERROR_CODE.getKey(), errorCode);
		// The listener flag is used only when isFinish is false; otherwise the activity is
		// finished and the flag is ignored.
		args.putBoolean(BillingUnKnownErrorDlgKey.BUNDLE_IS_LISTENER.getKey(), isListener);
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
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Log.d(TAG, "Start onCreateDialog");

		Bundle bundle = getArguments();
		// The null default is fine here because TextUtils.isEmpty below treats a missing, null or
		// empty code the same way.
		String errorCode = bundle.getString(BillingUnKnownErrorDlgKey.BUNDLE_ERROR_CODE.getKey(), null);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.title_billing_dialog);
		// An absent code gives an empty suffix; a code such as "E12" becomes "(E12)".
		String s = TextUtils.isEmpty(errorCode) ? "" : String.format("(%s)", errorCode);
		// The suffix is a format argument of billing_unknown_error, so the resource text decides
		// where the code appears.
		String errorMessage = getResources().getString(R.string.billing_unknown_error, s);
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
		// Cancelling goes through the same flag handling as the close button.
		doFinish();
	}

	/**
	 * ダイアログを閉じる
	 */
	private void doFinish() {
		Log.d(TAG, "Start doFinish");

		Bundle bundle = getArguments();
		// If a key is missing, the defaults are to finish the activity and to skip the callback.
		boolean isFinish = bundle.getBoolean(BillingUnKnownErrorDlgKey.BUNDLE_IS_FINISH.getKey(), true);
		boolean isListener = bundle.getBoolean(BillingUnKnownErrorDlgKey.BUNDLE_IS_LISTENER.getKey(), false);
		// The login flow creates this dialog with isFinish false, so closing it leaves the
		// activity running.
		if(isFinish) {
			getActivity().finish();
		} else {
			if(isListener) {
				//リスナー登録しているので実行
				setClickListener(getDialog(), Dialog.BUTTON_POSITIVE);
			}
			// The dismiss follows the optional callback, so setClickListener runs before this
			// dialog closes.
			getDialog().dismiss();
		}

		Log.d(TAG, "End doFinish");
	}
}
