/*
 * Handles a billing login dialog by checking the password locally and then mapping the login-check
 * API outcome to a dialog result. A null or empty password is rejected with a localized message
 * before any API call. Otherwise, a doLoginCheck result of 0 is success. Failures are split into
 * no network, wrong password (code E003), and an unknown error whose message is the result code's
 * text.
 */
package com.aldatix.houdai.logic.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.inject.Inject;
import com.aldatix.houdai.R;
import com.aldatix.houdai.logic.AppBillingLoginLogic;
import com.aldatix.houdai.logic.LoginCheckLogic;
import com.aldatix.houdai.logic.LoginCheckLogic.LoginChkResultCode;
import com.aldatix.houdai.logic.LoginCheckLogic.LoginChkResultModel;

public class AppBillingLoginLogicImpl implements AppBillingLoginLogic {

	private static final String TAG = AppBillingLoginLogicImpl.class.getName();
	
	/**
	 * ログインチェックAPIロジック
	 */
	@Inject
	private LoginCheckLogic loginCheckLogic;
	
	/**
	 * コンテキスト
	 */
	private Context mContext;
	
	/**
	 * loginCheckLogic is field-injected after this constructor runs, so it is only usable from
	 * loginProcess onward.
	 */
	@Inject
	public AppBillingLoginLogicImpl(Context context) {
		mContext = context;
	}
	
	/**
	 * ログイン処理
	 * @return 処理結果
	 */
	@Override
	public LoginDlgResultModel loginProcess(String snId, String password) {
		Log.d(TAG,"Start loginProcess");
		
		LoginDlgResultModel resultModel = new LoginDlgResultModel();
		
		// パスワードが空かどうかを判断
		if(TextUtils.isEmpty(password)) {
			Log.d(TAG, "Password is empty");
			resultModel.result = LoginDlgResult.RESULT_ERROR;
			resultModel.errorMessage =
					mContext.getResources().getString(R.string.billing_password_empty);
		} else {
		
			// ログインチェック
			LoginChkResultModel loginChkResultModel = loginCheckLogic.doLoginCheck(snId, password, false, false);
			
			// Result 0 is the only success value; for every other value the enum result code alone
			// chooses the message.
			if (loginChkResultModel.getResult() == 0) {
				// 正常系
				Log.d(TAG, "Success login");
				resultModel.result = LoginDlgResult.RESULT_OK;
			} else if (loginChkResultModel.getEnumResultCode().
					equals(LoginChkResultCode.ERROR_NO_NETWORK)) {
				// ネットワークエラーの場合
				resultModel.result = LoginDlgResult.RESULT_ERROR;
				resultModel.errorMessage =
						mContext.getResources().getString(R.string.billing_no_network);
			} else if (loginChkResultModel.getEnumResultCode().
					equals(LoginChkResultCode.E003)) {
				// パスワード間違いの場合
				resultModel.result = LoginDlgResult.RESULT_ERROR;
				resultModel.errorMessage =
						mContext.getResources().getString(R.string.billing_password_wrong);
			} else {
				// その他エラーの場合
				resultModel.result = LoginDlgResult.RESULT_UNKNOWN_ERROR;
				// Unmapped codes are passed back as the code's toString text under
				// RESULT_UNKNOWN_ERROR.
				resultModel.errorMessage =
						loginChkResultModel.getEnumResultCode().toString();
			}
			Log.d(TAG,"End loginProcess");
		}
		return resultModel;
	}
}
