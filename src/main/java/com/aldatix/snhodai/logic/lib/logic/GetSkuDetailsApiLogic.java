/*
 * Declares a server lookup of product details for a list of skus under a master serial. It also
 * declares a result model that keeps the details as one string, plus the codes for that model.
 */
package com.aldatix.snhodai.logic.lib.logic;

import com.aldatix.snhodai.logic.lib.model.ApiResultModel;

import java.util.ArrayList;

public interface GetSkuDetailsApiLogic {

	/**
	 * アプリケーションの商品情報をサーバから取得します
	 * @param   masterSerial		マスターシリアル
	 * @param   skuList				SKUリスト
	 * @return                      GetSkuDetailsResultModelクラス
	 */
	public GetSkuDetailsResultModel doGetSkuDetailsApi(String masterSerial, ArrayList<String> skuList);

	/**
	 * 			商品詳細 result_code, items を持つリザルトモデル
	 */
	public class GetSkuDetailsResultModel extends ApiResultModel {

		private String result_code = GetSkuDetailsResultCode.ERR_UNKNOWN.toString();
		/**
		 * One string rather than a list; its format is not fixed here, and it stays null until
		 * set.
		 */
		private String items = null;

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
		 * @return items
		 */
		public String getItems() {
			return items;
		}

		/**
		 * @param items セットする items
		 */
		public void setItems(String items) {
			this.items = items;
		}
		
		@Override
		public GetSkuDetailsResultCode getEnumResultCode() {
			// Passes the inherited helper this enum's class, the stored string and ERR_UNKNOWN.
			return getResultCode(GetSkuDetailsResultCode.class, result_code, GetSkuDetailsResultCode.ERR_UNKNOWN);
		}
	}

	enum GetSkuDetailsResultCode {
		OK,
		INFO_NOPRODUCT,
		WARN_REQUIRED_PARAM,
		ERR_NO_NETWORK,
		ERR_UNKNOWN,
	}
}
