/*
 * Converts and compares UTC timestamps written in the DATE_FORMAT pattern, such as
 * "...T10:00:05.123Z". Each method builds its own SimpleDateFormat and pins it to UTC. The
 * comparison methods first parse their strings through convertDateStringToCalendar, so a string
 * that does not match the pattern reaches the caller as a ParseException. The current time is
 * taken from a UTC Calendar at the moment of the call.
 */
package com.aldatix.snhodai.logic.lib.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class HodaiDateUtil {

	private static final String TAG = HodaiDateUtil.class.getName();

	/**
	 * The trailing Z is a quoted literal, so it is matched as text rather than read as a zone. The
	 * UTC zone set on each formatter is what makes the digits be read and written as UTC. The dot
	 * and SSS are part of the pattern, so a string without milliseconds does not parse.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

	/**
	 * @return 現在時刻
	 */
	public static String getCurrentTimeString() {

		Log.d(TAG, "Start getCurrentTimeString");

		// 現在時刻を取得
		Calendar clCur = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		SimpleDateFormat formatDate = new SimpleDateFormat(DATE_FORMAT);
		formatDate.setTimeZone(TimeZone.getTimeZone("UTC"));  // message is UTC.
		String curTm = formatDate.format(clCur.getTime());

		Log.d(TAG, String.format("Current time: %s", curTm));

		Log.d(TAG, "End getCurrentTimeString");
		return curTm;
	}

	/**
	 * 日付文字列からCalendar型に変換します
	 *
	 * @param date 日付
	 * @return Calendar型に変換された日付文字列
	 */
	public static Calendar convertDateStringToCalendar(String date) throws ParseException {

		Log.d(TAG, "Start convertDateStringToCalendar");
		Log.d(TAG, String.format("date: %s", date));

		// 日付をDate型に変換
		SimpleDateFormat formatDate = new SimpleDateFormat(DATE_FORMAT);
		// Without this, the string would be read in the device's default zone and shifted by that
		// zone's offset.
		formatDate.setTimeZone(TimeZone.getTimeZone("UTC"));  // message is UTC.
		Date dtDate = new Date(formatDate.parse(date).getTime());

		// Calendarにセットして返す
		Calendar clDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		clDate.setTime(dtDate);

		Log.d(TAG, "End convertDateStringToCalendar");
		return clDate;
	}

	/**
	 * Calendar型から日付文字列を変換します
	 *
	 * @param calendar 日付
	 * @return 文字列形式の日付
	 */
	public static String convertCalendarToDateString(Calendar calendar) {

		Log.d(TAG, "Start convertCalendarToDateString");
		Log.d(TAG, String.format("calendar: %s", calendar.toString()));

		SimpleDateFormat formatDate = new SimpleDateFormat(DATE_FORMAT);
		formatDate.setTimeZone(TimeZone.getTimeZone("UTC"));  // message is UTC.
		String strDate = formatDate.format(calendar.getTime());

		Log.d(TAG, "End convertCalendarToDateString");
		return strDate;
	}

	/**
	 * 現在時刻と比較します
	 *
	 * @param compTime 比較する時間
	 * @return 1: compTime is after current time
	 * 0: same time
	 * -1: compTime is before current time
	 */
	public static int compareToCurrentTime(String compTime) throws ParseException {

		Log.d(TAG, "Start compareToCurrentTime");
		Log.d(TAG, String.format("compTime: %s", compTime));

		Calendar clParent = HodaiDateUtil.convertDateStringToCalendar(compTime);
		Calendar clCur = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		Log.d(TAG, String.format("curretTime: %s", clCur.toString()));

		// A positive result means compTime is later than now, zero means it is equal to the
		// millisecond, and negative means it is earlier. Now is captured on the line above, so a
		// stamp equal to the current time already counts as earlier.
		int nResult = clParent.compareTo(clCur);
		Log.d(TAG, String.format("Compare result is %d", nResult));

		Log.d(TAG, "End compareToCurrentTime");
		return nResult;
	}

	/**
	 * 比較します
	 *
	 * @param parentTime 比較の基準となる時間
	 * @param compTime   比較する時間
	 * @return 1: parentTime is after compTime
	 * 0: same time
	 * -1: parentTime is before compTime
	 */
	public static int compareTime(String parentTime, String compTime) throws ParseException {

		Log.d(TAG, "Start compareTime");
		Log.d(TAG, String.format("parentTime: %s compTime: %s", parentTime, compTime));

		Calendar clParent = HodaiDateUtil.convertDateStringToCalendar(parentTime);
		Calendar clComp = HodaiDateUtil.convertDateStringToCalendar(compTime);

		int nResult = clParent.compareTo(clComp);
		Log.d(TAG, String.format("Compare result is %d", nResult));

		Log.d(TAG, "End compareTime");
		return nResult;
	}

	/**
	 * 所定時刻からの経過時間を判定します
	 *
	 * @param checkTime 判定する時刻
	 * @param time      判定時間
	 * @return true:判定時間以上経過済み
	 * false:判定時間以内
	 */
	public static boolean isOverElapsedTime(String checkTime, long time)
			throws ParseException {

		Log.d(TAG, "Start isOverElapsedTime");
		Log.d(TAG, String.format("checkTime: %s", checkTime));

		Calendar clParent = HodaiDateUtil.convertDateStringToCalendar(checkTime);
		Calendar clCur = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		Log.d(TAG, String.format("curretTime: %s", clCur.toString()));

		// The difference is in milliseconds, so time must be given in milliseconds, and it is
		// tested in both directions. With time 3000, a checkTime 5000 ms in the past or 5000 ms in
		// the future gives true. A checkTime exactly 3000 ms away in either direction gives false.
		long lTimeDif = clCur.getTimeInMillis() - clParent.getTimeInMillis();

		boolean bResult;
		if (lTimeDif > time || lTimeDif < -1 * time) {
			Log.d(TAG, "Check time is over");
			bResult = true;
		} else {
			Log.d(TAG, "Check time is not over");
			bResult = false;
		}
		Log.d(TAG, String.format("Check result: %s", Boolean.toString(bResult)));

		Log.d(TAG, "End isOverElapsedTime");
		return bResult;
	}
}
