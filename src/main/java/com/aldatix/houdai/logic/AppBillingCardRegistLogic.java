/*
 * Declares card registration. cardRegistProcess takes the credentials, card number and expiry
 * month and year as strings, and returns a result that defaults to RESULT_UNKNOWN_ERROR with an
 * empty error message.
 */
package com.aldatix.houdai.logic;

/**
 * ダイレクトコミットカード登録処理を行う
 * 
 */
public interface AppBillingCardRegistLogic {

	enum RegistCardInfoDlgResult {
		/** 成功 */
		RESULT_OK,
		/** カードエラー */
		RESULT_ERROR,
		/** 全エラー */
		RESULT_UNKNOWN_ERROR
	}

	class RegistCardInfoDlgResultModel {
		/** 結果 */
		public RegistCardInfoDlgResult result = RegistCardInfoDlgResult.RESULT_UNKNOWN_ERROR;
		/** エラー内容 */
		public String errorMessage = "";
	}

	RegistCardInfoDlgResultModel cardRegistProcess(String mail, String password, String cardNumber,
			String cardValidMonth, String cardValidYear);
}
