/*
 * Declares a read of cached purchase data for a package, taking a continuation token and returning
 * one in the result. The result holds item, data and signature lists as plain strings, with a
 * status code that is either OK or ERR_UNKNOWN.
 */
package com.aldatix.snhodai.logic.lib.logic;

import com.aldatix.snhodai.logic.lib.model.ApiResultModel;

import java.util.ArrayList;

public interface GetPurchasesCacheLogic {

	/**
	 * @param  packageName		アプリのパッケージ名
	 * @param  continuationToken	継続トークン
	 * @return                      GetPurchaseCacheResultModelクラス
	 */
	public GetPurchaseCacheResultModel getPurchaseCacheData(String packageName, String continuationToken);

	/**
	 * 			購入済情報 result_code, purchaseItemList, purchaseDataList, dataSignatureList, continuationToken を持つリザルトモデル
	 */
	public class GetPurchaseCacheResultModel extends ApiResultModel {

		private String result_code = GetPurchaseCacheResultCode.ERR_UNKNOWN.toString();
		/**
		 * The three lists are set separately and each starts as null. Nothing here keeps their
		 * lengths equal, so code that reads them by a shared index must check each size.
		 */
		private ArrayList<String> purchaseItemList = null;
		private ArrayList<String> purchaseDataList = null;
		private ArrayList<String> dataSignatureList = null;
		/**
		 * Null until set; it is passed back to getPurchaseCacheData for the next read.
		 */
		private String continuationToken = null;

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
		 * @return purchaseItemList
		 */
		public ArrayList<String> getPurchaseItemList() {
			// Each getter hands back the stored list itself, not a copy.
			return purchaseItemList;
		}

		/**
		 * @param purchaseItemList セットする purchaseItemList
		 */
		public void setPurchaseItemList(ArrayList<String> purchaseItemList) {
			this.purchaseItemList = purchaseItemList;
		}

		/**
		 * @return purchaseDataList
		 */
		public ArrayList<String> getPurchaseDataList() {
			return purchaseDataList;
		}

		/**
		 * @param purchaseDataList セットする purchaseDataList
		 */
		public void setPurchaseDataList(ArrayList<String> purchaseDataList) {
			this.purchaseDataList = purchaseDataList;
		}

		/**
		 * @return dataSignatureList
		 */
		public ArrayList<String> getDataSignatureList() {
			return dataSignatureList;
		}

		/**
		 * @param dataSignatureList セットする dataSignatureList
		 */
		public void setDataSignatureList(ArrayList<String> dataSignatureList) {
			this.dataSignatureList = dataSignatureList;
		}

		/**
		 * @return continuationToken
		 */
		public String getContinuationToken() {
			return continuationToken;
		}

		/**
		 * @param continuationToken セットする continuationToken
		 */
		public void setContinuationToken(String continuationToken) {
			this.continuationToken = continuationToken;
		}

		@Override
		public GetPurchaseCacheResultCode getEnumResultCode() {
			return getResultCode(GetPurchaseCacheResultCode.class, result_code, GetPurchaseCacheResultCode.ERR_UNKNOWN);
		}
	}

	/**
	 * Only two codes: the cache read has no network or parameter warnings, unlike the API result
	 * enums.
	 */
	enum GetPurchaseCacheResultCode {
		OK,
		ERR_UNKNOWN,
	}
}
