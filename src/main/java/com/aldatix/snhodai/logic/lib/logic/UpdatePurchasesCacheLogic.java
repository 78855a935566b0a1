/*
 * Declares one update of the purchase cache for a given package name.
 */
package com.aldatix.snhodai.logic.lib.logic;

public interface UpdatePurchasesCacheLogic {
	/**
	 * 更新処理を実施する
	 * @param packageName
	 */
	public void updatePurchaseCache(String packageName);
}
