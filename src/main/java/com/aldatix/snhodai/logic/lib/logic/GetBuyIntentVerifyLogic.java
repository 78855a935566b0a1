package com.aldatix.snhodai.logic.lib.logic;

/**
 * Returns the API layer's result code directly, not a boolean like the cache variant.
 */
public interface GetBuyIntentVerifyLogic {

	/**
	 * 購入済み判定ロジック
	 *
	 * 動作：その商品の購入済み判定結果を返す
	 *
	 * @param packageName
	 * @param productId
	 * @param productType
	 * @return
	 */
	public GetBuyIntentVerifyApiLogic.GetBuyIntentVerifyResultCode isPurchaseOwned(String packageName, String productId, String productType);
}
