/*
 * Turns a JSON array of item details into a list of BillingItemDetailModel with Gson.
 */
package com.aldatix.snhodai.logic.lib.util;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.aldatix.snhodai.logic.lib.model.billing.BillingItemDetailModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BillingItemDetailUtil {

	/** TAG */
	private static final String TAG = BillingItemDetailUtil.class.getName();

	/**
	 * ItemDetailsJson文字列から商品情報リストを取得
	 * @param aEshopItemDetailsJson ItemDetailsJson文字列
	 * @return 商品情報
	 */
	public static List<BillingItemDetailModel> getItemDetailsFromJson (String aEshopItemDetailsJson) {

		Log.d(TAG, "Start getItemDetailsFromJson");
		List<BillingItemDetailModel> itemDetails = null;
		try {
			Gson gson = new Gson();
			// TypeToken keeps the generic element type, so Gson builds BillingItemDetailModel
			// objects instead of maps; for a Collection type Gson creates an ArrayList, which is
			// why assigning the result to a List works.
			Type resultType = new TypeToken<Collection<BillingItemDetailModel>>(){}.getType();
			itemDetails = gson.fromJson(aEshopItemDetailsJson, resultType);
		} catch (JsonSyntaxException e) {
			Log.d(TAG, "Parse error", e);
			itemDetails = new ArrayList<BillingItemDetailModel>();
		} catch (JsonParseException e) {
			Log.d(TAG, "Parse error", e);
			itemDetails = new ArrayList<BillingItemDetailModel>();
		}
		Log.d(TAG, "End getItemDetailsFromJson");
		return itemDetails;

	}

}
