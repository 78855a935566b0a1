/*
 * Declares the setup step before a purchase. From the credentials and the item's name, id and
 * price, initBillingData reports whether registration, login or a usable card is missing, and
 * otherwise returns item and user details.
 */
package com.aldatix.houdai.logic;

import com.aldatix.snhodai.logic.lib.model.billing.BillingResponseModel;

/**
 *  ダイレクトコミット初期化処理を行う
 * 
 */
public interface AppBillingBuyInitLogic {

	enum InitBillingDlgResult {
		/** 成功 */
		RESULT_OK,
		/** ユーザー登録未実施 */
		RESULT_USER_REGISTRY,
		/** ログイン未実施 */
		RESULT_LOGIN,
		/** 決済カード登録未実施 */
		RESULT_CARD_REGISTRY,
		/** 決済カード有効期限 切れ */
		RESULT_CARD_EXPIRED,
		/** 決済カード有効期限 使用不可 */
		RESULT_CARD_UNUSABLE,
		/** 決済エラー */
		RESULT_ERROR,
		/** 決済以外のエラー */
		RESULT_UNKNOWN_ERROR
	}
	
	class BillingItemInfo {
		public String itemName = null;
		public String itemPrice = null;
		public long priceAmountMicros = 0;
	}

	class BillingUserInfo {
		public String cardNum = null;
		public long pointBalance = 0;
	}

	/**
	 * Defaults to RESULT_UNKNOWN_ERROR with BILLING_RESPONSE_RESULT_ERROR, and itemInfo and
	 * userInfo stay null until they are filled.
	 */
	class InitBillingDlgResultModel {
		/** 結果 */
		public InitBillingDlgResult result = InitBillingDlgResult.RESULT_UNKNOWN_ERROR;
		/** エラー内容 */
		public String errorMessage = "";
		/** レスポンスコード */
		public BillingResponseModel.ResponseCodeEnum responseCode = BillingResponseModel.ResponseCodeEnum.BILLING_RESPONSE_RESULT_ERROR;
		/** ポイント支払いあり */
		public boolean isPayPoint = false;
		/** 注文商品情報 */
		public BillingItemInfo itemInfo = null;
		/** ユーザー情報 */
		public BillingUserInfo userInfo = null;
	}

	InitBillingDlgResultModel initBillingData(String mail, String password,
			String itemName, String itemID, String itemPrice);
}
