/*
 * Declares automatic registration. doAutoRegister takes no arguments and returns the API result,
 * whose raw result_code string is converted into AutoRegisterResultCode, with ERR_UNKNOWN passed
 * as the fallback. Besides the code, the model carries a license string and a serial taken from
 * the response.
 */
package com.aldatix.houdai.logic;

import com.aldatix.snhodai.logic.lib.model.ApiResultModel;

/**
 * 逆逐次登録自動登録を実行する。
 * 
 */
public interface AutoRegisterLogic {

	enum AutoRegisterResultCode {
		OK, 							// 成功
		INFO_INVALID_LICENSESTR,		// jsonパース失敗
		INFO_NOPERMISSION_MODEL,		// 対象外モデル
		INFO_ALREADY_USED,				// すでにシリアル使用済み
		INFO_INVALID_SERIAL,			// シリアルが不正
		INFO_REGISTERED_USER,			// 登録済みユーザ
		API_FAILED_MASTERSERIAL_ISSUE,	// 逆逐次登録用特殊シリアル発行APIコールに失敗
		API_FAILED_RMS_ACTIVATION,		// 利用認証APIコールに失敗
		API_FAILED_RMS_LICMANAGE, 		// ライセンス取得APIコールに失敗
		API_FAILED_RMS_SETEXPIRATION,	// 期限変更APIコールに失敗
		API_FAILED_RMS_REGISTERED_USER, // ユーザ登録APIコールに失敗
		API_FAILED_EXTSERIAL_ISSUE,		// 特殊シリアル発行APIコールに失敗
		WARN_REQUIRED_PARAM, 			// パラメータ不足
		ERR_UNKNOWN;					// 未定義のエラー

	}

	class AutoRegisterResultModel extends ApiResultModel {

		private String result_code;
		private String license_str;
		/**
		 * Like the other two fields, this stays null unless it is set or filled from the response.
		 */
		private String m_serial;

		public String getResult_code() {
			return result_code;
		}

		public void setResult_code(String result_code) {
			this.result_code = result_code;
		}

		public String getLicense_str() {
			return license_str;
		}

		public void setLicense_str(String license_str) {
			this.license_str = license_str;
		}

		public String getM_serial() {
			return m_serial;
		}

		public void setM_serial(String m_serial) {
			this.m_serial = m_serial;
		}


		@Override
		public AutoRegisterResultCode getEnumResultCode() {
			return getResultCode(AutoRegisterResultCode.class, result_code, AutoRegisterResultCode.ERR_UNKNOWN);
		}
	}

	AutoRegisterResultModel doAutoRegister();
}
