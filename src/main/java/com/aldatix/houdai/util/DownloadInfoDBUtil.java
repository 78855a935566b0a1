/*
 * Keeps a SQLite table that maps each serialHead to a notification ID, so each product download
 * can reuse one ID for its notifications. getUniqueNotificationId looks up the serialHead and
 * inserts a row when none exists, letting SQLite assign the ID. It then reads the ID back with
 * getNotificationId. deleteDownloadInfo removes the mapping, and all queries go through the one
 * helper created in the constructor.
 */
package com.aldatix.houdai.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * @file    DownloadInfoDBUtil
 * @brief   SQLiteの操作を行うクラス
 * シリアルヘッダごとの通知IDをデータベースを使用して管理している．
 */
public class DownloadInfoDBUtil {

    private static final String TAG = DownloadInfoDBHelper.class.getName();
    private Context mContext = null;
    /**
     * Stays null when the constructor gets a null context, and every database method then fails on
     * first use.
     */
    private DownloadInfoDBHelper mHelper = null;

    /**
     * @class   DownloadInfoDBHelper
     * @brief   SQLiteの操作時に使用されるヘルパクラス
     */
    private class DownloadInfoDBHelper extends SQLiteOpenHelper {
        // テーブル名
        public static final String TABLE_NAME = "downloadinfo";
        // カラム名
        public static final String COLUMN_NOTIFICATION_ID = "notificationId";
        /**
         * notificationId is an INTEGER PRIMARY KEY, which SQLite treats as the row ID and fills in
         * automatically when an insert leaves it out. serialHead is unique, so there is one row
         * per serialHead.
         */
        public static final String COLUMN_SERIAL_HEAD = "serialHead";

        // テーブル作成用SQL文
        private static final String CREATE_TABLE_SQL = "create table " + TABLE_NAME + "(" +
                COLUMN_NOTIFICATION_ID + " integer primary key, " +
                COLUMN_SERIAL_HEAD + " text unique)";

        // DB名
        private static final String DBNAME = "download_info.db";

        /**
         * コンストラクタ
         * @param context コンテキスト
         */
        public DownloadInfoDBHelper(Context context) {
            // Schema version 1. Because onUpgrade does nothing, raising this number would leave
            // the existing table unchanged.
            super(context, DBNAME, null, 1);
        }

        /**
         * onCreateの実装
         * テーブル作成処理を行う
         * @param db DB
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.d(TAG, "Start onCreate");
            // Runs only when the database file is first created.
            db.execSQL(CREATE_TABLE_SQL);
        }

        /**
         * onUpgradeの実装
         * アプリのアップデートにDBの更新が必要な場合に行う
         * @param db DB
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // 現状DBのアップデート無し
        }
    }

    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    public DownloadInfoDBUtil(Context context) {
        if (context != null) {
            mContext = context;
            // ヘルパのインスタンス化
            mHelper = new DownloadInfoDBHelper(mContext);
        }
    }

    /**
     * シリアルヘッダに応じた通知IDを取得
     * @param  serialHead  シリアルヘッダ
     * @return 通知ID
     */
    public int getNotificationId(String serialHead) {
        Log.d(TAG, "Start getNotificationId");
        Log.d(TAG, String.format("serialHead: %s", serialHead));
        // Returns 0 when no row matches or the query failed.
        int notificationId = 0;

        Cursor cursor = getNotificationIdBySerialHead(serialHead);

        if (cursor != null) {
            // Only an exact single match is read; since serialHead is unique, more than one row
            // cannot occur.
            if (cursor.getCount() == 1) {
                // カーソルからの値取得
                while (cursor.moveToNext()) {
                    // Column 0 is notificationId, the only column selected.
                    notificationId = cursor.getInt(0);
                }
            }
            cursor.close();
        }

        Log.d(TAG, "End getNotificationId");
        return notificationId;
    }

    /**
     * シリアルヘッダから通知ID取得
     * @param  serialHead  シリアルヘッダ
     * @return カーソル
     */
    private Cursor getNotificationIdBySerialHead(String serialHead) {
        Log.d(TAG, "Start getNotificationIdBySerialHead");

        Cursor cursor = null;
        // DB取得
        SQLiteDatabase db = mHelper.getReadableDatabase();

        try {
            // serialHead is bound as a parameter rather than formatted into the SQL.
            String where = String.format("%s = ?", DownloadInfoDBHelper.COLUMN_SERIAL_HEAD);
            String[] columns = {DownloadInfoDBHelper.COLUMN_NOTIFICATION_ID};

            // Select
            cursor = db.query(DownloadInfoDBHelper.TABLE_NAME, columns, where, new String[]{serialHead}, null, null, null);

        } catch (Exception e) {
            // On failure the cursor stays null, which callers treat as not found.
            Log.d(TAG, "Select error", e);
        }

        Log.d(TAG, "End getNotificationIdBySerialHead");
        return cursor;
    }

    /**
     * 新規ダウンロード情報の登録
     * @param  serialHead  シリアルヘッダ
     * @return 成否
     */
    private boolean insertDownloadInfo(String serialHead) {
        Log.d(TAG, "Start insertDownloadInfo");
        Log.d(TAG, String.format("serialHead: %s", serialHead));
        boolean bResult = false;

        SQLiteDatabase db = mHelper.getWritableDatabase();

        db.beginTransaction();
        try {

            ContentValues val = new ContentValues();
            // notificationId is left out so that SQLite assigns it.
            val.put(DownloadInfoDBHelper.COLUMN_SERIAL_HEAD, serialHead);

            db.insert(DownloadInfoDBHelper.TABLE_NAME, null, val);
            // Marking success before endTransaction commits the insert. An exception skips this
            // step, and the transaction rolls back.
            db.setTransactionSuccessful();
            bResult = true;
        } catch (Exception e) {
            Log.d(TAG, "Insert error", e);
        } finally {
            db.endTransaction();
        }

        Log.d(TAG, "End insertDownloadInfo");
        return bResult;
    }

    /**
     * ダウンロード情報の削除
     * @param  serialHead  シリアルヘッダ
     * @return 成否
     */
    public boolean deleteDownloadInfo(String serialHead) {
        Log.d(TAG, "Start deleteDownloadInfo");
        Log.d(TAG,  String.format("serialHead: %s", serialHead));
        boolean bResult = false;

        SQLiteDatabase db = mHelper.getWritableDatabase();

        db.beginTransaction();
        try {
            final String condition = String.format("%s = ?", DownloadInfoDBHelper.COLUMN_SERIAL_HEAD);

            // Deleting a serialHead that is not stored removes nothing, and the method still
            // returns true when no exception occurs.
            db.delete(DownloadInfoDBHelper.TABLE_NAME, condition, new String[]{serialHead});
            db.setTransactionSuccessful();
            bResult = true;
        } catch (Exception e) {
            Log.d(TAG, "Delete error", e);
        } finally {
            db.endTransaction();
        }

        Log.d(TAG, "End deleteDownloadInfo");
        return bResult;
    }

    /**
     * ユニークな通知IDを登録処理
     * @param  serialHead  シリアルヘッダ
     * @return notificationId 通知ID
     */
    public int getUniqueNotificationId(String serialHead) {
        Log.d(TAG, "Start getUniqueNotificationId");
        Log.d(TAG, String.format("serialHead: %s", serialHead));
        int notificationId = 0;

        Cursor cursor = getNotificationIdBySerialHead(serialHead);

        if (cursor != null) {
            // カーソルが存在した場合

            cursor.moveToFirst();

            // A row already exists, so the stored ID is reused rather than a new one being
            // assigned.
            if (cursor.getCount() > 0) {
                // すでに同じシリアルヘッダーが登録されている
                Log.d(TAG, "ID is exist");
                notificationId = getNotificationId(serialHead);
            } else {
                // 存在しないので，登録する
                Log.d(TAG, "ID is new");
                // Inserting and then querying again returns the ID SQLite just assigned. If the
                // insert reports failure, the result stays 0.
                if (insertDownloadInfo(serialHead)) {
                    // 登録に成功した場合
                    notificationId = getNotificationId(serialHead);
                }
            }
            // Closes the lookup cursor here; getNotificationId opens and closes its own.
            cursor.close();
        }

        Log.d(TAG, String.format("Notification id: %s", notificationId));
        Log.d(TAG, "End getUniqueNotificationId");
        return notificationId;
    }

}
