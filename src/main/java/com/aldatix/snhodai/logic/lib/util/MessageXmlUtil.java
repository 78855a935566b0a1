/*
 * Reads and writes the message tables through ActiveAndroid: a download cache row looked up by
 * URL, and the launch (Message) and notification (MessageNotify) lists rebuilt from message XML
 * parsed with DomUtil. updateMessageTable parses the XML before touching the database, then
 * deletes and re-inserts the chosen table in one transaction, so invalid XML or a failed save
 * leaves the old rows in place. The query methods catch any exception, log it and return null, an
 * empty list or 0 instead.
 */
package com.aldatix.snhodai.logic.lib.util;

import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.aldatix.snhodai.logic.lib.model.table.MessageXmlCacheRecord;
import com.aldatix.snhodai.logic.lib.model.table.MessageXmlNotifyRecord;
import com.aldatix.snhodai.logic.lib.model.table.MessageXmlRecord;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * メッセージ情報XMLとメッセージテーブル（Message / MessageNotify / DownloadCache）の操作.
 * XMLはルート要素の下の、id属性を持つ要素を1件のメッセージとして読む.
 */
public class MessageXmlUtil {

	private static final String TAG = MessageXmlUtil.class.getName();

	/**
	 * ダウンロードキャッシュ取得.
	 * 
	 * @param url ダウンロード先URL
	 * @return キャッシュ、無ければnull
	 */
	public static MessageXmlCacheRecord getCacheData(String url) {
		Log.d(TAG, "Start getCacheData");
		MessageXmlCacheRecord cacheRecord = null;
		try {
			// executeSingle gives the first row whose Url matches, or null when there is none.
			cacheRecord = new Select().from(MessageXmlCacheRecord.class)
					.where("Url = ?", url)
					.executeSingle();
		} catch (Exception e) {
			Log.e(TAG, "Error getCacheData", e);
		}
		Log.d(TAG, "End getCacheData");
		return cacheRecord;
	}

	/**
	 * ダウンロードキャッシュ登録（読み込んだレコードは更新）.
	 * 
	 * @param cacheRecord キャッシュ
	 * @return 成功時true
	 */
	public static boolean insertCacheData(MessageXmlCacheRecord cacheRecord) {
		Log.d(TAG, "Start insertCacheData");
		boolean bResult = false;
		ActiveAndroid.beginTransaction();
		try {
			// The transaction is marked successful only when save returns a non-null id; otherwise
			// endTransaction rolls the write back.
			if (cacheRecord.save() != null) {
				ActiveAndroid.setTransactionSuccessful();
				bResult = true;
			}
		} catch (Exception e) {
			Log.e(TAG, "Error insertCacheData", e);
		} finally {
			ActiveAndroid.endTransaction();
		}
		Log.d(TAG, "End insertCacheData");
		return bResult;
	}

	/**
	 * メッセージ情報XMLでメッセージテーブルを置き換える.
	 * 
	 * @param xml メッセージ情報XML
	 * @param launch trueならMessage（起動時）、falseならMessageNotify（通知）
	 * @return 成功時true、XML不正や登録失敗時はfalse（テーブルは元のまま）
	 */
	public static boolean updateMessageTable(String xml, boolean launch) {
		Log.d(TAG, "Start updateMessageTable");
		boolean bResult = false;
		Document document = DomUtil.stringToDocument(xml);
		if (document == null) {
			Log.d(TAG, "End updateMessageTable xml is invalid");
			return false;
		}
		final List<MessageXmlRecord> records = new ArrayList<MessageXmlRecord>();
		DomUtil.traceNodes(document.getDocumentElement(), new DomUtil.INodeCallback() {
			@Override
			public boolean callbackNode(Node node) {
				// Only element nodes that carry an id become records; text, comments and elements
				// without an id are skipped.
				String id = node.getNodeType() == Node.ELEMENT_NODE ? DomUtil.getID(node) : null;
				if (id != null) {
					// A MessageXmlNotifyRecord is held in a MessageXmlRecord variable, so the same
					// field assignments fill the record for either table.
					MessageXmlRecord record = launch ? new MessageXmlRecord() : new MessageXmlNotifyRecord();
					record.messageId = id;
					record.start = DomUtil.getStartDateTimeOfLong(node);
					record.end = DomUtil.getEndDateTime(node);
					record.repeatCount = DomUtil.getRepeatCount(node);
					record.repeatSpan = DomUtil.getRepeatSpan(node);
					record.dispersion = DomUtil.getDispersion(node);
					record.checkSpan = DomUtil.getCheckSpan(node);
					record.target = DomUtil.getTarget(node);
					record.action = DomUtil.getAction(node);
					records.add(record);
				}
				return false;
			}
		});

		ActiveAndroid.beginTransaction();
		try {
			// Clears the whole chosen table inside the transaction, so the old rows are gone only
			// if every new record also saves.
			new Delete().from(launch ? MessageXmlRecord.class : MessageXmlNotifyRecord.class).execute();
			bResult = true;
			for (MessageXmlRecord record : records) {
				// The first failed save ends the loop without marking success, which rolls back
				// the delete and any rows saved before it.
				if (record.save() == null) {
					Log.d(TAG, String.format("MessageId: %s not saved", record.messageId));
					bResult = false;
					break;
				}
			}
			if (bResult) {
				ActiveAndroid.setTransactionSuccessful();
			}
		} catch (Exception e) {
			Log.e(TAG, "Error updateMessageTable", e);
			bResult = false;
		} finally {
			ActiveAndroid.endTransaction();
		}
		Log.d(TAG, "End updateMessageTable");
		return bResult;
	}

	/**
	 * 起動時メッセージ一覧.
	 * 
	 * @return メッセージ（nullでない）
	 */
	public static List<MessageXmlRecord> getLaunchMessages() {
		Log.d(TAG, "Start getLaunchMessages");
		// Starts as an empty list so that a failed query still returns a non-null list.
		List<MessageXmlRecord> messages = new ArrayList<MessageXmlRecord>();
		try {
			// Ordering by Id gives the same sequence on each call.
			messages = new Select().from(MessageXmlRecord.class).orderBy("Id").execute();
		} catch (Exception e) {
			Log.e(TAG, "Error getLaunchMessages", e);
		}
		Log.d(TAG, "End getLaunchMessages");
		return messages;
	}

	/**
	 * 通知メッセージ一覧.
	 * 
	 * @return メッセージ（nullでない）
	 */
	public static List<MessageXmlNotifyRecord> getNotifyMessages() {
		Log.d(TAG, "Start getNotifyMessages");
		List<MessageXmlNotifyRecord> messages = new ArrayList<MessageXmlNotifyRecord>();
		try {
			messages = new Select().from(MessageXmlNotifyRecord.class).orderBy("Id").execute();
		} catch (Exception e) {
			Log.e(TAG, "Error getNotifyMessages", e);
		}
		Log.d(TAG, "End getNotifyMessages");
		return messages;
	}

	/**
	 * 次回のメッセージ取得までの間隔（ルート要素のrepeatSpan）.
	 * 
	 * @param xml メッセージ情報XML
	 * @return 間隔（ms）、取得できなければ0
	 */
	public static long getMessagesRepeatSpan(String xml) {
		Document document = DomUtil.stringToDocument(xml);
		if (document == null) {
			return 0;
		}
		// The root repeatSpan is multiplied by 1000, so a value of 3600 gives 3,600,000 ms; the
		// long literal keeps the product in long arithmetic.
		return DomUtil.getRepeatSpan(document.getDocumentElement()) * 1000L;
	}

	/**
	 * 通知メッセージ取得.
	 * 
	 * @param messageId メッセージID
	 * @return メッセージ、無ければnull
	 */
	public static MessageXmlNotifyRecord getMessageNotifyData(String messageId) {
		Log.d(TAG, "Start getMessageNotifyData");
		MessageXmlNotifyRecord record = null;
		try {
			record = new Select().from(MessageXmlNotifyRecord.class)
					.where("MessageId = ?", messageId)
					.executeSingle();
		} catch (Exception e) {
			Log.e(TAG, "Error getMessageNotifyData", e);
		}
		Log.d(TAG, "End getMessageNotifyData");
		return record;
	}

	/**
	 * メッセージの行ID取得（通知IDの生成に使う）.
	 * 
	 * @param messageId メッセージID
	 * @param launch trueならMessage、falseならMessageNotify
	 * @return 行ID、無ければ0
	 */
	public static long getMessageNotifyDataID(String messageId, boolean launch) {
		Log.d(TAG, "Start getMessageNotifyDataID");
		long id = 0;
		try {
			// The launch flag picks which table is searched, and a MessageXmlNotifyRecord result
			// fits the MessageXmlRecord variable. The result stays 0 when no row matches or the
			// query fails.
			MessageXmlRecord record = new Select().from(launch ? MessageXmlRecord.class : MessageXmlNotifyRecord.class)
					.where("MessageId = ?", messageId)
					.executeSingle();
			if (record != null) {
				id = record.getId();
			}
		} catch (Exception e) {
			Log.e(TAG, "Error getMessageNotifyDataID", e);
		}
		Log.d(TAG, "End getMessageNotifyDataID");
		return id;
	}
}
