/*
 * Records when purchase data was cached and the last order id, and reaches the related
 * PurchaseDataRecord rows through a list_id column.
 */
package com.aldatix.snhodai.logic.lib.model.table;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Column.ConflictAction;
import com.activeandroid.annotation.Table;

import java.util.List;

@Table(name = PurchasesCacheRecord.TABLE_NAME)
public class PurchasesCacheRecord extends Model {

	/** テーブル名 */
	public static final String TABLE_NAME = "PURCHASES_CACHE_RECORD";

	/** 最終注文ID */
	@Column(name = "last_order_id")
	public long lastOrderId;

	/** キャッシュ時間 */
	@Column(name = "cache_time", notNull = true,
			onNullConflict = ConflictAction.FAIL)
	public long cacheTime;

	/**
	 * 購入データリスト取得
	 * @return 購入データリスト
	 */
	public List<PurchaseDataRecord> getPurchaseData() {
		// ActiveAndroid getMany selects PurchaseDataRecord rows whose list_id column equals this
		// record's id.
		return getMany(PurchaseDataRecord.class, "list_id");
	}

}
