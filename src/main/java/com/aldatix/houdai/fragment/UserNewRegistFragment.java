/*
 * Collects an email address, its confirmation and a password for a new user, sends them to
 * RegistNewUserSequenceLogic on a background loader, and then either closes the screen or shows an
 * error dialog. When the view is created, UserNewRegistFragmentPermissionsDispatcher prefills the
 * email fields from the device account once GET_ACCOUNTS is held or granted, and clears them if it
 * is denied. The register button calls regist, whose result goes to onComplete and, on failure, to
 * showError. showError maps each result code to a tagged dialog or delegates to
 * UserRegistFragment.showError. onDlgBtnClick only logs the tag of the pressed dialog.
 */
package com.aldatix.houdai.fragment;

import android.app.Dialog;
import android.os.Bundle;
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
import com.aldatix.houdai.logic.RegistNewUserSequenceLogic;
import com.aldatix.houdai.util.AccountMailUtil;
import com.aldatix.houdai.util.GoogleAnalyticsUtil;
import com.aldatix.houdai.util.HodaiDlgUtil;
import com.aldatix.houdai.util.HodaiFragmentDlg;
import com.aldatix.houdai.util.PasswordUtil;
import com.aldatix.houdai.util.TextLinkUtil;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

/**
 * ユーザ新規登録画面。
 */
@RuntimePermissions
public class UserNewRegistFragment extends HodaiAsyncFragment implements HodaiFragmentDlg.DlgBtnClickListener {

    /** ログタグ。 */
    private static final String TAG = UserNewRegistFragment.class.getName();

    /** 非同期処理「ユーザ新規登録」用ID。 */
	private static final int ASYNC_ID_USER_NEW_REGIST = 1;

	/** ダイアログ種別「パラメータエラー」。 */
	public static final String USER_NEW_REGIST_ERROR_PARAM = "user_new_regist_error_param";

	/** ダイアログ種別「登録メールアドレスの形式が正しくありません」。 */
	public static final String USER_NEW_REGIST_ERROR_E012 =
			"user_new_regist_error_e012";

	/** ダイアログ種別「確認用メールアドレスの形式が正しくありません」。 */
	public static final String USER_NEW_REGIST_ERROR_E013 =
			"user_new_regist_error_e013";

	/** ダイアログ種別「登録パスワードの形式が正しくありません」。 */
	public static final String USER_NEW_REGIST_ERROR_E014 =
			"user_new_regist_error_e014";

	/** ダイアログ種別「確認用パスワードの形式が正しくありません」。 */
	public static final String USER_NEW_REGIST_ERROR_E015 =
			"user_new_regist_error_e015";

	/** ダイアログ種別「新規ユーザ登録失敗」。 */
	public static final String USER_NEW_REGIST_ERROR_E019 =
			"user_new_regist_error_e019";

	/** ダイアログ種別「登録済みアドレスエラー」。 */
	public static final String USER_NEW_REGIST_ERROR_E020 =
			"user_new_regist_error_e020";

	/** ダイアログ種別「RHJMメール不成立」。 */
	public static final String USER_NEW_REGIST_ERROR_MAIL =
			"user_new_regist_error_mail";

	/** ダイアログ種別「予期せぬエラー」。 */
	public static final String USER_NEW_REGIST_ERROR_UNKNOWN =
			"user_new_regist_error_unknown";

    /** Google Analytics。 */
    private GoogleAnalyticsUtil mGaUtil;

    /** View。 */
    private View rootView;

    // ユーザ登録ロジック。
    @Inject private RegistNewUserSequenceLogic registNewUserSequenceLogic;

	// 利用規約URL
	@Inject
	@Named("hodaiRuleUrl")
	private String ruleUrl;

	/**
	 * rootView is stored in a field before the permission check runs. complementMail and
	 * deniedPermission write the email fields through it, and they may run during this method,
	 * when getView() does not yet return this layout.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		// ユーザ新規登録画面のレイアウトを適用。
        rootView = inflater.inflate(R.layout.fragment_user_new_regist, container, false);

        // ボタン設定。
        Button btnNewRegist = (Button) rootView.findViewById(R.id.button_regist);
        // The click goes to the public regist method, which reads the inputs itself from
        // getView().
        btnNewRegist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				regist(v);
			}
        });

        // パスワード表示、非表示設定。
        PasswordUtil.setPasswordVisibleMode(rootView,
        		R.id.checkBox_show_password, R.id.editText_password);

        // ユーザの端末に登録されているメインアドレスを設定。
        UserNewRegistFragmentPermissionsDispatcher.complementMailWithCheck(this);			// GET_ACCOUNTSパーミッションを確認する。

        // GoogleAnalytics初期化。
        mGaUtil = new GoogleAnalyticsUtil(getActivity());

        // mGaUtil is assigned in this method, which runs before onStart and before any click; both
        // of those read it.
        return rootView;
	}

	/**
	 * Sends a screen view on every start and rebuilds the rule link. The link opens ruleUrl in the
	 * browser and reports the click through GaEventListener, using the rule text as the label.
	 */
	@Override
	public void onStart() {
		Log.d(TAG, "Start onStart");

		super.onStart();

        // 画面表示をGoogleAnalyticsに送信。
        mGaUtil.sendScreenView(getText(R.string.title_activity_user_new_regist).toString());

        // 活用規定リンクを設定。
        final String rule = getString(R.string.r3_rule);
        TextLinkUtil textLinkUtil = new TextLinkUtil(getActivity());
        textLinkUtil.setTextViewLinkWithOpenBrowser(getView(), R.id.textView_rule, rule, null,
        		ruleUrl, new TextLinkUtil.GaEventListener() {
            @Override
            public void doLinkGaEvent() {
                mGaUtil.sendButtonEvent(getString(R.string.title_activity_user_new_regist), rule);
            }
        });
	}

    /**
     * 新規登録処理を行う。
     *
     * @param view viewインスタンス。
     */
	public void regist(View view) {
        Log.d(TAG, "Start regist");

    	// ボタンアクションをGoogleAnalyticsに送信。
        mGaUtil.sendButtonEvent(getString(R.string.title_activity_user_new_regist), getString(R.string.r3_regist));

        // 入力文字取得。
        EditText mailText = (EditText)getView().findViewById(R.id.editText_mail);
        // Inputs are read on the UI thread into final locals, so the background loader can use
        // them without touching the views. Values are taken exactly as typed, including empty
        // strings, and no checking is done here before doRegistNewUserSequence.
        final String mail = mailText.getText().toString();
        EditText mailCheckText = (EditText)getView().findViewById(R.id.editText_mail_check);
        final String mailCheck = mailCheckText.getText().toString();
        EditText passwordText = (EditText)getView().findViewById(R.id.editText_password);
        final String password = passwordText.getText().toString();

    	// 新規登録処理を非同期で行う。
		doAsyncProcess(ASYNC_ID_USER_NEW_REGIST,
				new HodaiAsyncFragment.HodaiAsyncLoaderCallbacksEx<RegistNewUserSequenceLogic.RegistNewUserSequenceResult>(true, true) {

            @Override
            public HodaiAsyncTaskLoader<RegistNewUserSequenceLogic.RegistNewUserSequenceResult> getAsyncTaskLoader() {
                // As in the activation screen, the loader uses the application context and calls
                // the injected logic with the three captured strings.
                return new HodaiAsyncTaskLoader<RegistNewUserSequenceLogic.RegistNewUserSequenceResult>(getActivity().getApplicationContext()) {
                    @Override
					public HodaiAsyncResult<RegistNewUserSequenceLogic.RegistNewUserSequenceResult> hodaiLoadInBackground() {
		                Log.d(TAG, "Start loadInBackground");

		                HodaiAsyncResult<RegistNewUserSequenceLogic.RegistNewUserSequenceResult> result =
		                		new HodaiAsyncResult<RegistNewUserSequenceLogic.RegistNewUserSequenceResult>();
                        result.setResult(
								registNewUserSequenceLogic.doRegistNewUserSequence(mail, mailCheck, password));
                        return result;
                    }
                };
            }

            @Override
            public void onComplete(RegistNewUserSequenceLogic.RegistNewUserSequenceResult data) {
	            Log.d(TAG, "Start onComplete");

        		// Success needs both an OK code and a false registration error flag. For example,
        		// OK with isRegistUserError true goes to showError, which skips every code branch
        		// and delegates to UserRegistFragment.showError. On success the host activity is
        		// finished, returning to whichever screen opened it.
        		if (data.getResultCode().equals(
        				RegistNewUserSequenceLogic.RegistNewUserSequenceResultCode.OK)
        				&& !data.isRegistUserError()) {
        			// 新規登録処理が正常に終了した場合、遷移元に戻る。

        			getActivity().finish();
        		} else {
        			// 新規登録処理が正常に終了しなかった場合はエラー表示。

        			showError(data);
        		}
            }

            // Exceptions are only logged. The form stays as entered and no dialog appears.
            @Override
            public void onError(Exception e) {
                Log.e(TAG, "Error onError", e);
            }

            @Override
            public void onReset(HodaiAsyncTaskLoader<RegistNewUserSequenceLogic.RegistNewUserSequenceResult> loader) {
            	Log.d(TAG, "Start onReset");

            	// 非同期処理の強制停止時はなにもしない。
            }
        });

        Log.d(TAG, "End regist");
	}

	/**
	 * 画面にエラーを表示する。
	 *
	 * @param result ユーザ新規登録結果。
	 */
	private void showError(RegistNewUserSequenceLogic.RegistNewUserSequenceResult result) {
		Log.d(TAG, "Start showError");

		Bundle args = new Bundle();
		String tag = "";
		boolean bRegistUserError = false;
		// The title is the same for every error; only the message and the tag change per result
		// code.
		args.putInt("title", R.string.user_new_error_title);

		// Result codes are checked before the registration error flag, so a result carrying both a
		// listed error code and the flag gets the code's dialog.
		if (result.getResultCode().equals(RegistNewUserSequenceLogic.RegistNewUserSequenceResultCode.ERROR_PARAMETER)) {

			// パラメータエラー。
			args.putInt("message", R.string.user_new_empty);
			tag = USER_NEW_REGIST_ERROR_PARAM;

		} else if (result.getResultCode().equals(RegistNewUserSequenceLogic.RegistNewUserSequenceResultCode.ERROR_MAIL)) {

			// RHJMメール不成立。
			args.putInt("message", R.string.user_new_mail_disagreement);
			tag = USER_NEW_REGIST_ERROR_MAIL;

		}  else if (result.getResultCode().equals(RegistNewUserSequenceLogic.RegistNewUserSequenceResultCode.ERROR_E012)) {

			// 登録メールアドレスの形式が正しくありません。
			args.putInt("message", R.string.user_new_mail_injustice);
			// E012 and E013 share one message and E014 and E015 share another, so only their tags
			// tell them apart. E019 and E020 likewise share a message.
			tag = USER_NEW_REGIST_ERROR_E012;

		} else if (result.getResultCode().equals(RegistNewUserSequenceLogic.RegistNewUserSequenceResultCode.ERROR_E013)) {

			// 確認用メールアドレスの形式が正しくありません。
			args.putInt("message", R.string.user_new_mail_injustice);
			tag = USER_NEW_REGIST_ERROR_E013;

		}  else if (result.getResultCode().equals(RegistNewUserSequenceLogic.RegistNewUserSequenceResultCode.ERROR_E014)) {

			// 登録パスワードの形式が正しくありません。
			args.putInt("message", R.string.user_new_password_injustice);
			tag = USER_NEW_REGIST_ERROR_E014;

		} else if (result.getResultCode().equals(RegistNewUserSequenceLogic.RegistNewUserSequenceResultCode.ERROR_E015)) {

			// 確認用パスワードの形式が正しくありません。
			args.putInt("message", R.string.user_new_password_injustice);
			tag = USER_NEW_REGIST_ERROR_E015;

		}  else if (result.getResultCode().equals(RegistNewUserSequenceLogic.RegistNewUserSequenceResultCode.ERROR_E019)) {

			// 新規ユーザ登録失敗。
			args.putInt("message", R.string.user_new_mail_error);
			tag = USER_NEW_REGIST_ERROR_E019;

		} else if (result.getResultCode().equals(RegistNewUserSequenceLogic.RegistNewUserSequenceResultCode.ERROR_E020)) {

			// 登録済みアドレスエラー。
			args.putInt("message", R.string.user_new_mail_error);
			tag = USER_NEW_REGIST_ERROR_E020;

		} else if (result.getResultCode().equals(RegistNewUserSequenceLogic.RegistNewUserSequenceResultCode.ERROR_UNKNOWN)) {

			// 予期せぬエラー。
            args.putString("message", getActivity().getString(R.string.user_new_unknown_error, result.getErrorCode()));
            // Only the unknown error formats its message with the result's error code; the other
            // branches use fixed resource ids.
            tag = USER_NEW_REGIST_ERROR_UNKNOWN;
            
		} else if (result.isRegistUserError()) {

			// 認証エラー。
			UserRegistFragment.showError(getActivity(), result.getRegistUserSequenceResult(), this);
			// UserRegistFragment.showError is given this fragment as the listener for its own
			// dialog. The flag set here stops a second, generic dialog from being shown below.
			bRegistUserError = true;
			
		}

		// A cancel dialog with the chosen tag is shown for every outcome except the delegated one.
		if (!bRegistUserError) {
			HodaiDlgUtil.showSimpleCancelDlg(this, args, tag);
		}
        Log.d(TAG, "End showError");
	}

    /**
     * ユーザ携帯端末のメインアドレスを補完する。
     */
    @NeedsPermission("android.permission.GET_ACCOUNTS")
    protected void complementMail() {
    	Log.d(TAG, "Start complementMail");

        // Runs only when GET_ACCOUNTS is held, either directly from complementMailWithCheck or
        // after the user grants it. Both email fields receive the same address, so they start out
        // matching.
        final String mail = AccountMailUtil.getTerminalMail(getActivity());

		// メールアドレス。
        EditText edMail = (EditText)rootView.findViewById(R.id.editText_mail);
        edMail.setText(mail);

		// メールアドレス（確認用）。
        EditText edChMail = (EditText)rootView.findViewById(R.id.editText_mail_check);
        edChMail.setText(mail);

    	Log.d(TAG, "End complementMail");
    }

	/**
	 * Every branch only logs, so closing any error dialog leaves the user on the form with the
	 * inputs unchanged. The first four tags are string literals rather than constants of this
	 * class.
	 */
	@Override
	public void onDlgBtnClick(String tag, Dialog dialog, int which) {
		if (tag.equals("user_regist_error_param")) {

			// パラメータエラー。
			Log.d(TAG, "Click parameter error");
        } else if (tag.equals("user_regist_error_already_regist")) {

        	// 登録済みエラー。
        	Log.d(TAG, "Click already resit error");
        } else if (tag.equals("user_regist_error_wrong_password")) {

        	// パスワード相違エラー。
        	Log.d(TAG, "Click wrong password error");
		} else if (tag.equals("user_regist_error_unknown")) {

			// 予期せぬエラー。
			Log.d(TAG, "Click unknown error");
		} else if (tag.equals(USER_NEW_REGIST_ERROR_PARAM)) {

			// パラメータエラー。
			Log.d(TAG, "Click parameter error");
		} else if (tag.equals(USER_NEW_REGIST_ERROR_MAIL)) {

			// RHJMメール不成立。
			Log.d(TAG, "Click mail check error");
		} else if (tag.equals(USER_NEW_REGIST_ERROR_E012)
				|| tag.equals(USER_NEW_REGIST_ERROR_E013)) {

			// メールアドレス形式不整合。
			Log.d(TAG, "Click mail format error");
		} else if (tag.equals(USER_NEW_REGIST_ERROR_E014)
				|| tag.equals(USER_NEW_REGIST_ERROR_E015)) {

			// パスワード形式不整合。
			Log.d(TAG, "Click password format error");
		} else if (tag.equals(USER_NEW_REGIST_ERROR_E019)
				|| tag.equals(USER_NEW_REGIST_ERROR_E020)) {

			// ユーザ登録済み。
			Log.d(TAG, "Click registered error");
		} else if (tag.equals(USER_NEW_REGIST_ERROR_UNKNOWN)) {

			// 予期せぬエラー。
			Log.d(TAG, "Click unknown error");
        }
	}

	/**
	 * Forwards the result to the dispatcher, which checks the request code and the grant results.
	 * The permission names array is not passed on.
	 */
	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        UserNewRegistFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

	/**
	 * GET_ACCOUNTSの許可が出なかった場合の処理。<br>
	 * 各テキストボックスを空白にする。
	 */
	@OnPermissionDenied("android.permission.GET_ACCOUNTS")
	protected void deniedPermission() {
		((EditText)rootView.findViewById(R.id.editText_mail)).setText("");
		((EditText)rootView.findViewById(R.id.editText_mail_check)).setText("");		
	}

}
