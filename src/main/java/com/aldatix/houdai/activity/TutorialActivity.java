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
		setContentView(R.layout.activity_drawer);
		setUpNavigationDrawer();
		setUpNavigationDrawerList(true);

		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new TutorialFragment()).commit();
		}
	}
}
