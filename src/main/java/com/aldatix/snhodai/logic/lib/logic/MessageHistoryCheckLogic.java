package com.aldatix.snhodai.logic.lib.logic;

import com.aldatix.snhodai.logic.lib.model.table.MessageXmlRecord;

public interface MessageHistoryCheckLogic {
	/**
	 * Returns whether the record is to be shown. isNotifyOnly selects the notify-only case.
	 */
	public boolean isShowMessage(MessageXmlRecord recordModel, boolean isNotifyOnly);
}
