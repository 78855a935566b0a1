/*
 * Declares the purchase step. buyItemProcess takes the credentials, a signature and the item's id,
 * name, price, micro amount and currency code, and returns a result that defaults to
 * RESULT_UNKNOWN_ERROR, with dataModel null unless set.
 */
package com.aldatix.houdai.logic;

import com.aldatix.snhodai.logic.lib.model.billing.GetPurchaseDataModel;

/**
 * ダイレクトコミットアイテム決済処理を行う
 * 
 */
public interface AppBillingBuyItemLogic {

	enum BuyBillingDlgResult {
		/** 成功 */
		RESULT_OK,
		/** 決済エラー */
		RESULT_ERROR,
		/** 決済エラー(処理中断) */
		RESULT_ERROR_RESTART,
		/** 決済以外のエラー */
		RESULT_UNKNOWN_ERROR,
		/** 全エラー(処理中断) */
		RESULT_UNKNOWN_ERROR_RESTART
	}

	class BuyBillingDlgResultModel {
		/** 結果 */
		public BuyBillingDlgResult result = BuyBillingDlgResult.RESULT_UNKNOWN_ERROR;
		/** エラー内容 */
		public String errorMessage = "";
		/** 決済成功時 */
		public GetPurchaseDataModel dataModel = null;
	}

	BuyBillingDlgResultModel buyItemProcess(String mail, String password,
			String signature, String itemId, String itemName,
			String itemPrice, long priceAmountMicros, String priceCurrencyCode);
}
