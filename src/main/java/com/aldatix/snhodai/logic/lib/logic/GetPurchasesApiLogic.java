/*
 * Declares a fetch of purchase records for a package under a master serial, starting after a given
 * order ID. The result carries the decoded purchase models, a continuation token and a lastOrderId
 * of its own. A caller can feed that lastOrderId into its next call, so each fetch picks up where
 * the last one ended.
 */
package com.aldatix.snhodai.logic.lib.logic;

import com.aldatix.snhodai.logic.lib.model.ApiResultModel;
import com.aldatix.snhodai.logic.lib.model.billing.GetPurchaseDataModel;

import java.util.ArrayList;

public interface GetPurchasesApiLogic {
	/**
	 * 購入済情報を取得します
	 * @param   masterSerial		マスターシリアル
	 * @param   packageName         アプリケーションパッケージ名
	 * @param   lastOrderId         最終取得オーダーID
	 * @return                      GetPurchasesResultModelクラス
	 */
	public GetPurchasesResultModel doGetPurchasesApi(String masterSerial,String packageName, long lastOrderId);

	/**
	 * 			購入済情報 result_code, purchaseDataList, continuationToken, lastOrderId を持つリザルトモデル
	 */
	public class GetPurchasesResultModel extends ApiResultModel {

		private String result_code = GetPurchasesResultCode.ERR_UNKNOWN.toString();
		/**
		 * Null, not empty, until set; callers must check for null before iterating.
		 */
		private ArrayList<GetPurchaseDataModel> purchaseDataList = null;
		private String continuationToken = null;
		/**
		 * Stays 0 until set, so a result that was never filled in would restart a follow-up fetch
		 * from order ID 0.
		 */
		private long lastOrderId = 0;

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
		 * @return purchaseDataList
		 */
		public ArrayList<GetPurchaseDataModel> getPurchaseDataList() {
			// Returns the stored list itself, so changes a caller makes to it also change this
			// model.
			return purchaseDataList;
		}

		/**
		 * @param purchaseDataList セットする purchaseDataList
		 */
		public void setPurchaseDataList(ArrayList<GetPurchaseDataModel> purchaseDataList) {
			this.purchaseDataList = purchaseDataList;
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

		/**
		 * @return lastOrderId
		 */
		public long getLastOrderId() {
			return lastOrderId;
		}

		/**
		 * @param lastOrderId セットする lastOrderId
		 */
		public void setLastOrderId(long lastOrderId) {
			this.lastOrderId = lastOrderId;
		}

		@Override
		public GetPurchasesResultCode getEnumResultCode() {
			return getResultCode(GetPurchasesResultCode.class, result_code, GetPurchasesResultCode.ERR_UNKNOWN);
		}
	}

	enum GetPurchasesResultCode {
		OK,
		/**
		 * A code outside OK, so callers that look only for OK must decide separately how to handle
		 * it.
		 */
		INFO_NOT_MODIFIED,
		WARN_REQUIRED_PARAM,
		WARN_NO_MASTER_SERIAL,
		ERR_NO_NETWORK,
		ERR_UNKNOWN,
	}
}
