package com.aldatix.snhodai.logic.lib.logic;

import android.content.Intent;
import android.os.Bundle;

/**
 * Builds a Bundle for starting the cart activity.
 */
public interface GetBuyIntentLogic {
	/**
	 * カートアクティビティを起動するIntentを取得
	 * @param apiVersion
	 * @param packageName
	 * @param productId
	 * @param productType
	 * @param developerPayload
	 * @param snid
	 * @param getBillingDlgIntentInterface
	 * @return
	 */
	public Bundle doGetBuyIntent(int apiVersion, String packageName, String productId, String productType, String developerPayload, String snid, GetBuyIntentBillingDlgCallback getBillingDlgIntentInterface);

	/**
	 * Supplied by the caller. Returns the Intent that opens the billing dialog for the given
	 * package, product and payload.
	 */
	public interface GetBuyIntentBillingDlgCallback {
		/**
		 * 課金ダイアログを起動するIntentを取得する
		 * @param packageName
		 * @param productId
		 * @param developerPayload
		 */
		public Intent getBillingDlgIntent(String packageName, String productId, String developerPayload);
	}
}
