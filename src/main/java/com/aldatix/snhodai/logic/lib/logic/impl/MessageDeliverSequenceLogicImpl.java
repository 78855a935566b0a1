/*
 * Selects the launch-time and notification messages that may be shown now, and records a check for
 * each one that passes. Both public methods load message records through MessageXmlUtil and pass
 * each record to checkAndDisplayMessage. That method first asks the injected
 * MessageHistoryCheckLogic whether the history rules allow display, then runs the message's target
 * JavaScript. Only when both pass does it update the check history through MessageHistoryUtil. The
 * returned list holds the IDs that passed, in the order the records were loaded, and the isLaunch
 * flag selects launch or notification history throughout.
 */
package com.aldatix.snhodai.logic.lib.logic.impl;

import android.content.Context;
import android.util.Log;

import com.google.inject.Inject;
import com.aldatix.snhodai.logic.lib.logic.MessageDeliverSequenceLogic;
import com.aldatix.snhodai.logic.lib.logic.MessageHistoryCheckLogic;
import com.aldatix.snhodai.logic.lib.massage.MessageTargetJavaScript;
import com.aldatix.snhodai.logic.lib.model.table.MessageXmlNotifyRecord;
import com.aldatix.snhodai.logic.lib.model.table.MessageXmlRecord;
import com.aldatix.snhodai.logic.lib.util.JavaScriptUtil;
import com.aldatix.snhodai.logic.lib.util.MessageHistoryUtil;
import com.aldatix.snhodai.logic.lib.util.MessageXmlUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * メッセージ配信ロジック<br>
 * メッセージ配信処理実装クラス
 *
 */
public class MessageDeliverSequenceLogicImpl implements MessageDeliverSequenceLogic {
    private static final String TAG = MessageDeliverSequenceLogicImpl.class.getName();

    /**
     * Guice fills this field by field injection after the constructor has run, so it must not be
     * used from inside the constructor.
     */
    @Inject
    private MessageHistoryCheckLogic messageHistoryCheckLogic;
    /**
     * Passed as the first init argument to the target script in isShowMessageByTarget.
     */
    private Context mContext = null;

    @Inject
    public MessageDeliverSequenceLogicImpl(Context context) {
        mContext = context;
    }

    /**
     * 起動メッセージ配信処理<br>
     * 起動メッセージの配信を行う。
     * @return 配信したメッセージのメッセージIDリスト
     */
    @Override
    public ArrayList<String> doMessageDeliver() {
        Log.d(TAG, "Start doMessageDeliver");

        ArrayList<String> messageIdList = new ArrayList<String>();
        // An empty list gives an empty result. Each record is checked on its own, so one failing
        // record does not stop the others.
        List<MessageXmlRecord> messages = MessageXmlUtil.getLaunchMessages();

        for (MessageXmlRecord message : messages) {
            // This call has a side effect as well as returning a result: a message that passes
            // also gets its launch check history updated before its ID is added.
            if (checkAndDisplayMessage(message, true)) {
                Log.d(TAG, String.format("MessageId:%s is display message", message.messageId));
                messageIdList.add(message.messageId);
            }
        }

        Log.d(TAG, "End doMessageDeliver");

        return messageIdList;
    }

    /**
     * 通知メッセージ配信処理<br>
     * 通知メッセージの配信を行う。
     * @return 配信したメッセージのメッセージIDリスト
     */
    @Override
    public ArrayList<String> doMessageDeliverNotify() {
        Log.d(TAG, "Start doMessageDeliverNotify");

        ArrayList<String> messageIdList = new ArrayList<String>();
        List<MessageXmlNotifyRecord> messages = MessageXmlUtil.getNotifyMessages();

        for (MessageXmlNotifyRecord message : messages) {
            // Notify records are passed where a MessageXmlRecord is expected. The false flag
            // selects notification history, both for the check and for the update.
            if (checkAndDisplayMessage(message, false)) {
                Log.d(TAG, String.format("MessageId:%s is display message", message.messageId));
                messageIdList.add(message.messageId);
            }
        }

        Log.d(TAG, "End doMessageDeliverNotify");

        return messageIdList;
    }

    /**
     * メッセージ表示可能チェック処理と表示処理<br>
     * メッセージ表示可能チェック処理を行い、表示可能なメッセージの場合は<br>
     * 表示履歴情報更新処理を行う。
     * @param message チェック対象のメッセージ
     * @param isLaunch 起動時データかどうかの判断
     * @return true : チェック結果OK false: チェック結果NG
     */
    private boolean checkAndDisplayMessage(MessageXmlRecord message, boolean isLaunch) {

        Log.d(TAG, "Start checkAndDisplayMessage");

        // The target script runs only when the history check passes. History is updated only when
        // both pass, so a message rejected by its target gets no check-history update.
        boolean bResult = messageHistoryCheckLogic.isShowMessage(message, isLaunch);

        if (bResult) {
            bResult = isShowMessageByTarget(message.target, message.messageId);
        }

        if (bResult) {
            // Uses the same message ID and isLaunch flag that the history lookup used, so the
            // record read and the record written match.
            MessageHistoryUtil.updateCheckHistoryData(message.messageId, isLaunch);
        }

        Log.d(TAG, String.format("Check result: %s", Boolean.toString(bResult)));

        Log.d(TAG, "End checkAndDisplayMessage");

        return bResult;
    }

    /**
     * ターゲット配信チェック<br>
     * ターゲット配信条件のチェック処理を行う。
     * @param jsFunction 配信先の設定
     * @param messageId メッセージID
     * @return true : チェック結果OK false: チェック結果NG
     */
    private boolean isShowMessageByTarget(String jsFunction, String messageId) {
        Log.d(TAG, "Start isShowMessageByTarget");

        boolean bResult = false;
        // The raw target string from the message record is wrapped into a callable function before
        // it is run. The script gets the context and the message ID as its init arguments.
        String targetJsFunction = JavaScriptUtil.addJsFunction(jsFunction);
        Object[] initArgs = {mContext, messageId};

        try {
            bResult = JavaScriptUtil.doJavaScriptBoolean(targetJsFunction,
                    MessageTargetJavaScript.class, initArgs);
        } catch (Exception e) {
            Log.e(TAG, "isShowMessageByTarget error", e);
            bResult = false;
        }

        Log.d(TAG, String.format("MessageId: %s result: %s", messageId, Boolean.toString(bResult)));

        Log.d(TAG, "End isShowMessageByTarget");

        return bResult;
    }
}
