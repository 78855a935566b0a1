/*
 * Refreshes the user's stored mail data by running a login check at most once per
 * UPDATE_CHECK_SPAN. doUpdateMail reads snid and the encrypted password from the "SHODAI"
 * preferences and stops with NO_USER_DATA if either is empty. It then looks at lastlogincheck: a
 * missing or unparsable time, or an elapsed span, triggers
 * LoginCheckUpdateLogic.doLoginCheckAndUpdate. Success gives OK and stamps a new time through
 * updateLastLoginCheck. Failure gives API_ERROR, and a recent check gives RECENT_DATA.
 */
package com.aldatix.houdai.logic.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.inject.Inject;
import com.aldatix.houdai.logic.LoginCheckUpdateLogic;
import com.aldatix.houdai.logic.UpdateMailLogic;
import com.aldatix.houdai.util.SecureManager;
import com.aldatix.snhodai.logic.lib.util.HodaiDateUtil;

import java.text.ParseException;

public class UpdateMailLogicImpl implements UpdateMailLogic {

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000, one day counted in milliseconds; the int product stays
     * below the int limit of 2,147,483,647, so it does not overflow.
     */
    private static final long UPDATE_CHECK_SPAN = 24 * 60 * 60 * 1000;

    private static final String TAG = UpdateMailLogicImpl.class.getName();

    /**
     * ログインチェック更新ロジック 
     */
    @Inject
    private LoginCheckUpdateLogic loginCheckUpdateLogic;

    /**
     * コンテキスト 
     */
    private Context mContext;

    @Inject
    public UpdateMailLogicImpl(Context context) {
        mContext = context;
    }

    /**
     * 
     * メールアドレスのアップデート処理
     * 
     * @return メールアドレスアップデート結果
     */
    @Override
    public UpdateMailResultCode doUpdateMail() {
        Log.d(TAG, "Start doUpdateMail");

        // 戻り値用変数作成
        UpdateMailResultCode updateMailResultCode = UpdateMailResultCode.NO_USER_DATA;

        // 処理終了フラグ
        boolean bFinish = false;

        // プリファレンスインスタンス作成
        SharedPreferences pref = mContext.getSharedPreferences("SHODAI", Context.MODE_PRIVATE);

        // セキュアマネージャインスタンス作成
        SecureManager sManager = new SecureManager(mContext);

        // SharedPref読み出し
        String snId = pref.getString("snid", "");
        // The password is decrypted before the emptiness test below, so that test applies to
        // whatever decryptString returns.
        String password = sManager.decryptString(pref.getString("password", ""));

        // 処理中止判定
        if (TextUtils.isEmpty(snId) || TextUtils.isEmpty(password)) {
            Log.d(TAG, "Not user regist");
            bFinish = true;
            // NO_USER_DATA is also the starting value; bFinish is what actually skips the rest.
            updateMailResultCode = UpdateMailResultCode.NO_USER_DATA;
        }

        if (!bFinish) {
            // メールアップデート要求時刻
            String lastLoginCheck = pref.getString("lastlogincheck", "");
            boolean bUpdateMail = false;

            // メールアップデート要求経過時間算出
            try {
                // No stored time means no check has yet succeeded, so an update is forced.
                if (TextUtils.isEmpty(lastLoginCheck)) {
                    bUpdateMail = true;
                } else {
                    // isOverElapsedTime compares the stored time string with the current time
                    // using UPDATE_CHECK_SPAN. For example, a check stamped 25 hours ago leads to
                    // an update, and one stamped 2 hours ago does not.
                    if (HodaiDateUtil.isOverElapsedTime(lastLoginCheck, UPDATE_CHECK_SPAN)) {
                        bUpdateMail = true;
                    } else {
                        bUpdateMail = false;
                    }
                }
                if (bUpdateMail) {
                    // アップデート必要の場合アップデート
                    Log.d(TAG, "Mail update");
                }
            } catch (ParseException e) {
                Log.d(TAG, "ParseException", e);
                // 不正な日時の場合もアップデート(念の為)
                bUpdateMail = true;
            }

            // アップデート判定
            if (bUpdateMail) {
                // The time stamp moves only on success, so after API_ERROR the next call retries
                // at once instead of waiting for the span to pass.
                if (loginCheckUpdateLogic.doLoginCheckAndUpdate(snId, password)) {
                    // ログインチェック成功時
                    Log.d(TAG, "Mail update");
                    updateMailResultCode = UpdateMailResultCode.OK;

                    // 前回アップデート時刻設定
                    updateLastLoginCheck(pref);
                } else {
                    Log.d(TAG, "Mail failed update");
                    updateMailResultCode = UpdateMailResultCode.API_ERROR;
                }
            } else {
                // アップデート不要の場合
                Log.d(TAG, "Mail data is recent");
                updateMailResultCode = UpdateMailResultCode.RECENT_DATA;
            }
        }

        // ログ出力
        Log.d(TAG, String.format("Update mail result: %s", updateMailResultCode.toString()));

        Log.d(TAG, "End doUpdateMail");
        return updateMailResultCode;
    }

    /**
     * 
     * ログインチェック日時アップデート処理
     * 
     * @param pref
     */
    private void updateLastLoginCheck(SharedPreferences pref) {
        // Stores the current time as lastlogincheck with a synchronous commit. The format comes
        // from HodaiDateUtil.getCurrentTimeString and must be one isOverElapsedTime can parse, or
        // each later call takes the ParseException branch and updates again.
        Log.d(TAG, "Start updateLastLoginCheck");
        // 前回アップデート時刻設定
        String curTm = HodaiDateUtil.getCurrentTimeString();
        pref.edit().putString("lastlogincheck", curTm).commit();
        Log.d(TAG, "End updateLastLoginCheck");
    }
}
