/*
 * Hosts StartUpStartFragment in the drawer layout and sets up the navigation drawer, whose list is
 * filled later through onNavigationDrawerList rather than during onCreate.
 */
package com.aldatix.houdai.activity;

import android.os.Bundle;

import com.aldatix.houdai.R;
import com.aldatix.houdai.fragment.StartUpStartFragment;

/**
 * 起動画面（製品一覧画面）のActivityクラス
 *
 */
public class StartUpStartActivity extends HodaiMenuActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentFragment(R.layout.activity_drawer, savedInstanceState, new StartUpStartFragment());
		// Must run before onPostCreate, which syncs the drawer toggle.
		setUpNavigationDrawer();
	}

	/**
	 * ナビゲーションドロワーに製品一覧画面用のリストをセットする
	 * (StartUpStartFragmentから製品一覧表示のたびに呼ばれる)
	 */
	public void onNavigationDrawerList() {
		// Passes false, where TutorialActivity passes true for its list.
		setUpNavigationDrawerList(false);
	}
}
