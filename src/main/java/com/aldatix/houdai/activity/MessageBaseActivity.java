package com.aldatix.houdai.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.aldatix.houdai.async.HodaiAsyncResult;
import com.aldatix.houdai.async.HodaiAsyncTaskLoader;
import com.aldatix.houdai.message.ActionUIThreadMethod;
import com.aldatix.houdai.message.MessageActionUtil;
import com.aldatix.snhodai.logic.lib.massage.MessageActionJavaScript;
import com.aldatix.snhodai.logic.lib.model.table.MessageXmlRecord;
import com.aldatix.snhodai.logic.lib.util.JavaScriptUtil;
import com.aldatix.snhodai.logic.lib.util.MessageHistoryUtil;
import com.aldatix.snhodai.logic.lib.util.MessageXmlUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 起動時メッセージのアクションを実行する透過Activityクラス
 * 
 * <p>
 * Runs the action script of each launch message named in the "bundleMessageIds" extra, the way
 * MessageDeliverService does for notify messages, then updates the history and finishes.
 */
public class MessageBaseActivity extends HodaiFragmentActivity {

	/** LogCat Tag */
	private static final String TAG = MessageBaseActivity.class.getName();

	/** AsyncLoaderで使用するID */
	private static final int ASYNC_ID_MESSAGE_ACTION = 0;

	/** Message sync lock object */
	private static Object messageLockObject = new Object();

	/** Serialize str map, keyed by message ID. Written and read under messageLockObject. */
	private HashMap<String, String> mSerializeStrMap = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "Start onCreate");
		super.onCreate(savedInstanceState);

		final ArrayList<String> messageIds = getIntent().getStringArrayListExtra("bundleMessageIds");
		// The messages run once: a recreated activity, or one without IDs, only finishes.
		if (savedInstanceState != null || messageIds == null || messageIds.isEmpty()) {
			finish();
			return;
		}

		doAsyncProcess(ASYNC_ID_MESSAGE_ACTION, new HodaiAsyncLoaderCallbacksEx<Void>(false, true) {
			@Override
			public HodaiAsyncTaskLoader<Void> getAsyncTaskLoader() {
				return new HodaiAsyncTaskLoader<Void>(getApplicationContext()) {
					@Override
					public HodaiAsyncResult<Void> hodaiLoadInBackground() {
						doMessageAction(messageIds);
						return new HodaiAsyncResult<Void>();
					}
				};
			}

			@Override
			public void onComplete(Void data) {
				// Delivered after the dialogs the scripts posted to the UI thread were started.
				finish();
			}

			@Override
			public void onError(Exception e) {
				Log.e(TAG, "Error onError", e);
				finish();
			}

			@Override
			public void onReset(HodaiAsyncTaskLoader<Void> loader) {
				Log.d(TAG, "Start onReset");
			}
		});
		Log.d(TAG, "End onCreate");
	}

	/**
	 * メッセージアクション実行処理.
	 *
	 * @param messageIds メッセージIDリスト
	 */
	private void doMessageAction(ArrayList<String> messageIds) {
		Log.d(TAG, "Start doMessageAction");
		HashMap<String, MessageXmlRecord> records = new HashMap<String, MessageXmlRecord>();
		for (MessageXmlRecord record : MessageXmlUtil.getLaunchMessages()) {
			records.put(record.messageId, record);
		}

		for (String messageId : messageIds) {
			// IDs without a stored launch message are skipped, and their history is not updated.
			MessageXmlRecord messageRecord = records.get(messageId);
			if (messageRecord != null) {
				// doOpenDialog and doNotify take the same lock, so they read this message's
				// serialize string only after it is put.
				synchronized (messageLockObject) {
					ArrayList<String> serializeData = new ArrayList<String>();
					Object[] paramObjs = {this, messageRecord.messageId, new ActionUIMethod()};
					String message = JavaScriptUtil.addJsFunction(messageRecord.action);
					JavaScriptUtil.doJavaScript(message, MessageActionJavaScript.class, paramObjs,
							serializeData);

					// Only the first serialize string is kept for each message ID.
					if (!serializeData.isEmpty()) {
						mSerializeStrMap.put(messageId, serializeData.get(0));
					}

					MessageHistoryUtil.updateHistoryData(messageRecord.messageId, true);
				}
			}
		}
		Log.d(TAG, "End doMessageAction");
	}

	/**
	 * メッセージアクション用JSメソッド
	 *
	 */
	private class ActionUIMethod extends ActionUIThreadMethod {

		@Override
		protected Activity getActivityEx() {
			return MessageBaseActivity.this;
		}

		@Override
		protected void doOpenDialog(boolean indicate, String message, String[] button,
				String function, String messageId) {
			Log.d(TAG, "Start doOpenDialog");
			synchronized (messageLockObject) {
				Intent intent = MessageActionUtil.openDialog(MessageBaseActivity.this, indicate,
						message, button, function, messageId, mSerializeStrMap.get(messageId), true);
				startActivity(intent);
			}
		}

		@Override
		protected void doCloseDialog() {
			Log.d(TAG, "Start doCloseDialog");
			MessageActionUtil.closeDialog(MessageBaseActivity.this);
		}

		@Override
		protected void doNotify(Bitmap largeIcon, String title, String message,
				String function, String messageId) {
			Log.d(TAG, "Start doNotify");
			synchronized (messageLockObject) {
				MessageActionUtil.notify(MessageBaseActivity.this, largeIcon, title, message,
						function, messageId, mSerializeStrMap.get(messageId), true);
			}
		}
	}
}
