/*
 * Declares a lookup of the purchase data and signature held for one sku under a master serial and
 * package. It also declares the result model for that lookup and its code enum.
 * GetBuyIntentVerifyLogic.isPurchaseOwned returns that enum directly.
 */
package com.aldatix.snhodai.logic.lib.logic;

import com.aldatix.snhodai.logic.lib.model.ApiResultModel;

public interface GetBuyIntentVerifyApiLogic {

	/**
	 * 商品IDと一致する購入情報、署名情報を取得します
	 * 
	 * @param masterSerial
	 * @param packageName
	 * @param sku
	 * @return
	 */
	public GetBuyIntentVerifyResultModel doGetBuyIntentVerifyApi(String masterSerial, String packageName, String sku);

	/**
	 * 商品購入情報 result_code, purchase_data, signature を持つリザルトモデル
	 */
	public class GetBuyIntentVerifyResultModel extends ApiResultModel {

		/**
		 * Holds "ERR_UNKNOWN" until set.
		 */
		private String result_code = GetBuyIntentVerifyResultCode.ERR_UNKNOWN.toString();
		/**
		 * Both purchase_data and signature are null until set, so check each for null before use.
		 */
		private String purchase_data = null;
		private String signature = null;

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

		/**
		 * @return purchaseData
		 */
		public String getPurchase_data() {
			return purchase_data;
		}

		/**
		 * @param purchase_data セットする purchase_data
		 */
		public void setPurchase_data(String purchase_data) {
			this.purchase_data = purchase_data;
		}

		/**
		 * @return signature
		 */
		public String getSignature() {
			return signature;
		}

		/**
		 * @param signature セットする signature
		 */
		public void setSignature(String signature) {
			this.signature = signature;
		}
		
		@Override
		public GetBuyIntentVerifyResultCode getEnumResultCode() {
			// Passes the inherited helper this enum's class, the raw string and ERR_UNKNOWN.
			return getResultCode(GetBuyIntentVerifyResultCode.class, result_code, GetBuyIntentVerifyResultCode.ERR_UNKNOWN);
		}
	}

	/**
	 * INFO_NOT_OWN is the one code here outside the OK/WARN/ERR set shared with the other API
	 * enums.
	 */
	enum GetBuyIntentVerifyResultCode {
		OK,
		INFO_NOT_OWN,
		WARN_REQUIRED_PARAM,
		WARN_NO_MASTER_SERIAL,
		ERR_NO_NETWORK,
		ERR_UNKNOWN,
	}
}
