/*
 * Answers whether the device currently has a connected active network, using the Context stored at
 * construction to reach ConnectivityManager.
 */
package com.aldatix.snhodai.logic.lib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * ネットワーク接続状態の確認.
 */
public class NetworkCheckUtil {

	private Context mContext;

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            context
	 */
	public NetworkCheckUtil(Context context) {
		mContext = context;
	}

	/**
	 * ネットワークに接続しているか確認する.
	 * 
	 * @return 接続中のネットワークがあればtrue
	 */
	public boolean checkNetwork() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null NetworkInfo means there is no active network; a network that is still connecting
		// counts as not connected.
		return info != null && info.isConnected();
	}
}
