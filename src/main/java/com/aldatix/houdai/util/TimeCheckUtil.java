/*
 * Checks date strings received from elsewhere against the device clock and reports pass (true) or
 * fail (false). The comparisons are done by HodaiDateUtil. In every check a string that fails to
 * parse counts as a failure, so bad or missing data never passes. SYSTEM_TIME_DIF is the allowed
 * gap, 24 × 60 × 60 × 1000 = 86,400,000 ms.
 */
package com.aldatix.houdai.util;

import android.util.Log;

import com.aldatix.snhodai.logic.lib.util.HodaiDateUtil;

import java.text.ParseException;

public class TimeCheckUtil {

    // =========================================================================
    // 定数
    // =========================================================================
    // ログ出力用TAG
    private static final String TAG = TimeCheckUtil.class.getName();

    // システム時間の補正時間：24時間（ミリセカンド）※デバイス <-> セルラ
    private static final long SYSTEM_TIME_DIF = 24 * 60 * 60 * 1000;

    // =========================================================================
    // 公開メソッド
    // =========================================================================
    /**
     * システム日時チェック
     *
     * @param ctime CTime
     * @return true=チェックOK false=チェックNG
     */
    public static boolean checkSystemTime(String ctime) {
        Log.d(TAG, "Start checkSystemTime");
        try {
            // Fails when HodaiDateUtil reports that more than the 24-hour window lies between
            // ctime and the current time.
            if (HodaiDateUtil.isOverElapsedTime(ctime, SYSTEM_TIME_DIF)) {
                return false;
            }
        } catch (ParseException e) {
            Log.d(TAG, "checkSystemTime ParseException", e);
            // An unparseable ctime is treated like a clock mismatch.
            return false;
        }
        Log.d(TAG, "End checkSystemTime");
        return true;
    }

    /**
     * 利用停止日チェック
     *
     * @param terminate Terminate
     * @return true=チェックOK false=チェックNG
     */
    public static boolean checkTerminate(String terminate) {
        Log.d(TAG, "Start checkTerminate");
        try {
            // A negative comparison result fails the check; a result of zero or more passes it.
            if (HodaiDateUtil.compareToCurrentTime(terminate) < 0) {
                Log.d(TAG, "ErrTerminate");
                return false;
            }
        } catch (ParseException e) {
            Log.d(TAG, "checkTerminate ParseException", e);
            return false;
        }

        Log.d(TAG, "End checkTerminate");
        return true;
    }

    /**
     * 利用有効期限チェック.
     *
     * @param  expireDt 利用有効期限日付文字列
     * @return true=チェックOK false=チェックNG
     */
    public static boolean checkExpire(String expireDt) {
        Log.d(TAG, "Start checkExpire");
        // Starts as passing and only the negative-comparison or parse-failure branches clear it;
        // the result is the same as checkTerminate's, but without the error log.
        boolean bResult = true;
        try {
            if (HodaiDateUtil.compareToCurrentTime(expireDt) < 0) {
                bResult = false;
            }
        } catch (ParseException e) {
            bResult = false;
        }

        Log.d(TAG, "End checkExpire");
        return bResult;
    }
}
