/*
 * Describes one message's display rules as an ActiveAndroid row in the Message table: target and
 * action, a check span, how many times and how often to repeat it, a dispersion value, and a
 * start-to-end window, all numbers kept as long or int.
 */
package com.aldatix.snhodai.logic.lib.model.table;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * MessageXmlNotifyRecord extends this class, so column changes here also change the MessageNotify
 * table.
 */
@Table(name = MessageXmlRecord.TABLE_NAME)
public class MessageXmlRecord extends Model {

	/** テーブル名 */
	public static final String TABLE_NAME = "Message";

	/** メッセージID：unique */
	@Column(name = "MessageId", notNull = true, unique = true)
	public String messageId;

	/** アクション */
	@Column(name = "Action", notNull = true)
	public String action;

	/** ターゲット */
	@Column(name = "Target", notNull = true)
	public String target;

	/** チェック間隔 */
	@Column(name = "CheckSpan", notNull = true)
	public long checkSpan;

	/** 表示回数 */
	@Column(name = "RepeatCount", notNull = true)
	public int repeatCount;

	/** 表示間隔 */
	@Column(name = "RepeatSpan", notNull = true)
	public long repeatSpan;

	/** 表示確率 */
	@Column(name = "Dispersion", notNull = true)
	public long dispersion;

	/** 表示開始日時 */
	@Column(name = "Start", notNull = true)
	public long start;

	/** 表示終了日時 */
	@Column(name = "End", notNull = true)
	public long end;

}
