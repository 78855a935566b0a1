/*
 * Shows the developer menu layout and opens MessageDeliverTestActivity when its button is pressed;
 * the public handler taking a View has the signature Android requires for an onClick method named
 * in layout XML.
 */
package com.aldatix.houdai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.aldatix.houdai.R;

import roboguice.activity.RoboActivity;

/**
 * 開発用メニューのActivityクラス
 *
 */
public class DeveloperMenuActivity extends RoboActivity {

	// LogCat Tag
	private static final String TAG = DeveloperMenuActivity.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_developer_menu);
	}

	public void onClickMessageDeliverTest(View view) {
		Log.d(TAG, "Start onClickMessageDeliverTest");

		Intent intent = new Intent(this, MessageDeliverTestActivity.class);
		startActivity(intent);
	}
}
