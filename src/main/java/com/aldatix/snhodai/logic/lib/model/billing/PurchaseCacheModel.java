package com.aldatix.snhodai.logic.lib.model.billing;

import com.aldatix.snhodai.logic.lib.model.table.PurchaseDataRecord;

import java.util.List;

/**
 * Holds one page of purchased item records plus the continuation token. The list reference is kept
 * as passed, and the token is null until set.
 */
public class PurchaseCacheModel {

	/** 購入済みアイテムリスト */
	private List<PurchaseDataRecord> purchaseDataRecords;

	/** 継続トークン */
	private String continuationToken;

	/**
	 * get purchaseDataRecords
	 * @return purchaseDataRecords
	 */
	public List<PurchaseDataRecord> getPurchaseDataRecords() {
		return purchaseDataRecords;
	}

	/**
	 * set purchaseDataRecords
	 * @param aPurchaseDataRecords purchaseDataRecords
	 */
	public void setPurchaseDataRecords(List<PurchaseDataRecord> aPurchaseDataRecords) {
		this.purchaseDataRecords = aPurchaseDataRecords;
	}

	/**
	 * get continuationToken
	 * @return continuationToken
	 */
	public String getContinuationToken() {
		return continuationToken;
	}

	/**
	 * set continuationToken
	 * @param aContinuationToken continuationToken
	 */
	public void setContinuationToken(String aContinuationToken) {
		this.continuationToken = aContinuationToken;
	}

}
