/*
 * Declares reading the app settings. doGetAppSetting takes no arguments and returns whether
 * auto-registration is on plus a license string, and converts result_code into
 * GetAppSettingResultCode with ERR_UNKNOWN passed as the fallback.
 */
package com.aldatix.houdai.logic;

import com.aldatix.snhodai.logic.lib.model.ApiResultModel;

/**
 * Info より、自動登録をするかどうか、ライセンス文字列を含むAPIレスポンスを返す
 * 
 */
public interface GetAppSettingLogic {

	enum GetAppSettingResultCode {
		OK,								// 成功
		WARN_REQUIRED_PARAM, 			// パラメータ不足（（mail））
		ERR_UNKNOWN,					// 未定義のエラー
		ERR_NETWORK;					// ネットワークに接続できない等
	}

	class GetAppSettingResultModel extends ApiResultModel {

		/**
		 * The result code is to success for the Http request.
		 */
		private String result_code;
		/**
		 * Being a primitive, this stays false unless it is set, so an absent value reads as
		 * auto-registration off.
		 */
		private boolean autoregister;
		private String licensestr;

		public String getResult_code() {
			return result_code;
		}

		public void setResult_code(String result_code) {
			this.result_code = result_code;
		}

		public boolean isAutoregister() {
			return autoregister;
		}
		public void setAutoregister(boolean autoregister) {
			this.autoregister = autoregister;
		}

		public String getLicensestr() {
			return licensestr;
		}
		public void setLicensestr(String licensestr) {
			this.licensestr = licensestr;
		}

		@Override
		public GetAppSettingResultCode getEnumResultCode() {
			return getResultCode(GetAppSettingResultCode.class, result_code, GetAppSettingResultCode.ERR_UNKNOWN);
		}
	}

	GetAppSettingResultModel doGetAppSetting();
}
