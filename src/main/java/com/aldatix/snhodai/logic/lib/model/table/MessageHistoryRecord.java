/*
 * Maps one ActiveAndroid row per message and message type, recording how often and when the
 * message was shown and checked. messageType takes MESSAGE_HISTORY_TYPE_LAUNCH or
 * MESSAGE_HISTORY_TYPE_NOTIFY, so the same message id can have one row for each type.
 */
package com.aldatix.snhodai.logic.lib.model.table;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Column.ConflictAction;
import com.activeandroid.annotation.Table;

/**
 * message_id and message_type share uniqueGroups group1, so the pair must be unique and a second
 * insert of the same pair fails instead of replacing the row; every column is notNull and fails on
 * null.
 */
@Table(name = MessageHistoryRecord.TABLE_NAME)
public class MessageHistoryRecord extends Model {

	/** テーブル名 */
	public static final String TABLE_NAME = "MESSAGE_HISTORY_RECORD";

	/** メッセージタイプ：起動時表示確認 */
	public static final int MESSAGE_HISTORY_TYPE_LAUNCH = 0;

	/** メッセージタイプ：通知タブ表示確認 */
	public static final int MESSAGE_HISTORY_TYPE_NOTIFY = 1;

	/** メッセージID */
	@Column(name = "message_id", notNull = true,
			onNullConflict = ConflictAction.FAIL,
			onUniqueConflicts = ConflictAction.FAIL,
			uniqueGroups = {"group1"})
	public String messageId;

	/** メッセージタイプ */
	@Column(name = "message_type", notNull = true,
			onNullConflict = ConflictAction.FAIL,
			onUniqueConflicts = ConflictAction.FAIL,
			uniqueGroups = {"group1"})
	public int messageType;

	/** ランダム表示確率値 */
	@Column(name = "dispersion_ratio", notNull = true,
			onNullConflict = ConflictAction.FAIL)
	public double dispersionRatio;

	/** 表示回数 */
	@Column(name = "show_count", notNull = true,
			onNullConflict = ConflictAction.FAIL)
	public int showCount;

	/** 最終表示日 */
	@Column(name = "last_show_date", notNull = true,
			onNullConflict = ConflictAction.FAIL)
	public long lastShowDate;

	/** 最終チェック時間 */
	@Column(name = "last_check_date", notNull = true,
			onNullConflict = ConflictAction.FAIL)
	public long lastCheckDate;

	/** 後で表示回数を増やすフラグ */
	@Column(name = "show_later_check", notNull = true,
			onNullConflict = ConflictAction.FAIL)
	public boolean showLaterCheck;

}
