/*
 * Shows a fixed layout telling the user the network is not connected, and does nothing more than
 * finish the activity when its close button is tapped.
 */
package com.aldatix.houdai.activity;

import android.os.Bundle;
import android.view.View;

import com.aldatix.houdai.R;

/**
 * ネットワーク未接続を通知するActivityクラス
 *
 */
public class NoNetworkActivity extends HodaiFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_network);

		// 閉じるボタンで画面を終了する
		findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
