/*
 * Hosts UpdateFragment, the reinstall screen, by handing the shared container layout and saved
 * state to setContentFragment.
 */
package com.aldatix.houdai.activity;

import android.os.Bundle;

import com.aldatix.houdai.R;
import com.aldatix.houdai.fragment.UpdateFragment;

/**
 * 再インストール画面のActivityクラス
 *
 */
public class UpdateActivity extends HodaiFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentFragment(R.layout.activity_container, savedInstanceState, new UpdateFragment());
	}
}
