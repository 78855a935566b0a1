package com.aldatix.houdai.activity;

import android.os.Bundle;

import com.aldatix.houdai.R;
import com.aldatix.houdai.fragment.UseStartFragment;

/**
 * 利用開始画面のActivityクラス
 *
 */
public class UseStartActivity extends HodaiFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_container);

		// A recreated activity gets its fragment back from the FragmentManager.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new UseStartFragment()).commit();
		}
	}
}
