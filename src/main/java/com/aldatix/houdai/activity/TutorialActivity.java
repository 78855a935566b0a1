/*
 * Hosts TutorialFragment in the drawer layout and, unlike StartUpStartActivity, fills the drawer
 * list right away in onCreate, passing true.
 */
package com.aldatix.houdai.activity;

import android.os.Bundle;

import com.aldatix.houdai.R;
import com.aldatix.houdai.fragment.TutorialFragment;

/**
 * チュートリアル画面のActivityクラス
 *
 */
public class TutorialActivity extends HodaiMenuActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentFragment(R.layout.activity_drawer, savedInstanceState, new TutorialFragment());
		setUpNavigationDrawer();
		setUpNavigationDrawerList(true);
	}
}
