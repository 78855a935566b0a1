/*
 * Declares two delivery runs, a plain one and a notify one, each returning a list of strings.
 */
package com.aldatix.snhodai.logic.lib.logic;

import java.util.ArrayList;

public interface MessageDeliverSequenceLogic {
	/**
	 * ロジックを実行する
	 */
	public ArrayList<String> doMessageDeliver();

	/**
	 * ロジックを実行する
	 */
	public ArrayList<String> doMessageDeliverNotify();

}
