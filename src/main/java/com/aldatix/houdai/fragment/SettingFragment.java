/*
 * Builds the settings screen: a list of rows and a shortcut checkbox. Each row is a Pair of a
 * label and its own click listener; the adapter shows the label, and a row tap runs that listener.
 * The only row added opens the billing settings activity after an analytics event. onStart loads
 * the "createshortcut" flag from the "SHODAI" preferences into the checkbox, and each click writes
 * the new checked state back.
 */
package com.aldatix.houdai.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.aldatix.houdai.R;
import com.aldatix.houdai.activity.BillingSettingActivity;
import com.aldatix.houdai.util.GoogleAnalyticsUtil;
import com.aldatix.houdai.util.KeyValueArrayAdapter;

import roboguice.fragment.RoboFragment;

/**
 * setting画面のFragment
 *
 */
public class SettingFragment extends RoboFragment {
	private static final String TAG = SettingFragment.class.getName();

	/**
	 * コンストラクタ
	 */
	public SettingFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_setting, container, false);

		setupView(rootView);

		return rootView;
	}

	private void setupView(View rootView){
		Log.d(TAG, "Start setupView");
		ListView listViewSetting = (ListView)rootView.findViewById(R.id.listView_setting);
		if(listViewSetting != null){
			// The converter shows only first as the row text, so each row's action travels with it
			// inside the adapter item.
			KeyValueArrayAdapter<Pair<String , SettingListClickListener>> adapter
					= new KeyValueArrayAdapter<Pair<String , SettingListClickListener>>(
					getActivity(),
					R.layout.setting_list_row,
					R.id.setting_row_name,
					new KeyValueArrayAdapter.Converter<Pair<String , SettingListClickListener>>() {
						@Override
						public String toDisplayString(
								Pair<String, SettingListClickListener> stringSettingListClickListenerPair) {
							return stringSettingListClickListenerPair.first;
						}
					});

			// 各列データの追加
			adapter.add(new Pair<String , SettingListClickListener>(getString(R.string.text_billing_setting),
						new SettingListClickListener(){
							@Override
							public void onClickSetting() {
								startBillingSetting();
							}
						}));

			listViewSetting.setAdapter(adapter);
			listViewSetting.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent,
										View view,
										int position,
										long id) {

					// getItemAtPosition returns the Pair stored by adapter.add, and its second
					// listener performs the row's action.
					ListView listView = (ListView)parent;
					Pair<String , SettingListClickListener> listPair
							= (Pair<String , SettingListClickListener>)listView.getItemAtPosition(position);
					listPair.second.onClickSetting();
				}
			});
		}
		Log.d(TAG, "End setupView");
	}

	@Override
	public void onStart(){
		Log.d(TAG, "onStart");
		super.onStart();

		// When the key has never been written the default true is used, so the box starts checked.
		boolean shortcutVal = this.getActivity().getSharedPreferences("SHODAI", Activity.MODE_PRIVATE)
				.getBoolean("createshortcut", true);
		CheckBox shortcut = (CheckBox) getView().findViewById(R.id.checkBox_shortcut);
		shortcut.setChecked(shortcutVal);
		// Because this runs in each onStart, the box is refreshed from storage every time the
		// screen starts.
		shortcut.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				CheckBox checkBox = (CheckBox) view;

				SharedPreferences preferences = SettingFragment.this.getActivity().getSharedPreferences(
						"SHODAI", Activity.MODE_PRIVATE);
				boolean checked = checkBox.isChecked();
				// commit writes synchronously and returns a success flag, which is not used here.
				preferences.edit().putBoolean("createshortcut", checked).commit();
			}
		});
	}

	/**
	 * 課金設定画面起動処理
	 */
	private void startBillingSetting(){
		Log.d(TAG, "Start startBillingSetting");

		// GA送信処理
		GoogleAnalyticsUtil ga = new GoogleAnalyticsUtil(getActivity());
		ga.sendButtonEvent(getString(R.string.title_activity_setting),
				getString(R.string.text_billing_setting));

		// The analytics event is sent before the billing settings activity is launched.
		Intent intent = new Intent(getActivity(), BillingSettingActivity.class);
		startActivity(intent);
		Log.d(TAG, "End startBillingSetting");
	}

	/**
	 * settingのリスト要素を押した場合のリスナーIF定義
	 */
	private interface SettingListClickListener {
		/**
		 * Lets each settings row carry its own action, so the shared item click handler needs no
		 * per-row branching.
		 */
		public void onClickSetting();
	}
}
