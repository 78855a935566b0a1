package com.aldatix.snhodai.logic.lib.wrapper;

/**
 * API呼び出し時にネットワークが利用できない場合のコールバック.
 */
public interface ApiNoNetworkCallback {

	/**
	 * ネットワーク未接続時に呼び出される.
	 */
	public void doNoNetworkError();
}
