/*
 * Runs the user-registration screen. It builds the form, wires a show-password checkbox and a link
 * to password help, and on the register button reads the mail and password and hands them to the
 * injected registration logic on a background loader. The loader's result reaches onComplete,
 * which closes the host activity on OK and otherwise calls the static showError; showError turns
 * the result code into a dialog message and a tag. The same tag constants are compared in
 * onDlgBtnClick. mGaUtil is created in onCreateView and used later by onStart and userRegist, so
 * both depend on the view having been created first.
 */
package com.aldatix.houdai.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.aldatix.houdai.R;
import com.aldatix.houdai.async.HodaiAsyncResult;
import com.aldatix.houdai.async.HodaiAsyncTaskLoader;
import com.aldatix.houdai.logic.RegistUserSequenceLogic;
import com.aldatix.houdai.logic.RegistUserSequenceLogic.RegistUserSequenceResult;
import com.aldatix.houdai.logic.RegistUserSequenceLogic.RegistUserSequenceResultCode;
import com.aldatix.houdai.util.GoogleAnalyticsUtil;
import com.aldatix.houdai.util.HodaiDlgUtil;
import com.aldatix.houdai.util.HodaiFragmentDlg;
import com.aldatix.houdai.util.PasswordUtil;
import com.aldatix.houdai.util.TextLinkUtil;

/**
 * ユーザー登録画面のFragment。
 */
public class UserRegistFragment extends HodaiAsyncFragment implements HodaiFragmentDlg.DlgBtnClickListener {
	/** ログ用TAG */
    private static final String TAG = UserRegistFragment.class.getName();

    /** AsyncID */
    private static final int ASYNC_ID_USER_REGIST = 0;

    /** パラメータエラー */
    public static final String USER_REGIST_ERROR_PRAM = "user_regist_error_param";
    /** 登録済みエラー */
    public static final String USER_REGIST_ERROR_ALREADY_REGIST = "user_regist_error_already_regist";
    /** パスワード不正 */
    public static final String USER_REGIST_ERROR_WRONG_PASSWORD = "user_regist_error_wrong_password";
    /** ユーザーアカウント情報不正 */
    public static final String USER_REGIST_ERROR_INVALID_USER = "user_regist_error_invalid_user";
    /** 不明のエラー */
    public static final String USER_REGIST_ERROR_UNKNOWN = "user_regist_error_unknown";

    /** パスワードへのリンクURL */
    @Inject
    @Named("hodaiPasswordUrl")
    private String passwordUrl;

    /** ユーザー登録処理のLogic */
    @Inject
    private RegistUserSequenceLogic registUserSequenceLogic;

    /** GoogleAnalyticsUtil */
    private GoogleAnalyticsUtil mGaUtil;

	/**
	 * Inflates fragment_user_regist without attaching it to container, wires the register button
	 * and the show-password checkbox, and creates mGaUtil for later use by onStart and userRegist.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// レイアウトXMLよりInflate
		final View rootView = inflater.inflate(R.layout.fragment_user_regist,
				container, false);

		// ユーザー登録ボタン押下時のイベントリスナーを登録
		final Button btnUserRegist = (Button) rootView.findViewById(R.id.button_regist);
		// The listener only forwards to userRegist, which finds the input fields through
		// getView(), so it relies on this view having been returned and attached.
		btnUserRegist.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				userRegist(v);
			}
		});

		// パスワードの表示・非表示のチェックボックス押下時のイベントリスナーを登録
		PasswordUtil.setPasswordVisibleMode(rootView, R.id.checkBox_show_password, R.id.editText_password);

        // GoogleAnalyticsUtil Initialize
        mGaUtil = new GoogleAnalyticsUtil(this.getActivity());

		return rootView;
	}

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();

        // GoogleAnalyticsのScreenViewを送信
        mGaUtil.sendScreenView(this.getText(R.string.title_activity_user_regist).toString());

        // パスワードリンク設定
        final String password = getString(R.string.r1_password);
        // Done in onStart rather than onCreateView because the TextView is looked up through
        // getView(), which is only available after onCreateView has returned; the link is rebuilt
        // on every start.
        TextLinkUtil textLinkUtil = new TextLinkUtil(getActivity());
        // Sets textView_password_link from the r1_password text, with passwordUrl as the browser
        // target and a listener that sends a GA button event naming this screen and that same
        // text.
        textLinkUtil.setTextViewLinkWithOpenBrowser(
                getView(),                              /* 親となるView */
                R.id.textView_password_link,            /* TextViewのID */
                password,                               /* 「こちら」のリンク */
                "こちら",                               /* 実際の表示文言 */
                passwordUrl,                            /* リンク先URL */
                new TextLinkUtil.GaEventListener() {    /* GoogleAnalyticsイベント */
                    @Override
                    public void doLinkGaEvent() {
                        mGaUtil.sendButtonEvent(
                                getString(R.string.title_activity_user_regist),     /* 遷移元画面 */
                                password                                            /* クリックされたもの */
                        );
                    }
                });
    }

    /**
     * ユーザー登録処理を開始する。
     * ボタン押下時に呼び出される。
     * @param view ボタンのView
     */
    public void userRegist(View view) {
        Log.d(TAG, "useStart");

        // GoogleAnalytics sendButtonEvent
        mGaUtil.sendButtonEvent(getString(R.string.title_activity_user_regist), getString(R.string.r1_regist));

        // ユーザーアカウント(メールアドレス)を取得
        final EditText mailText = (EditText) getView().findViewById(R.id.editText_mail);
        // Both fields are read on the UI thread and captured as final locals, because the loader
        // body below runs on another thread and uses only these copies.
        final String mail = mailText.getText().toString();

        // パスワードを取得
        final EditText passwordText = (EditText) getView().findViewById(R.id.editText_password);
        final String password = passwordText.getText().toString();

        // 非同期処理を開始する
        doAsyncProcess(ASYNC_ID_USER_REGIST, new HodaiAsyncLoaderCallbacksEx<RegistUserSequenceResult>(true, true) {

            @Override
            public HodaiAsyncTaskLoader<RegistUserSequenceResult> getAsyncTaskLoader() {
                // Built on the application context, so the loader keeps no reference to the
                // activity through its context.
                return new HodaiAsyncTaskLoader<RegistUserSequenceResult>(getActivity().getApplicationContext()) {

                    @Override
                    public HodaiAsyncResult<RegistUserSequenceResult> hodaiLoadInBackground() {
                        Log.d(TAG, "Start loadInBackground");
                        // Only setResult is filled here, and onComplete receives the wrapped
                        // RegistUserSequenceResult.
                        HodaiAsyncResult<RegistUserSequenceResult> result = new HodaiAsyncResult<RegistUserSequenceResult>();

                        // 非同期処理ここから（別スレッド）
                        // ユーザー登録処理を実行
                        result.setResult(registUserSequenceLogic.doRegistUserSequence(mail, password));

                        return result;
                    }
                };
            }

            @Override
            public void onComplete(RegistUserSequenceResult data) {
                Log.d(TAG, "Start onComplete");
                // Any code other than OK, for example ERROR_ALREADY_REGIST, shows a dialog and
                // leaves the activity open so the user can correct the input; only OK finishes the
                // host activity.
                if (!data.getResultCode().equals(RegistUserSequenceResultCode.OK)) {
                    showError(getActivity(), data, UserRegistFragment.this);
                    return;
                }

                // 画面遷移処理
                getActivity().finish();
            }

            @Override
            public void onError(Exception e) {
                // Only logs, so no dialog is shown on this path.
                Log.e(TAG, "Error onError", e);
            }

            @Override
            public void onReset(
                    HodaiAsyncTaskLoader<RegistUserSequenceResult> loader) {
                Log.d(TAG, "Start onReset");
            }
        });
    }

    /**
     * エラーダイアログを表示する。
     * @param context コンテキスト
     * @param result RegistUserSequenceLogicの実行結果
     * @param fragment 親となるFragment
     */
    public static void showError(Context context, RegistUserSequenceResult result, Fragment fragment) {
        Log.d(TAG, "Start showError");
        // The title is always user_regist_error_title, while "message" holds a string resource id
        // in four cases and an already formatted String for ERROR_UNKNOWN.
        Bundle args = new Bundle();
        // Stays empty when the code matches none of the five branches, OK included; the dialog
        // then gets no message, and the empty tag matches no branch in onDlgBtnClick.
        String tag = "";
        args.putInt("title", R.string.user_regist_error_title);

        if (result.getResultCode().equals(RegistUserSequenceResultCode.ERROR_PARAMETER)) {
            // 事前検証エラー

            args.putInt("message", R.string.user_regist_param_error);
            tag = USER_REGIST_ERROR_PRAM;
        } else if (result.getResultCode().equals(RegistUserSequenceResultCode.ERROR_ALREADY_REGIST)) {
            // 登録済みエラー

            args.putInt("message", R.string.user_regist_already_regist);
            tag = USER_REGIST_ERROR_ALREADY_REGIST;
        } else if (result.getResultCode().equals(RegistUserSequenceResultCode.ERROR_WRONG_PASSWORD)) {
            // パスワード不正エラー

            args.putInt("message", R.string.user_regist_wrong_password);
            tag = USER_REGIST_ERROR_WRONG_PASSWORD;
        } else if (result.getResultCode().equals(RegistUserSequenceResultCode.ERROR_INVALID_USER)) {
            // ユーザー情報不正エラー

            args.putInt("message", R.string.user_regist_invalid_user);
            tag = USER_REGIST_ERROR_INVALID_USER;
        } else if (result.getResultCode().equals(RegistUserSequenceResultCode.ERROR_UNKNOWN)) {
            // その他エラー(APIからのレスポンスエラーコード)

            args.putString("message", context.getString(R.string.user_regist_unknown_error, result.getErrorCode()));
            // The API error code is substituted into user_regist_unknown_error, so an error code
            // of 500 would appear inside that message text.
            tag = USER_REGIST_ERROR_UNKNOWN;
        }
        // The fragment is passed as the dialog's owner, and the tag is one of the constants that
        // onDlgBtnClick compares.
        HodaiDlgUtil.showSimpleCancelDlg(fragment, args, tag);
        Log.d(TAG, "End showError");
    }

    @Override
    public void onDlgBtnClick(String tag, Dialog dialog, int which) {
        // Every branch only logs, so pressing a dialog button has no further effect here, and an
        // unmatched tag falls through without any action.
        if (tag.equals(USER_REGIST_ERROR_PRAM)) {
            Log.d(TAG, "Click parameter error");
        } else if (tag.equals(USER_REGIST_ERROR_ALREADY_REGIST)) {
            Log.d(TAG, "Click already resit error");
        } else if (tag.equals(USER_REGIST_ERROR_WRONG_PASSWORD)) {
            Log.d(TAG, "Click wrong password error");
        } else if (tag.equals(USER_REGIST_ERROR_INVALID_USER)) {
            Log.d(TAG, "Click invalid user error");
        } else if (tag.equals(USER_REGIST_ERROR_UNKNOWN)) {
            Log.d(TAG, "Click unknown error");
        }
    }
}
