/*
 * Hosts SettingFragment, the settings screen, by handing the shared container layout and saved
 * state to setContentFragment.
 */
package com.aldatix.houdai.activity;

import android.os.Bundle;

import com.aldatix.houdai.R;
import com.aldatix.houdai.fragment.SettingFragment;

/**
 * 設定画面のActivityクラス
 *
 */
public class SettingActivity extends HodaiFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentFragment(R.layout.activity_container, savedInstanceState, new SettingFragment());
	}
}
