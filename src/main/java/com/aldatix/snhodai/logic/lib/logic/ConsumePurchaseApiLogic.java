/*
 * Declares a consume call that takes a master serial, a package name and a purchase token,
 * together with the result model it returns and the status codes that the model's string is read
 * into.
 */
package com.aldatix.snhodai.logic.lib.logic;

import com.aldatix.snhodai.logic.lib.model.ApiResultModel;

public interface ConsumePurchaseApiLogic {
	/**
	 * 			消費を登録する
	 * @param   masterSerial		マスターシリアル
	 * @param   packageName		    パッケージ名
	 * @param   purchaseToken		購入トークン
	 * @return      			    ConsumePurchaseResultModelクラス
	 */
	public ConsumePurchaseResultModel doConsumePurchaseApi(String masterSerial, String packageName, String purchaseToken);

	/**
	 * 			result_code を持つリザルトモデル
	 */
	public class ConsumePurchaseResultModel extends ApiResultModel {

		/**
		 * Holds "ERR_UNKNOWN", the enum constant's name, until it is set.
		 */
		private String result_code = ConsumePurchaseResultCode.ERR_UNKNOWN.toString();

		/**
		 * @return resultCode
		 */
		public String getResult_code() {
			return result_code;
		}

		/**
		 * @param result_code セットする result_code
		 */
		public void setResult_code(String result_code) {
			this.result_code = result_code;
		}

		@Override
		public ConsumePurchaseResultCode getEnumResultCode() {
			// Covariant override: passes the inherited helper this enum's class, the raw string
			// and ERR_UNKNOWN.
			return getResultCode(ConsumePurchaseResultCode.class, result_code, ConsumePurchaseResultCode.ERR_UNKNOWN);
		}
	}

	enum ConsumePurchaseResultCode {
		OK,
		WARN_REQUIRED_PARAM,
		WARN_NO_MASTER_SERIAL,
		WARN_NO_PACKAGE,
		INFO_INVALID_TOKEN,
		INFO_ALREADY_CONSUMED,
		ERR_NO_NETWORK,
		ERR_UNKNOWN,
	}
}
