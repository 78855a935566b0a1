/*
 * Declares one call that returns sku details as an Android Bundle for a package, a product type, a
 * sku list and a master serial.
 */
package com.aldatix.snhodai.logic.lib.logic;

import android.os.Bundle;

import java.util.ArrayList;

public interface GetSkuDetailsLogic {

	public Bundle doGetSkuDetails(
			int apiVersion,
			String packageName,
			String productType,
			ArrayList<String> skusBundleList,
			String masterSerial);

}
