/*
 * Reuses every MessageXmlRecord column but stores its rows in the separate MessageNotify table.
 */
package com.aldatix.snhodai.logic.lib.model.table;

import com.activeandroid.annotation.Table;

@Table(name = MessageXmlNotifyRecord.TABLE_NAME)
public class MessageXmlNotifyRecord extends MessageXmlRecord {

	/** テーブル名 */
	public static final String TABLE_NAME = "MessageNotify";

}
