/*
 * Declares billing login. loginProcess takes a mail address and password and returns a result that
 * defaults to RESULT_UNKNOWN_ERROR with an empty message.
 */
package com.aldatix.houdai.logic;

/**
 * ダイレクトコミットログイン処理を行う
 * 
 */
public interface AppBillingLoginLogic {

	enum LoginDlgResult {
		/** 成功 */
		RESULT_OK,
		/** ログインエラー */
		RESULT_ERROR,
		/** 全エラー */
		RESULT_UNKNOWN_ERROR
	}

	class LoginDlgResultModel {
		/** 結果 */
		public LoginDlgResult result = LoginDlgResult.RESULT_UNKNOWN_ERROR;
		/** エラー内容 */
		public String errorMessage = "";
	}

	LoginDlgResultModel loginProcess(String mail, String password);
}
