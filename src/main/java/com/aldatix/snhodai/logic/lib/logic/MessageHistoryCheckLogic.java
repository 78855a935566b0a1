package com.aldatix.snhodai.logic.lib.logic;

import com.aldatix.snhodai.logic.lib.model.table.MessageXmlRecord;

public interface MessageHistoryCheckLogic {
	/**
	 * Returns whether the record is to be shown. isLaunch selects the launch messages (false: notify).
	 */
	public boolean isShowMessage(MessageXmlRecord recordModel, boolean isLaunch);
}
