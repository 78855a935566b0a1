package com.aldatix.houdai.logic;

import com.aldatix.snhodai.logic.lib.model.ApiResultModel;

/**
 * シリアル番号認証を実行する。
 * 
 */
public interface ExtendSerialLogic {

	/**
	 * getEnumResultCode resolves result_code strings to these names. Anything unrecognised becomes
	 * ERR_UNKNOWN.
	 */
	enum ExtendSerialResultCode {
		OK,										// 成功
		INFO_ALREADY_USED,						// すでにシリアルを使用済み. 期限切れでない
		INFO_INVALID_SERIAL, 					// すでにシリアルを使用済み.
		INFO_NOT_EXPIRED, 						// 別ユーザにより利用済みのシリアル
		API_FAILED_RMS_ACTIVATION, 				// 利用認証APIコールに失敗
		API_FAILED_RMS_SETEXPIRATION,			// 期限変更APIコールに失敗
		API_FAILED_RMS_LICMANAGE, 				// ライセンス取得APIコールに失敗
		WARN_E_SERIAL_INFO_NOT_FOUND, 			// 存在しない無効な拡張シリアル
		WARN_REQUIRED_PARAM, 					// パラメータ不足
		ERR_UNKNOWN;							// 未定義のエラー

	}

	/**
	 * The field name must match the JSON key result_code. Renaming it leaves it null, which
	 * resolves to ERR_UNKNOWN.
	 */
	class ExtendSerialResultModel extends ApiResultModel {

		private String result_code;

		public String getResult_code() {
			return result_code;
		}

		public void setResult_code(String result_code) {
			this.result_code = result_code;
		}

		@Override
		public ExtendSerialResultCode getEnumResultCode() {
			return getResultCode(ExtendSerialResultCode.class, result_code, ExtendSerialResultCode.ERR_UNKNOWN);
		}
	}

	/**
	 * 延長処理を行う
	 * @param mail メールアドレス
	 * @param password パスワード
	 * @param serial 延長用シリアル
	 * @return 実行結果
	 */
	ExtendSerialResultModel doExtendSerial(String mail,String password,String serial);
}
