package com.aldatix.snhodai.logic.lib.logic;

/**
 * Returns an int status, unlike the API layer's result model.
 */
public interface ConsumePurchaseLogic {
	/**
	 * 消費系登録ロジック
	 * 
	 * @param apiVersion
	 * @param packageName
	 * @param productId
	 * @param purchaseToken
	 * @return
	 */
	public int doConsumePurchase(
			int apiVersion,
			String packageName,
			String productId,
			String purchaseToken);
}
