/*
 * Hosts CategoryListFragment, the category list screen, by handing the shared container layout and
 * saved state to setContentFragment.
 */
package com.aldatix.houdai.activity;

import android.os.Bundle;

import com.aldatix.houdai.R;
import com.aldatix.houdai.fragment.CategoryListFragment;

/**
 * カテゴリ一覧画面のActivityクラス
 *
 */
public class CategoryListActivity extends HodaiFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentFragment(R.layout.activity_container, savedInstanceState, new CategoryListFragment());
	}
}
