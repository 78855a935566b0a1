package com.aldatix.snhodai.logic.lib.model.billing;

import com.google.gson.annotations.SerializedName;

/**
 * 商品情報（SkuDetailsのJSON 1件分、Gsonで展開する）.
 * 使う項目のみ持つ（他のキーはGsonが無視する）.
 */
public class BillingItemDetailModel {

	/** 表示用価格 */
	private String price;

	/** 価格（マイクロ単位） */
	@SerializedName("price_amount_micros")
	private long priceAmountMicros;

	/** 商品名 */
	private String title;

	/**
	 * @return {@link #title}
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @return {@link #price}
	 */
	public String getPrice() {
		return price;
	}

	/**
	 * @return {@link #priceAmountMicros}
	 */
	public long getPriceAmountMicros() {
		return priceAmountMicros;
	}
}
