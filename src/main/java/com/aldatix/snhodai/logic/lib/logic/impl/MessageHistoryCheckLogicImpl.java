/*
 * Decides from a message's stored display history whether it may be shown now. isShowMessage loads
 * the history record for the message ID and launch flag, or creates one. It then runs checks in a
 * fixed order: deferral flag, display count, display window with a dispersion offset, check
 * interval, repeat interval. The first failing check ends the chain, and true is returned only
 * when every check passes. Times are epoch milliseconds compared against the current time, while
 * spans and dispersion from the message are in seconds and are multiplied by 1000.
 */
package com.aldatix.snhodai.logic.lib.logic.impl;

import android.util.Log;

import com.aldatix.snhodai.logic.lib.logic.MessageHistoryCheckLogic;
import com.aldatix.snhodai.logic.lib.model.table.MessageHistoryRecord;
import com.aldatix.snhodai.logic.lib.model.table.MessageXmlRecord;
import com.aldatix.snhodai.logic.lib.util.MessageHistoryUtil;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * メッセージ履歴チェック処理<br>
 * メッセージ表示可否判定処理の実装クラス
 *
 */
public class MessageHistoryCheckLogicImpl implements MessageHistoryCheckLogic {
    private static final String TAG = MessageHistoryCheckLogicImpl.class.getName();
    /**
     * One day in milliseconds, that is 86,400,000. Because it is a double, the future-date
     * comparisons below are done in floating point.
     */
    private static final double CHECK_PASS_DATE_SPAN = 24 * 60 * 60 * 1000; // 24 * 60 * 60 * 1000ms

    /**
     * 起動時メッセージの表示チェック処理<br>
     * メッセージの表示可否のチェック処理を行う。
     * @param messageRecord チェック対象のメッセージ
     * @param isLaunch 起動時データかどうかの判断
     * @return true : 表示可能 false: 表示不可
     */
    @Override
    public boolean isShowMessage(MessageXmlRecord messageRecord, boolean isLaunch) {

        Log.d(TAG, "Start isShowLaunchMessage");

        boolean bResult = false;

        // メッセージ表示履歴情報の取得
        MessageHistoryRecord historyData = MessageHistoryUtil.getHistoryData(messageRecord.messageId, isLaunch);
        // A message seen for the first time gets initial history inserted, so the checks below run
        // against a stored record.
        if (historyData == null) {
            // メッセージ表示履歴情報がない場合は初期情報を作成して使用する
            historyData = MessageHistoryUtil.insertInitialHistoryData(messageRecord.messageId, isLaunch);
        }

        // 後でチェックのチェックを行う
        if (isCheckShowLater(historyData)) {
            // 後でフラグありの場合は表示しない
        // 表示回数の確認を行う
        } else if (isOverShowCount(historyData, messageRecord.repeatCount)) {
            // 表示回数を超える場合は表示しない
        // 表示期間のチェックを行う
        } else if (!isInShowSpan(historyData, messageRecord.start, messageRecord.end, messageRecord.dispersion)) {
            // true : 適応OK false : 適応NG
        // 前回チェック日付からのチェック日時の確認を行う
        } else if (!isPassedCheckSpan(historyData, messageRecord.checkSpan)) {
            // true : 適応OK false : 適応NG
        // 前回表示日付からの繰り返し間隔日数の確認を行う
        } else if (!isPassedRepeatSpan(historyData, messageRecord.repeatSpan)) {
            // true : 適応OK false : 適応NG
        } else {
            Log.d(TAG, "Show message");
            bResult = true;
        }

        Log.d(TAG, String.format("isShowLaunchMessage result MessageId: %s result: %s",messageRecord.messageId, Boolean.toString(bResult)));

        Log.d(TAG, "End isShowLaunchMessage");

        return bResult;
    }

    /**
     * 表示メッセージ後でフラグチェック処理
     * @param historyRecord メッセージ履歴情報
     * @return true : 後でフラグあり false : 後でフラグなし
     */
    private boolean isCheckShowLater(MessageHistoryRecord historyRecord) {

        Log.d(TAG, "Start checkShowLater");

        // 表示メッセージを後でフラグ
        boolean bResult = historyRecord.showLaterCheck;

        Log.d(TAG, String.format("Check result: %s", Boolean.toString(bResult)));

        Log.d(TAG, "End checkShowLater");

        return bResult;
    }

    /**
     * 表示回数の確認処理
     * @param historyRecord メッセージ履歴情報
     * @param repeatCount 表示回数
     * @return true : 表示回数超過 false : 表示回数以内
     */
    private boolean isOverShowCount(MessageHistoryRecord historyRecord, int repeatCount) {

        Log.d(TAG, "Start isOverShowCount");

        boolean bResult = false;
        // The display about to happen is counted before the comparison. With repeatCount 3, a
        // showCount of 2 gives 3, which is allowed, and a showCount of 3 gives 4, which is over
        // the limit. A repeatCount of 0 or less always blocks.
        int repeatCountAddCount = historyRecord.showCount + 1;

        // 既に表示した回数をチェック
        if (repeatCountAddCount > repeatCount) {
            Log.d(TAG, "Over show count");
            bResult = true;
        }

        Log.d(TAG, String.format("Check result: %s", Boolean.toString(bResult)));

        Log.d(TAG, "End isOverShowCount");

        return bResult;
    }

    /**
     * 表示期間チェック処理
     * @param historyRecord メッセージ履歴情報
     * @param startShowDate 表示開始日
     * @param endShowDate 表示終了日
     * @param dispersion 表示日時分散の最大秒数
     * @return true : 表示期間内 false : 表示期間以外
     */
    private boolean isInShowSpan(MessageHistoryRecord historyRecord, long startShowDate, long endShowDate, long dispersion) {

        Log.d(TAG, "Start isInShowSpan");

        boolean bResult = false;
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        long nowDate = cal.getTimeInMillis();

        // 表示期間内か
        long dispersionDate = (long)(1000 * dispersion * historyRecord.dispersionRatio); // 引数の秒を分散日時ミリ秒にする
        long dispersionStartShowDate = startShowDate + dispersionDate;
        if (dispersionStartShowDate <= nowDate && endShowDate >= nowDate) {
            Log.d(TAG, "Show period");
            bResult = true;
        }

        Log.d(TAG, String.format("Check result: %s", Boolean.toString(bResult)));

        Log.d(TAG, "End isInShowSpan");

        return bResult;
    }

    /**
     * 前回チェック日付からの経過時間の確認を行う。<br>
     * 1.現在時刻(UTC) + 1日 <= メッセージ最終チェック日時 の場合<br>
     * チェックを行わずtrueを返す。<br><br>
     *
     * 2.メッセージ最終チェック日時 + メッセージチェック間隔(messageCheckSpan)<br>
     * <= 現在時刻(UTC) の場合trueを返す。
     *
     * @param messageCheckSpan チェック間隔
     * @param historyRecord メッセージ履歴情報
     * @return true : チェック間隔以上 false : チェック間隔以内
     */
    private boolean isPassedCheckSpan(MessageHistoryRecord historyRecord, long messageCheckSpan) {

        Log.d(TAG, "Start isPassedCheckSpan");

        boolean bResult = false;
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        long nowDate = cal.getTimeInMillis();

        // 最終チェック日時が1日以上先の場合はチェックしない
        if (nowDate + CHECK_PASS_DATE_SPAN <= historyRecord.lastCheckDate) {
            Log.d(TAG, "Skip check");
            return true;
        }

        // チェック間隔日数の確認
        long passedDate = historyRecord.lastCheckDate + (1000 * messageCheckSpan); // 最終チェック日時からチェック間隔分過ぎた場合はtrue
        if (nowDate >= passedDate) {
            Log.d(TAG, "Passed check span");
            bResult = true;
        }

        Log.d(TAG, String.format("Check result: %s", Boolean.toString(bResult)));

        Log.d(TAG, "End isPassedCheckSpan");

        return bResult;
    }

    /**
     * 前回表示日付からの経過時間の確認を行う。<br>
     * 1.現在時刻(UTC) + 1日 <= メッセージ最終表示日時 の場合<br>
     * チェックを行わずtrueを返す。<br><br>
     *
     * 2.メッセージ最終表示日時 + メッセージ繰り返し間隔(repeatSpan)<br>
     * <= 現在時刻(UTC) の場合trueを返す。
     * @param repeatSpan 繰り返し期間（秒）
     * @param historyRecord メッセージ履歴情報
     * @return true : 繰り返し間隔以上 false : 繰り返し間隔以内
     */
    private boolean isPassedRepeatSpan(MessageHistoryRecord historyRecord, long repeatSpan) {

        Log.d(TAG, "START isPassedRepeatSpan");

        boolean bResult = false;
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        long nowDate = cal.getTimeInMillis();

        // 最終表示日時が1日以上先の場合はチェックしない
        if (nowDate + CHECK_PASS_DATE_SPAN <= historyRecord.lastShowDate) {
            Log.d(TAG, "Skip check");
            return true;
        }

        // 繰り返し日数の確認
        long passedDate = historyRecord.lastShowDate + 1000 * repeatSpan; // 最終表示日時から繰り返し間隔分過ぎた場合はtrue
        if (nowDate >= passedDate) {
            Log.d(TAG, "Passed repeat span");
            bResult = true;
        }

        Log.d(TAG, String.format("Check result: %s", Boolean.toString(bResult)));

        Log.d(TAG, "END isPassedRepeatSpan");

        return bResult;
    }
}
