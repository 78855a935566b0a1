/*
 * Keeps one ActiveAndroid row per message id and type (0 when typeLaunch is true, 1 otherwise),
 * recording show count, last show and check times, a show-later flag and a random dispersion
 * ratio. Each update method looks up the row, inserts a zero-initialised one when it is missing,
 * changes its fields and saves inside its own transaction. It returns false when the row could not
 * be created or saved.
 */
package com.aldatix.snhodai.logic.lib.util;

import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.aldatix.snhodai.logic.lib.model.table.MessageHistoryRecord;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.TimeZone;

public class MessageHistoryUtil {

	private static final String TAG = MessageHistoryUtil.class.getName();

	/**
	 * A query error also yields null, so callers treat it like a missing row and insert a new one.
	 */
	public static MessageHistoryRecord getHistoryData(String messageId, boolean typeLaunch) {
		Log.d(TAG, "Start getHistoryData");
		MessageHistoryRecord historyRecord = null;
		try {
			historyRecord = new Select().from(MessageHistoryRecord.class)
					.where("message_id = ?", messageId)
					.and("message_type = ?", Integer.valueOf(typeLaunch ? 0 : 1))
					.executeSingle();
		} catch (Exception e) {
			Log.e(TAG, "Error getHistoryData", e);
		}
		Log.d(TAG, "End getHistoryData");
		return historyRecord;
	}

	public static boolean insertHistoryData(MessageHistoryRecord historyRecord) {
		Log.d(TAG, "Start insertHistoryData");
		boolean bResult = false;
		// setTransactionSuccessful marks the transaction to commit at endTransaction; if save
		// throws, it is skipped and endTransaction rolls the transaction back.
		ActiveAndroid.beginTransaction();
		try {
			historyRecord.save();
			ActiveAndroid.setTransactionSuccessful();
			bResult = true;
		} catch (Exception e) {
			Log.e(TAG, "Error insertHistoryData", e);
		} finally {
			ActiveAndroid.endTransaction();
		}
		Log.d(TAG, "End insertHistoryData");
		return bResult;
	}

	public static MessageHistoryRecord insertInitialHistoryData(String messageId, boolean typeLaunch) {
		Log.d(TAG, "Start insertInitialHistoryRecord");
		MessageHistoryRecord historyRecord = new MessageHistoryRecord();
		historyRecord.messageId = messageId;
		historyRecord.showCount = 0;
		historyRecord.lastShowDate = 0L;
		historyRecord.showLaterCheck = false;
		historyRecord.messageType = typeLaunch ? 0 : 1;
		// 分散確率
		double randomValue = Math.random();
		// Math.random lies in [0, 1); truncating to five places turns 0.734219876 into 0.73421, so
		// the stored ratio is at most 0.99999.
		BigDecimal bdRound = new BigDecimal(randomValue).setScale(5,
				BigDecimal.ROUND_DOWN);
		historyRecord.dispersionRatio = bdRound.doubleValue();
		// A failed insert returns null, which the update methods treat as nothing to update.
		if (!insertHistoryData(historyRecord)) {
			historyRecord = null;
		}
		Log.d(TAG, "End insertInitialHistoryRecord");
		return historyRecord;
	}

	public static boolean updateShowLaterCheck(String messageId, boolean showLaterCheck, boolean typeLaunch) {
		Log.d(TAG, "Start updateShowLaterCheck");
		boolean bResult = false;
		MessageHistoryRecord historyRecord = getHistoryData(messageId, typeLaunch);
		if (historyRecord == null) {
			// A freshly inserted record is saved a second time below, once the change is applied.
			historyRecord = insertInitialHistoryData(messageId, typeLaunch);
		}
		if (historyRecord != null) {
			historyRecord.showLaterCheck = showLaterCheck;

			ActiveAndroid.beginTransaction();
			try {
				historyRecord.save();
				bResult = true;
				ActiveAndroid.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e(TAG, "Error updateShowLaterCheck", e);
			} finally {
				ActiveAndroid.endTransaction();
			}
		}
		Log.d(TAG, "End updateShowLaterCheck");
		return bResult;
	}

	public static boolean updateHistoryData(String messageId, boolean typeLaunch) {
		Log.d(TAG, "Start updateHistoryData");
		boolean bResult = false;
		MessageHistoryRecord historyRecord = getHistoryData(messageId, typeLaunch);
		if (historyRecord == null) {
			historyRecord = insertInitialHistoryData(messageId, typeLaunch);
		}
		if (historyRecord != null) {
			// For a message with no row yet, the count goes from the inserted 0 to 1.
			historyRecord.showCount++;
			// getTimeInMillis is epoch milliseconds whatever the zone, so the UTC zone does not
			// change the stored value.
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			historyRecord.lastShowDate = cal.getTimeInMillis();
			ActiveAndroid.beginTransaction();
			try {
				historyRecord.save();
				bResult = true;
				ActiveAndroid.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e(TAG, "Error updateHistoryData", e);
			} finally {
				ActiveAndroid.endTransaction();
			}
		}
		Log.d(TAG, "End updateHistoryData");
		return bResult;
	}

	public static boolean updateCheckHistoryData(String messageId, boolean typeLaunch) {
		Log.d(TAG, "Start updateCheckHistoryData");
		boolean bResult = false;
		MessageHistoryRecord historyRecord = getHistoryData(messageId, typeLaunch);
		if (historyRecord == null) {
			historyRecord = insertInitialHistoryData(messageId, typeLaunch);
		}
		if (historyRecord != null) {
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			// Only lastCheckDate changes here; showCount and lastShowDate stay as they were.
			historyRecord.lastCheckDate = cal.getTimeInMillis();
			ActiveAndroid.beginTransaction();
			try {
				historyRecord.save();
				bResult = true;
				ActiveAndroid.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e(TAG, "Error updateCheckHistoryData", e);
			} finally {
				ActiveAndroid.endTransaction();
			}
		}
		Log.d(TAG, "End updateCheckHistoryData");
		return bResult;
	}
}
