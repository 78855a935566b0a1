package com.aldatix.snhodai.logic.lib.logic;

import com.aldatix.snhodai.logic.lib.model.ApiResultModel;

/**
 * Purchases the item matching sku and type, then returns purchase data plus signature.
 */
public interface GetBuyIntentApiLogic {

	/**
	 * 	     商品IDと商品種別が一致する商品を購入し、
	 *        　購入情報と署名情報を取得します
	 * @param   masterSerial      マスターシリアル
	 * @param   packageName       パッケージ名
	 * @param   sku               商品ID
	 * @param   type              商品種別
	 * @param   developerPayload  ペイロード
	 * @param   mail       メール
	 * @param   price       現在表示している商品の価格
	 * @param   password    パスワード
	 * @return                    GetBuyIntentResultModelクラス
	 */
	public GetBuyIntentResultModel doGetBuyIntentApi(
			String masterSerial,
			String packageName,
			String sku,
			String type,
			String developerPayload,
			String mail,
			long price,
			String password);

	/**
	 * 	 商品購入情報 result_code, purchase_data, signature を持つリザルトモデル
	 */
	public class GetBuyIntentResultModel extends ApiResultModel {

		/**
		 * Defaults to ERR_UNKNOWN's name.
		 */
		private String result_code = GetBuyIntentResultCode.ERR_UNKNOWN.toString();
		/**
		 * Both purchase_data and signature stay null until set, so read them only alongside a
		 * checked code.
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
		public GetBuyIntentResultCode getEnumResultCode() {
			return getResultCode(GetBuyIntentResultCode.class, result_code, GetBuyIntentResultCode.ERR_UNKNOWN);
		}
	}

	enum GetBuyIntentResultCode {
		OK,
		INFO_NOPRODUCT,
		INFO_DISABLED_PRODUCT,
        INFO_ITEM_ALREADY_OWNED,
		/**
		 * Pairs with the price argument, which is the price currently displayed.
		 */
		INFO_PRICE_CHANGED,
		/**
		 * Password, lock and card outcomes are INFO codes. They are separate from the WARN
		 * parameter codes and the ERR network and unknown failures.
		 */
		INFO_WRONG_PASSWORD,
		INFO_ACCOUNT_LOCKED,
		INFO_CONFLICT,
		INFO_CARD_EXPIRED,
		INFO_CARD_ERROR,
		INFO_INSUFFICIENT_POINT,
		WARN_REQUIRED_PARAM,
		WARN_NO_MASTER_SERIAL,
		API_FAILED_LOGIN_CHECK,
		ERR_NO_NETWORK,
		ERR_UNKNOWN,
	}
}
