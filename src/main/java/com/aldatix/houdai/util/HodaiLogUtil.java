/*
 * Appends one tab-separated, CRLF-terminated line per event to the "authlog" file in a "logs"
 * directory prepared by HodaiFileUtil. writeOpenLog is the OPEN entry point and passes the
 * execution type as an extra column; writeLog holds MHApp.logFileLockObject while preparing the
 * file and writing, so writers that synchronise on that lock never interleave lines; createLog
 * builds the line text.
 */
package com.aldatix.houdai.util;

import android.content.Context;
import android.util.Log;

import com.aldatix.houdai.MHApp;
import com.aldatix.snhodai.logic.lib.util.HodaiFileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class HodaiLogUtil {

	private static final String TAG = HodaiLogUtil.class.getName();

	/** Openログ用補足 */
	public enum OpenLogExeType {
		/** 大台アプリ */ App,
		/** 大台サービス */Service,
		/** 旧大台Lib */oldsdk
	}

	public enum LogType {
		/** Openログ */OPEN,
	}

	/**
	 * Openログを書き込み
	 * @param context コンテキスト
	 * @param masterSerial マスタシリアル
	 * @param licenseStr ライセンスシリアル
	 * @param appSerialHead アプリのシリアルヘッド
	 * @param exeType OPENログの実行種類
	 */
	public static void writeOpenLog(Context context, String masterSerial, String licenseStr, String appSerialHead, OpenLogExeType exeType) {

		Log.d(TAG, "Start writeOpenLog");

		// The enum name, e.g. "Service", becomes the column after the timestamp.
		writeLog(context, LogType.OPEN, masterSerial, licenseStr, appSerialHead, exeType.toString());

		Log.d(TAG, "End writeOpenLog");
	}

	/**
	 * ログファイルを書き出す
	 * @param context コンテキスト
	 * @param type ログタイプ
	 * @param masterSerial マスターシリアル
	 * @param licenseStr ライセンスキー
	 * @param appSerialHead アプリシリアルヘッド
	 * @param params その他のデータ
	 */
	public static void writeLog(Context context, LogType type, String masterSerial, String licenseStr, String appSerialHead, String ...params) {

		Log.d(TAG, "Start writeLog");

		// Lock object shared app-wide through MHApp, not owned by this class.
		synchronized ( MHApp.logFileLockObject ) {

			try {

				File hodaiLogFile = HodaiFileUtil.readyFileDirectorySystemFile(context, "logs", "authlog");	

				String logStr = createLog(type, masterSerial, licenseStr, appSerialHead, params);

				// Opened in append mode with UTF-8 encoding; an IOException is only logged, so
				// callers are never told a write failed.
				PrintWriter printWriter = new PrintWriter(new OutputStreamWriter(new FileOutputStream(hodaiLogFile, true), "UTF-8"));

				printWriter.print(logStr);

				printWriter.close();
			}
			catch (IOException e) {
				Log.d(TAG, "writeLog IOException", e);
			}

			Log.d(TAG, "End writeLog");
		}
	}

	/**
	 * ログデータを１行形式にして返す
	 * @param type ログタイプ
	 * @param masterSerial マスターシリアル
	 * @param licenseStr ライセンスキー
	 * @param appSerialHead アプリシリアルヘッド
	 * @param params その他のデータ
	 * @return ログデータ
	 */
	private static String createLog(LogType type, String masterSerial, String licenseStr, String appSerialHead, String ...params) {
		Log.d(TAG, "Start createLog");

		Log.d(TAG, String.format("type: %s masterSerial: %s licenseStr: %s appSerialHead: %s params size: %d", type.toString(),masterSerial,licenseStr, appSerialHead, params.length));

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		// Timestamp uses the "JST" zone for both the formatter and the calendar, whatever the
		// device zone.
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("JST"));
		Calendar clCur = Calendar.getInstance(TimeZone.getTimeZone("JST"));

		String logTime = simpleDateFormat.format(clCur.getTime());
		// Column order is type, master serial, license, serial head, timestamp, then each param
		// after its own tab; null values print as "null", e.g. "OPEN\tm\tl\th\t<time>\tApp\r\n".
		String logStr = String.format("%s\t%s\t%s\t%s\t%s", type.toString(), masterSerial, licenseStr, appSerialHead, logTime);
		for ( String param : params ) {
			String addParam = String.format("\t%s", param);
			logStr = logStr.concat(addParam);
		}
		logStr = logStr.concat("\r\n");

		Log.d(TAG, String.format("Create log: %s", logStr));

		Log.d(TAG, "End createLog");

		return logStr;

	}
	
}
