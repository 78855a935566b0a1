package com.aldatix.snhodai.logic.lib.logic;

import android.os.Bundle;

/**
 * Returns purchased-item data as a Bundle, continuing from continuationToken.
 */
public interface GetPurchasesLogic {
	/**
	 * 購入済ロジック
	 *
	 * @param apiVersion
	 * @param packageName
	 * @param productType		商品種別
	 * @param continuationToken        継続トークン
	 * @param masterSerial
	 * @return 購入済情報のBundle
	 */
	public Bundle doGetPurchases(int apiVersion, String packageName, String productType, String continuationToken, String masterSerial);
}
