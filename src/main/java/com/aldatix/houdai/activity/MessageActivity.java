package com.aldatix.houdai.activity;

import android.content.Intent;
import android.os.Bundle;

import com.aldatix.houdai.message.MessageActionDlg;

/**
 * メッセージダイアログ(MessageActionDlg)を表示する透過Activityクラス
 * 
 * <p>
 * The extras are the ones MessageActionUtil.openDialog puts. The dialog finishes this activity
 * when it is cancelled or closed, or when its script fails.
 */
public class MessageActivity extends HodaiFragmentActivity {

	/** ダイアログのタグ */
	private static final String MESSAGE_DLG_TAG = "messageActionDlg";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A recreated activity gets the dialog back from the FragmentManager.
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			MessageActionDlg dlg = MessageActionDlg.newInstance(
					intent.getBooleanExtra("indicate", false),
					intent.getStringExtra("message"),
					intent.getStringExtra("positiveBut"),
					intent.getStringExtra("neutralBut"),
					intent.getStringExtra("negativeBut"),
					intent.getStringExtra("function"),
					intent.getStringExtra("messageId"),
					intent.getStringExtra("serializeData"),
					intent.getBooleanExtra("launchType", true));
			dlg.show(getSupportFragmentManager(), MESSAGE_DLG_TAG);
		}
	}
}
