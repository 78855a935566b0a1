/*
 * Shows a message as a dialog fragment that cannot be cancelled, with up to three buttons and an
 * optional re-display checkbox, all set from the argument bundle that newInstance builds.
 * onCreateDialog reads that bundle, sends a screen view tagged with the message id, and hands the
 * values to setupDialog. setupDialog fills the layout and wires each button that has a label to
 * doDialogBtnFunction. A press sends an analytics event and starts loader id 0. Its background
 * work calls doJavaScript, which runs the named function through JavaScriptUtil with
 * ActionUIMethod as the script's way to open another dialog, close this one or post a
 * notification. The command string and launch type held in fields are passed on by those
 * callbacks, and a false script result finishes the hosting activity.
 */
package com.aldatix.houdai.message;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.aldatix.houdai.R;
import com.aldatix.houdai.async.HodaiAsyncLoaderCallbacks;
import com.aldatix.houdai.async.HodaiAsyncResult;
import com.aldatix.houdai.async.HodaiAsyncTaskLoader;
import com.aldatix.houdai.util.GoogleAnalyticsUtil;
import com.aldatix.snhodai.logic.lib.massage.MessageActionJavaScript;
import com.aldatix.snhodai.logic.lib.util.JavaScriptUtil;
import com.aldatix.snhodai.logic.lib.util.MessageHistoryUtil;

import roboguice.fragment.RoboDialogFragment;

/**
 * メッセージ「ダイアログ」表示用Dialogクラス
 *
 */
public class MessageActionDlg extends RoboDialogFragment {

    /** Log Tag. */
    private static final String TAG = MessageActionDlg.class.getName();

    // 起動時に保持する
    /** コマンド文字列（Function名#POST時に付加するURL） */
    private String mSerializeStr = "";
    /** 起動種別(true:起動時、false:プッシュ受信時) */
    private boolean mTypeLaunch = true;

    /** Dialog */
    private Dialog mDialog = null;

    /** Loader Manager */
    private LoaderManager mLoaderManager = null;

    /**
     * 本Fragmentのインスタンスを生成して返す
     *
     * @param indicate 再表示チェックボックス使用可否
     * @param message 表示メッセージ
     * @param positiveBut 左ボタンに表示するテキスト
     * @param neutralBut 中央ボタンに表示するテキスト
     * @param negativeBut 右ボタンに表示するテキスト
     * @param function 実行Function
     * @param messageId メッセージID
     * @param serializeStr コマンド文字列（Function名#POST時に付加するURL）
     * @param typeLaunch 起動種別（true:起動時、false:プッシュ受信時）
     * @return 本Fragmentのインスタンス
     */
    public static MessageActionDlg newInstance(final boolean indicate, final String message, final String positiveBut,
            final String neutralBut, final String negativeBut, final String function, final String messageId,
            final String serializeStr, final boolean typeLaunch) {
        Log.d(TAG, "Start newInstance");

        // The bundle keys here must match the ones read in onCreateDialog, including
        // "serializeData" for the command string and "launchType" for the launch type;
        // MessageActionUtil.openDialog puts the same keys on its intent.
        MessageActionDlg instance = new MessageActionDlg();
        Bundle args = new Bundle();
        args.putBoolean("indicate", indicate);
        args.putString("message", message);
        args.putString("positiveBut", positiveBut);
        args.putString("neutralBut", neutralBut);
        args.putString("negativeBut", negativeBut);
        args.putString("function", function);
        args.putString("messageId", messageId);
        args.putString("serializeData", serializeStr);
        args.putBoolean("launchType", typeLaunch);
        instance.setArguments(args);
        // This stops the back key from dismissing the fragment; setupDialog also turns off cancel
        // and outside-touch dismissal on the Dialog itself.
        instance.setCancelable(false);
        return instance;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //Dialogの幅を設定する
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = 0;
        // Uses the shorter screen side so the width is the same in both orientations; a 1080x1920
        // display gives 1080 either way, and the cast truncates 1080 * 0.8 to 864 pixels.
        if (dm.widthPixels > dm.heightPixels) {
            width = dm.heightPixels;
        } else {
            width = dm.widthPixels;
        }
        lp.width = (int) (width * 0.8);
        // The edited attributes only take effect once they are written back to the window.
        getDialog().getWindow().setAttributes(lp);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // Kept in a field because doDialogBtnFunction and the loader callbacks read it; while it
        // is null, a button press starts no loader.
        mLoaderManager = getLoaderManager();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /*
     * (非 Javadoc)
     * パラメータの不備があった場合は、実行Activityをfinishさせる
     *
     */
    @Override
    @NonNull
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        Log.d(TAG, "Start onCreateDialog");

        // The base dialog is made first and then filled by setupDialog; if the arguments are
        // missing, it is still returned empty while the activity finishes.
        mDialog = super.onCreateDialog(savedInstanceState);

        Bundle arg = getArguments();
        if (arg == null) {
            Log.d(TAG, "Arguments is null");
            getActivity().finish();
        } else {
            // OpenDialog時のメッセージ情報を取得
            boolean indicate = arg.getBoolean("indicate");
            // Missing strings default to empty, and setupDialog hides any button whose label is
            // empty.
            String message = arg.getString("message", "");
            String positive = arg.getString("positiveBut", "");
            String neutral = arg.getString("neutralBut", "");
            String negative = arg.getString("negativeBut", "");
            String function = arg.getString("function", "");
            String messageId = arg.getString("messageId", "");
            // These fields belong to this dialog, so ActionUIMethod reads its own dialog's values
            // when the script calls back.
            mSerializeStr = arg.getString("serializeData", "");
            mTypeLaunch = arg.getBoolean("launchType");
            // 計測送信
            GoogleAnalyticsUtil ga = new GoogleAnalyticsUtil(getActivity());
            // The screen view is tagged with the message id, so each displayed message is counted
            // separately.
            ga.sendScreenWithMessageID(getString(R.string.title_activity_message_dailog), messageId);
            // Dialog表示
            setupDialog(mDialog, indicate, message, positive, neutral, negative, function, messageId, mSerializeStr,
                    mTypeLaunch);

            Log.d(TAG, "End onCreateDialog");
        }

        return mDialog;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        Log.d(TAG, "Start onCancel");
        super.onCancel(dialog);

        // 実行Activityのfinish
        getActivity().finish();
    }

    /**
     * ダイアログ表示
     *
     * @param dialog Dialog
     * @param indicate 再表示チェックボックス使用可否
     * @param message 表示メッセージ
     * @param positive 左ボタンに表示するテキスト
     * @param neutral 中央ボタンに表示するテキスト
     * @param negative 右ボタンに表示するテキスト
     * @param function 実行Function
     * @param messageId メッセージID
     * @param serializeStr コマンド文字列（Function名#POST時に付加するURL）
     * @param typeLaunch 起動種別（true:起動時、false:プッシュ受信時）
     */
    private void setupDialog(final Dialog dialog, final boolean indicate, final String message,
            final String positive, final String neutral, final String negative, final String function,
            final String messageId, final String serializeStr, final boolean typeLaunch) {
        // タイトルは表示しない
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // CANCEL禁止
        dialog.setCancelable(false);
        // The no-title request above works only because it comes before setContentView; Android
        // rejects requestFeature once content has been added.
        dialog.setCanceledOnTouchOutside(false);

        // リソースを読み込む
        dialog.setContentView(R.layout.dialog_message);

        // 表示メッセージ
        TextView messageTextView = (TextView) dialog.findViewById(R.id.message);
        messageTextView.setText(message);

        // 再表示チェックボックス
        CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.checkBox_indicate);
        // 表示有無
        if (indicate) {
            // 再表示用の情報を更新
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    CheckBox ch = (CheckBox) v;
                    // Every click writes the box's current state, so after several toggles the
                    // last one is what is stored; the launch type captured at setup is passed with
                    // the message id.
                    MessageHistoryUtil.updateShowLaterCheck(messageId, ch.isChecked(), typeLaunch);
                }
            });
        } else {
            // GONE removes the checkbox from the layout, so it takes no space when re-display is
            // not offered.
            checkBox.setVisibility(View.GONE);
        }

        // 左ボタン
        Button positiveBut = (Button) dialog.findViewById(R.id.positive_button);
        // Each visible button passes its own label as btnName, which becomes both the analytics
        // label and the single argument handed to the script.
        if (positive.isEmpty()) {
            positiveBut.setVisibility(View.GONE);
        } else {
            positiveBut.setText(positive);
            positiveBut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    doDialogBtnFunction(function, positive, messageId, serializeStr);
                }
            });
        }
        // 中央ボタン
        Button neutralBut = (Button) dialog.findViewById(R.id.neutral_button);
        if (neutral.isEmpty()) {
            neutralBut.setVisibility(View.GONE);
        } else {
            neutralBut.setText(neutral);
            neutralBut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    doDialogBtnFunction(function, neutral, messageId, serializeStr);
                }
            });
        }
        // 右ボタン
        Button negativeBut = (Button) dialog.findViewById(R.id.negative_button);
        if (negative.isEmpty()) {
            negativeBut.setVisibility(View.GONE);
        } else {
            negativeBut.setText(negative);
            negativeBut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    doDialogBtnFunction(function, negative, messageId, serializeStr);
                }
            });
        }
    }

    /**
     * 表示ダイアログから押下されたボタンに対応する処理を実行する。
     * Function処理は非同期で実施
     *
     * @param function 実行Function
     * @param btnName ボタン名
     * @param messageId メッセージID
     * @param serializeStr コマンド文字列（Function名#POST時に付加するURL）
     */
    private void doDialogBtnFunction(final String function, final String btnName, final String messageId,
            final String serializeStr) {
        Log.d(TAG, "Start doDialogBtnFunction");

        // ボタン押下のGoogle Analytics
        GoogleAnalyticsUtil ga = new GoogleAnalyticsUtil(getActivity().getApplicationContext());
        // The event label is the button's displayed text, not a fixed id.
        ga.sendButtonEventWithMessageID(getString(R.string.event_category_button), btnName, messageId);

        // 非同期処理
        ActionDlgAsyncLoaderCallbacksEx<Boolean> asyncCallbacks = new ActionDlgAsyncLoaderCallbacksEx<Boolean>() {

            @Override
            public HodaiAsyncTaskLoader<Boolean> getAsyncTaskLoader() {
                return new HodaiAsyncTaskLoader<Boolean>(getActivity().getApplicationContext()) {
                    @Override
                    public HodaiAsyncResult<Boolean> hodaiLoadInBackground() {
                        Log.d(TAG, "Start loadInBackground");
                        HodaiAsyncResult<Boolean> result = new HodaiAsyncResult<Boolean>();
                        boolean bResult;
                        // JavaScript呼び出し
                        bResult = doJavaScript(function, btnName, messageId, serializeStr);
                        result.setResult(bResult);
                        return result;
                    }
                };
            }

            @Override
            public void onComplete(final Boolean data) {
                Log.d(TAG, "Start onComplete");
                // A false result finishes the hosting activity, and the dialog closes with it; on
                // true nothing happens here and the dialog stays up.
                if (!data) {
                    Log.d(TAG, "onComplete error JavaScript");
                    getActivity().finish();
                }
            }

            @Override
            public void onError(final Exception e) {
                // Errors are only logged, so the dialog stays open and the activity keeps running.
                Log.e(TAG, "Error onError", e);
            }

            @Override
            public void onReset(final HodaiAsyncTaskLoader<Boolean> loader) {
                Log.d(TAG, "Start onReset");
            }
        };
        // Every press uses loader id 0. If a loader already exists, restartLoader replaces it with
        // the new callbacks; otherwise initLoader creates it. A later press therefore supersedes
        // an earlier one.
        if (mLoaderManager != null) {
            Loader<Object> loader = mLoaderManager.getLoader(0);
            if (loader != null) {
                Log.d(TAG, "RestartLoader");
                mLoaderManager.restartLoader(0, null, asyncCallbacks);
            } else {
                Log.d(TAG, "InitLoader");
                mLoaderManager.initLoader(0, null, asyncCallbacks);
            }
        }

        Log.d(TAG, "End doDialogBtnFunction");
    }

    /**
     * Function処理実行
     *
     * @param function ファンクション名
     * @param btnName クリックされたボタン名
     * @param messageId メッセージID
     * @param serializeStr コマンド文字列（Function名#POST時に付加するURL）
     * @return 実行結果(true:成功 false:失敗)
     */
    private boolean doJavaScript(final String function, final String btnName, final String messageId,
            final String serializeStr) {

        // initArgs give the script object the activity, the message id and the ActionUIMethod
        // callback; args carries only the pressed button's label.
        Class<MessageActionJavaScript> jsClass = MessageActionJavaScript.class;

        // コンストラクタの引数
        ActionUIMethod method = new ActionUIMethod();
        Object[] initArgs = { getActivity(), messageId, method };

        // 実行メソッドの引数
        Object[] args = { btnName };

        // JavaScript実行
        boolean bResult = JavaScriptUtil.doJavaScriptByRhinoWithDeserialize(function, jsClass, initArgs, args,
                serializeStr);

        // This value becomes the loader result that onComplete receives.
        return bResult;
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
            // The activity is looked up at call time, so the result follows the fragment's current
            // host and is null once the fragment is detached.
            return getActivity();
        }

        @Override
        protected void doOpenDialog(final boolean indicate, final String message, final String[] button,
                final String function, final String messageId) {
            Log.d(TAG, "Start doOpenDialog");
            // The new dialog takes over the command string and launch type of this dialog. No task
            // flags are set because it is started from this fragment's activity.
            Intent newIntent = MessageActionUtil.openDialog(getActivity(), indicate, message, button, function,
                    messageId, mSerializeStr, mTypeLaunch);
            startActivity(newIntent);
        }

        @Override
        protected void doCloseDialog() {
            Log.d(TAG, "Start doCloseDialog");
            // Closing here finishes the whole hosting activity rather than just dismissing the
            // fragment.
            MessageActionUtil.closeDialog(getActivity());
        }

        @Override
        protected void doNotify(final Bitmap largeIcon, final String title, final String message,
                final String function, final String messageId) {
            Log.d(TAG, "Start doNotify");
            // The notification carries this dialog's command string and launch type, so tapping it
            // runs the function in MessageActionNotify with the same values.
            MessageActionUtil.notify(getActivity(), largeIcon, title, message, function, messageId, mSerializeStr,
                    mTypeLaunch);
        }
    }

    /**
     * 非同期処理を行うLoaderCallbacksインターフェース.
     *
     * @param <TReturn> 非同期処理の戻り値の型
     */
    protected abstract class ActionDlgAsyncLoaderCallbacksEx<TReturn> extends HodaiAsyncLoaderCallbacks<TReturn> {

        /*
         *  非同期処理を行った後にLoaderを破棄するフラグ.
         */
        boolean mOneShotAsync = false;

        /**
         * コンストラクタ.
         *
         * @param progressShow 非同期処理中にプログレスバーを表示するかどうか.
         */
        public ActionDlgAsyncLoaderCallbacksEx(final boolean progressShow) {
            super(progressShow);
        }
        /**
         * プログレスバーは非表示モードでLoaderを生成するコンストラクタ.
         *
         */
        public ActionDlgAsyncLoaderCallbacksEx() {
            super();
        }
        /**
         * コンストラクタ.
         *
         * @param progressShow 非同期処理中にプログレスバーを表示するかどうか.
         * @param oneShotAsync 非同期処理を行った後にLoaderを破棄する.
         */
        public ActionDlgAsyncLoaderCallbacksEx(final boolean progressShow, final boolean oneShotAsync) {
            super(progressShow);
            // Only this constructor turns on one-shot mode; the dialog's callbacks use the
            // no-argument constructor, so loader 0 is kept after it finishes and reused through
            // restartLoader.
            mOneShotAsync = oneShotAsync;
        }

        @Override
        public Activity getHodaiActivity() {
            return getActivity();
        }

        @Override
        public FragmentManager getHodaiFragmentManager() {
            return getFragmentManager();
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean hasRunningLoaders() {
            // Delegates to the loader manager captured in onCreateView.
            return mLoaderManager.hasRunningLoaders();
        }

        @SuppressWarnings({"deprecation", "rawtypes" })
        @Override
        public void onLoadFinished(final Loader<HodaiAsyncResult<TReturn>> loader, final HodaiAsyncResult<TReturn> data) {
            super.onLoadFinished(loader, data);
            // In one-shot mode, loader 0 is destroyed after super has delivered the result, so the
            // next start goes through initLoader again.
            if (mOneShotAsync) {
                // 処理完了後にLoaderを破棄
                Loader<Object> lo = mLoaderManager.getLoader(0);
                if (lo != null) {
                    Log.d(TAG, "Delete loader");
                    mLoaderManager.destroyLoader(0);
                }
            }
        }
    }
}
