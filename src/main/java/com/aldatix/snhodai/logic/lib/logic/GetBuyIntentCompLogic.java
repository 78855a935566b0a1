/*
 * Declares one completion step that runs with a purchase's data model once a buy flow has
 * finished.
 */
package com.aldatix.snhodai.logic.lib.logic;

import com.aldatix.snhodai.logic.lib.model.billing.GetPurchaseDataModel;

public interface GetBuyIntentCompLogic {
	/**
	 * 購入完了処理（コールバック実行）<br>
	 * 動作：<br>
	 * DB保存<br>
	 * callback
	 *
	 * @param getPurchaseDataModel
	 */
	public void doCompleteBuyIntent(GetPurchaseDataModel getPurchaseDataModel);
}
