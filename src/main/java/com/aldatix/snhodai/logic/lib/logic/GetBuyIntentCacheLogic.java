package com.aldatix.snhodai.logic.lib.logic;

/**
 * Answers ownership from cached data only. True means already purchased.
 */
public interface GetBuyIntentCacheLogic {

	/**
	 * 購入済み判定ロジック(Cache)
	 *
	 * 動作：その商品が購入済みならtrueを返す
	 *
	 * @param packageName
	 * @param productId
	 * @return
	 */
	public boolean isPurchaseCacheOwned(String packageName, String productId);
}
