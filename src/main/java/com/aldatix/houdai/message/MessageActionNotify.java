/*
 * Runs a message's script function without showing a screen, when the user taps a notification
 * posted by MessageActionUtil.notify. onCreate reads the function, message id, command string and
 * launch type from the intent extras and sends a push-tap event. doJavaScript then runs the
 * function on a background loader through JavaScriptUtil, with ActionUIMethod as its callback
 * object. The activity finishes when the loader completes or fails, so anything the script opens
 * must outlive it.
 */
package com.aldatix.houdai.message;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.aldatix.houdai.R;
import com.aldatix.houdai.activity.HodaiFragmentActivity;
import com.aldatix.houdai.async.HodaiAsyncResult;
import com.aldatix.houdai.async.HodaiAsyncTaskLoader;
import com.aldatix.houdai.util.GoogleAnalyticsUtil;
import com.aldatix.snhodai.logic.lib.massage.MessageActionJavaScript;
import com.aldatix.snhodai.logic.lib.util.JavaScriptUtil;

/**
 * メッセージ「プッシュ受信」表示用Activityクラス
 *
 */
public class MessageActionNotify extends HodaiFragmentActivity {

    /** Log Tag. */
    private static final String TAG = MessageActionNotify.class.getName();

    // 起動時に保持する
    /** コマンド文字列（Function名#POST時に付加するURL） */
    private String mSerializeStr = "";
    /** 起動種別(true:起動時、false:プッシュ受信時) */
    private boolean mTypeLaunch = true;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Log.d(TAG, "Start onCreate");

        super.onCreate(savedInstanceState);

        // Intent情報を取得、パラメータの不備があった場合は処理の実行は行わない
        Intent intent = getIntent();
        // Without an intent nothing runs, and the activity closes at once.
        if (intent == null) {
            finish();
        } else {
            // プッシュ受信時のメッセージ情報を取得
            // Notification選択時のIntent情報からメッセージ情報を取得
            String function = intent.getStringExtra("function");
            String messageId = intent.getStringExtra("messageId");
            //コマンド文字列
            mSerializeStr = intent.getStringExtra("serializeData");
            //起動種別
            mTypeLaunch = intent.getBooleanExtra("launchType", true);
            // 通知のGoogle Analytics
            GoogleAnalyticsUtil ga = new GoogleAnalyticsUtil(this);
            ga.sendButtonEventWithMessageID(getString(R.string.event_category_message),
                    getString(R.string.event_label_push), messageId);
            // Function実行
            doJavaScript(function, messageId, mSerializeStr);

            Log.d(TAG, "End onCreate");
        }
    }

    /**
     * Function処理実行
     *
     * @param function ファンクション名
     * @param messageId メッセージID
     * @param serializeStr コマンド文字列（Function名#POST時に付加するURL）
     */
    private void doJavaScript(final String function, final String messageId, final String serializeStr) {

        // 非同期処理
        HodaiAsyncLoaderCallbacksEx<Void> asyncCallbacks = new HodaiAsyncLoaderCallbacksEx<Void>(true, true) {

            @Override
            protected HodaiAsyncTaskLoader<Void> getAsyncTaskLoader() {
                return new HodaiAsyncTaskLoader<Void>(getApplicationContext()) {
                    @Override
                    public HodaiAsyncResult<Void> hodaiLoadInBackground() {
                        Log.d(TAG, "Start hodaiLoadInBackground");
                        HodaiAsyncResult<Void> result = new HodaiAsyncResult<Void>();

                        // コンストラクタの引数
                        ActionUIMethod method = new ActionUIMethod();
                        // This short-lived activity itself is the first constructor argument, so
                        // the script's activity-bound calls run against it.
                        Object[] initArgs = { MessageActionNotify.this, messageId, method };

                        // 実行メソッドの引数
                        Object[] args = {};

                        // JavaScript呼び出し
                        JavaScriptUtil.doJavaScriptByRhinoWithDeserialize(function, MessageActionJavaScript.class,
                                initArgs, args, serializeStr);

                        return result;
                    }
                };
            }

            @Override
            protected void onComplete(final Void data) {
                Log.d(TAG, "Start onComplete");
                // This is the only point where the activity ends after a normal run.
                finish();
            }

            @Override
            protected void onError(final Exception e) {
                // On error the activity logs and finishes.
                Log.e(TAG, "Error onError", e);
                finish();
            }

            @Override
            protected void onReset(final HodaiAsyncTaskLoader<Void> loader) {
                Log.d(TAG, "Start onReset");
            }
        };
        doAsyncProcess(0, asyncCallbacks);
    }

    /**
     * JavaScriptの呼び出しメソッドのOverride
     *
     * <p>
     *  OverrideクラスをAction用に用意する.
     *
     */
    private class ActionUIMethod extends ActionUIThreadMethod {

        @Override
        protected Activity getActivityEx() {
            return MessageActionNotify.this;
        }

        @Override
        protected void doOpenDialog(final boolean indicate, final String message, final String[] button,
                final String function, final String messageId) {
            Log.d(TAG, "Start doOpenDialog");
            Intent newIntent = MessageActionUtil.openDialog(MessageActionNotify.this, indicate, message, button,
                    function, messageId, mSerializeStr, mTypeLaunch);
            // NEW_TASK together with MULTIPLE_TASK starts the dialog activity in its own task,
            // separate from this activity, which finishes as soon as the script is done.
            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            startActivity(newIntent);
        }

        @Override
        protected void doCloseDialog() {
            Log.d(TAG, "Start doCloseDialog");
        }

        @Override
        protected void doNotify(final Bitmap largeIcon, final String title, final String message,
                final String function, final String messageId) {
            Log.d(TAG, "Start doNotify");
            // The new notification carries the same command string and launch type that this
            // activity received.
            MessageActionUtil.notify(MessageActionNotify.this, largeIcon, title, message, function, messageId,
                    mSerializeStr, mTypeLaunch);
        }
    }
}
