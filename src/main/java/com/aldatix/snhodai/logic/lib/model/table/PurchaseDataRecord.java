/*
 * Stores one purchase as an ActiveAndroid row with product, package, token, purchase time,
 * signature and result; only the first three columns are required.
 */
package com.aldatix.snhodai.logic.lib.model.table;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Column.ConflictAction;
import com.activeandroid.annotation.Table;

/**
 * Two composite unique keys apply: group1 is product_id plus package_name, and group2 is
 * package_name plus purchase_token, so inserting a row that repeats either pair fails;
 * package_name therefore lists FAIL once per group.
 */
@Table(name = PurchaseDataRecord.TABLE_NAME)
public class PurchaseDataRecord extends Model {

	/** テーブル名 */
	public static final String TABLE_NAME = "PURCHASE_DATA_RECORD";

	/** 製品ID */
	@Column(name = "product_id", notNull = true,
			onNullConflict = ConflictAction.FAIL,
			onUniqueConflicts = ConflictAction.FAIL,
			uniqueGroups = {"group1"})
	public String productId;

	/** パッケージ名 */
	@Column(name = "package_name", notNull = true,
			onNullConflict = ConflictAction.FAIL,
			onUniqueConflicts = {ConflictAction.FAIL, ConflictAction.FAIL},
			uniqueGroups = {"group1", "group2"})
	public String packageName;

	/** 購入トークン */
	@Column(name = "purchase_token", notNull = true,
			onNullConflict = ConflictAction.FAIL,
			onUniqueConflicts = ConflictAction.FAIL,
			uniqueGroups = {"group2"})
	public String purchaseToken;

	/** 購入時間 */
	@Column(name = "purchaseTime")
	public long purchaseTime;

	/** signature */
	@Column(name = "signature")
	public String signature;

	/** result */
	@Column(name = "result")
	public String result;

}
