package com.aldatix.snhodai.logic.lib.model.billing;

/**
 * Pairs a purchase data list JSON with its signature string. Both start as null and are stored as
 * given, with no parsing or checking.
 */
public class GetPurchaseDataModel {

	/** 購入データリストJSON */
	private String purchaseDataList = null;

	/** 署名文字列 */
	private String dataSignature = null;

	/** Constructor */
	public GetPurchaseDataModel () {

	}

	/**
	 * Constructor
	 * @param aPurchaseDataList 購入データリストJSON
	 * @param aDataSignature 署名文字列
	 */
	public GetPurchaseDataModel (
				String aPurchaseDataList,
				String aDataSignature) {
		purchaseDataList = aPurchaseDataList;
		dataSignature = aDataSignature;
	}

	/**
	 * @return {@link #purchaseDataList}
	 */
	public String getPurchaseDataList() {
		return purchaseDataList;
	}

	/**
	 * @param aPurchaseDataList {@link #purchaseDataList}
	 */
	public void setPurchaseDataList(String aPurchaseDataList) {
		purchaseDataList = aPurchaseDataList;
	}

	/**
	 * @return {@link #dataSignature}
	 */
	public String getDataSignature() {
		return dataSignature;
	}

	/**
	 * @param aDataSignature {@link #dataSignature}
	 */
	public void setDataSignature(String aDataSignature) {
		dataSignature = aDataSignature;
	}

}
