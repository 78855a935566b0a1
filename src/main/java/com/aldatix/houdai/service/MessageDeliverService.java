/*
 * Handles each alarm-triggered intent by getting message XML, running the action script of each
 * delivered message, and booking the next alarm. onHandleIntent takes the XML from the debug
 * helper in debug mode, otherwise from a download. It then asks the deliver logic for message IDs
 * and hands them to doMessageAction. doMessageAction runs each script under a static lock and
 * stores any serialized output in mSerializeStrMap, which the ActionUIMethod callbacks read when a
 * script requests a notification. setAlarm runs in the finally block and takes the next span from
 * the XML, falling back to 15 minutes.
 */
package com.aldatix.houdai.service;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.aldatix.houdai.broadcastReceiver.MessageDeliverReceiver;
import com.aldatix.houdai.message.MessageActionUtil;
import com.aldatix.houdai.util.AlarmManagerUtil;
import com.aldatix.houdai.util.DebugModeUtil;
import com.aldatix.houdai.util.MessageDeliverTestUtil;
import com.aldatix.snhodai.logic.lib.logic.MessageDeliverSequenceLogic;
import com.aldatix.snhodai.logic.lib.logic.MessageDownloadLogic;
import com.aldatix.snhodai.logic.lib.massage.MessageActionJavaScript;
import com.aldatix.snhodai.logic.lib.model.table.MessageXmlNotifyRecord;
import com.aldatix.snhodai.logic.lib.util.JavaScriptUtil;
import com.aldatix.snhodai.logic.lib.util.MessageHistoryUtil;
import com.aldatix.snhodai.logic.lib.util.MessageXmlUtil;

import java.util.ArrayList;
import java.util.HashMap;

import roboguice.service.RoboIntentService;

/**
 * アラーム発火の通知受取
 *
 */
public class MessageDeliverService extends RoboIntentService {

	/** DebugTag */
	private static final String TAG = MessageDeliverService.class.getName();

	/** ResidentApp receiver Action */
	public static final String RECEIVER_ACTION = MessageDeliverService.class.getName();

	/** Alarm default span (msec) 15min */
	public static final long DEFAULT_ALARM_SPAN = 15 * 60 * 1000;

	/** Message deliver logic */
	@Inject
	private MessageDeliverSequenceLogic messageDeliverSequenceLogic;

	/** Message deliver notify url */
	@Inject
	@Named("messageDeliverNotifyUrl")
	private String messageDeliverNotifyUrl;

	/** Message download logic. */
	@Inject
	private MessageDownloadLogic messageDownloadLogic;

	/** Serialize str map */
	HashMap<String, String> mSerializeStrMap = null;

	/** Message sync lock object */
	private static Object messageLockObject = new Object();

	/**
	 * Constructor.
	 */
	public MessageDeliverService() {
		super(MessageDeliverService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d(TAG, "Start onHandleIntent");
		// Starts empty rather than null so the isEmpty check below works when debug mode is off;
		// an empty string means no message yet and triggers the download.
		String messageXml = "";

		mSerializeStrMap = new HashMap<String, String>();

		try {
			if (intent != null) {
				Log.d(TAG, "Do message deliver");
				if (DebugModeUtil.isDebugMode(this)) {
					messageXml = writeDebugMessage();
				}

				if (messageXml.isEmpty()) {
					MessageDownloadLogic.Response response = messageDownloadLogic.downloadMessage(messageDeliverNotifyUrl,
							false);
					// The following check treats a null body the same as an empty one.
					messageXml = response.getBody();
				}

				if (messageXml != null && !messageXml.isEmpty()) {
					// A null or empty ID list skips the action step entirely.
					ArrayList<String> messageIds = messageDeliverSequenceLogic.doMessageDeliverNotify();

					if (messageIds != null && messageIds.size() > 0) {
						doMessageAction(messageIds);
					}
				}
			}
		} finally {
			// In finally so the next alarm is booked and completeWakefulIntent is called even if
			// the download or delivery throws.
			setAlarm(messageXml);
			MessageDeliverReceiver.completeWakefulIntent(intent);
		}
		Log.d(TAG, "End onHandleIntent");
	}

	/**
	 * アラーム設定処理.
	 *
	 * @param messageXml メッセージXML文字列
	 */
	private void setAlarm(String messageXml) {
		Log.d(TAG, "Start setAlarm");
		long nextSpan = 0;

		if (messageXml != null && !messageXml.isEmpty()) {
			// A span of 0 from the XML, like missing XML, falls back to DEFAULT_ALARM_SPAN; for
			// example, empty XML gives now + 900,000 ms.
			nextSpan = MessageXmlUtil.getMessagesRepeatSpan(messageXml);
		}

		if (nextSpan == 0) {
			nextSpan = DEFAULT_ALARM_SPAN;
		}

		// true for doCheckSet reschedules unconditionally, replacing any pending message alarm;
		// false for forceWakeUpFlag uses RTC, so a sleeping device is not woken.
		AlarmManagerUtil.setRTCServiceAlarm(this.getApplicationContext(), true, nextSpan,
				AlarmManagerUtil.getMessageDeliverReceiverIntent(this.getApplicationContext()), false);
		Log.d(TAG, "End setAlarm");
	}

	/**
	 * デバッグモード時のデバッグ用通知メッセージの書き込み.
	 *
	 * @return メッセージXML文字列 空の場合はメッセージ無し
	 */
	private String writeDebugMessage() {
		Log.d(TAG, "Start writeDebugMessage");
		String message = MessageDeliverTestUtil.getLocalNotifyMessageXml(this);

		// Only non-empty debug XML is written to the message table; the returned string decides
		// whether onHandleIntent still downloads.
		if (!message.isEmpty()) {
			MessageXmlUtil.updateMessageTable(message, false);
		}

		Log.d(TAG, "End writeDebugMessage");
		return message;
	}

	/**
	 * メッセージアクション実行処理.
	 *
	 * @param messageIds メッセージIDリスト
	 */
	private void doMessageAction(ArrayList<String> messageIds) {
		Log.d(TAG, "Start doMessageAction");
		for (String messageId : messageIds) {
			MessageXmlNotifyRecord messageRecord = MessageXmlUtil.getMessageNotifyData(messageId);
			// IDs with no stored record are skipped and their history is left untouched.
			if (messageRecord != null) {
				Log.d(TAG, "Start messageAction");
				// Holding the lock across the script run and the map update means a notify thread
				// started during the script cannot read mSerializeStrMap until this message's
				// entry has been stored.
				synchronized (messageLockObject) {
					Log.d(TAG, "Start doMessageActionJavaScript");

					MessageActionJavaScript.MessageActionJavaScriptMethod callJavaMethod = new ActionUIMethod();
					ArrayList<String> serializeData = new ArrayList<String>();

					Object[] paramObjs = {MessageDeliverService.this, messageRecord.messageId, callJavaMethod};
					String message = JavaScriptUtil.addJsFunction(messageRecord.action);
					JavaScriptUtil.doJavaScript(message, MessageActionJavaScript.class, paramObjs,
							serializeData);

					// Only the first serialized entry is kept, and a repeated message ID
					// overwrites the earlier entry.
					if (!serializeData.isEmpty()) {
						mSerializeStrMap.put(messageId, serializeData.get(0));
					}

					// History is updated for every message whose record was found, whether or not
					// its script produced output.
					MessageHistoryUtil.updateHistoryData(messageRecord.messageId, false);
					Log.d(TAG, "End doMessageActionJavaScript");
				}
			}
		}
		Log.d(TAG, "End doMessageAction");
	}

	/**
	 * メッセージアクション用JSメソッド
	 *
	 */
	private class ActionUIMethod implements MessageActionJavaScript.MessageActionJavaScriptMethod {

		@Override
		public void openDialog(boolean cancelable, String message, String[] button,
				String className, String messageId) {
			Log.d(TAG, "Start openDialog");
		}

		@Override
		public void closeDialog() {
			Log.d(TAG, "Start closeDialog");
		}

		@Override
		public void notify(final Bitmap resource_id, final String title, final String message,
				final String className, final String messageId) {
			Log.d(TAG, "Start notify");

			// Runs on its own thread because it must wait for messageLockObject, which
			// doMessageAction still holds while the calling script executes.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Log.d(TAG, "Thread Runnable start notify");
					synchronized (messageLockObject) {
						Log.d(TAG, "Start notify synchronized");
						String serializeStr = null;
						// With no entry for this message, notify is passed a null serialized
						// string.
						if (mSerializeStrMap != null) {
							serializeStr = mSerializeStrMap.get(messageId);
						}

						MessageActionUtil.notify(MessageDeliverService.this, resource_id, title, message,
								className, messageId, serializeStr, false);
						Log.d(TAG, "End notify synchronized");
					}
				}
			}).start();
		}

		@Override
		public void openBrowser(String link) {
			Log.d(TAG, "Start openBrowser");
		}

		@Override
		public void openDetail(String storeid) {
			Log.d(TAG, "Start openDetail");
		}

		@Override
		public void launch(String storeid) {
			Log.d(TAG, "Start launch");
		}

		@Override
		public void gotoEC(String storeid) {
			Log.d(TAG, "Start gotoEC");
		}

		@Override
		public float getScaledDensity() {
			return MessageActionUtil.getScaledDensity(MessageDeliverService.this);
		}

		@Override
		public void openUserRegist() {
			Log.d(TAG, "Start openUserRegist");
		}

	}

}
