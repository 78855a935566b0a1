/*
 * Shows the usage-start screen, wires a start button and several text links, then runs product
 * activation in the background and routes the user by its result. A tap on the start button calls
 * useStart, which hands UseStartActivationLogic.doUseStartActivation to a background loader. The
 * result reaches showDlg, which picks one of three dialogs and gives it a tag. When a dialog
 * button is pressed, onDlgBtnClick reads that tag to decide whether to leave the app, return to
 * the startup screen or open the tutorial. The serial and existing-user links skip activation,
 * move to other screens and finish the current activity.
 */
package com.aldatix.houdai.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.aldatix.houdai.R;
import com.aldatix.houdai.activity.ExistUserAuthActivity;
import com.aldatix.houdai.activity.SerialInputActivity;
import com.aldatix.houdai.activity.StartUpStartActivity;
import com.aldatix.houdai.activity.TutorialActivity;
import com.aldatix.houdai.async.HodaiAsyncResult;
import com.aldatix.houdai.async.HodaiAsyncTaskLoader;
import com.aldatix.houdai.logic.UseStartActivationLogic;
import com.aldatix.houdai.util.GoogleAnalyticsUtil;
import com.aldatix.houdai.util.HodaiDlgUtil;
import com.aldatix.houdai.util.HodaiFragmentDlg;
import com.aldatix.houdai.util.HodaiUrlUtil;
import com.aldatix.houdai.util.TextLinkUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * ユーザ利用開始（プロダクトアクティベーション）画面。
 */
public class UseStartFragment extends HodaiAsyncFragment implements HodaiFragmentDlg.DlgBtnClickListener {

    // ログタグ。
    private static final String TAG = UseStartFragment.class.getName();

	// 利用規約URL
	@Inject
	@Named("hodaiAgreementUrl")
	private String agreementUrl;

	// プライバシーポリシーURL
	@Inject
	@Named("hodaiPrivacyPolicyUrl")
	private String privacyPolicyUrl;

    // アクティベーションロジック。
    @Inject private UseStartActivationLogic useStartActivationLogic;

	// 非同期処理用ID
	private static final int ASYNC_ID_USE_START = 0;

	// ダイアログ種別（認証完了）。
	private static final String USE_START_AUTH_FINISH = "auth_finish";

	// ダイアログ種別（アクティベーションエラー）。
	private static final String USE_START_ERROR_ACTIVATION = "activation_error";

	// ダイアログ種別（ライセンス期限切れ）。
	private static final String USE_START_LICENSE_EXPIRE = "license_expire";

	/**
	 * Inflates the layout and attaches only the start button listener. The text links are set up
	 * later in onStart, which reads this layout back through getView().
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		// ユーザ利用開始画面のレイアウトを適用。
		View rootView = inflater.inflate(R.layout.fragment_use_start, container, false);

		// ボタン初期化。
		setUpButton(rootView);

		return rootView;
	}

	/**
	 * Runs each time the fragment starts, so the three link texts are rebuilt and their listeners
	 * replaced on every start. It relies on getView() being non-null, which holds because
	 * onCreateView has already returned the inflated layout.
	 */
	@Override
	public void onStart() {
		Log.d(TAG, "onStart");

		super.onStart();

		// リンク設定。
        Map<String, TextLinkUtil.LinkClickListener> clickables = new HashMap<String, TextLinkUtil.LinkClickListener>();
        // Each key is paired with the listener that runs when that link is clicked, and the whole
        // map is passed with the explanation text to TextLinkUtil. The two keys are the Japanese
        // phrases for the terms of use and the privacy policy.
        clickables.put("利用規約", new TextLinkUtil.LinkClickListener() {
            @Override
            public void onLinkClick() {
                // The analytics event is sent before the browser opens, using the screen title
                // string and the link's label string.
                GoogleAnalyticsUtil ga = new GoogleAnalyticsUtil(getActivity());
                ga.sendButtonEvent(getString(R.string.title_activity_use_start), getString(R.string.button_link));

            	// ライセンス規約URLを表示。
                HodaiUrlUtil urlUtil = new HodaiUrlUtil(getActivity());
                // Both policy links go through the same HodaiUrlUtil call and differ only in the
                // injected URL they pass.
                urlUtil.getLicenseUrlAndOpenBrowser(getActivity(), agreementUrl);
            }
        });
        clickables.put("プライバシーポリシー", new TextLinkUtil.LinkClickListener() {
            @Override
            public void onLinkClick() {
                GoogleAnalyticsUtil ga = new GoogleAnalyticsUtil(getActivity());
                ga.sendButtonEvent(getString(R.string.title_activity_use_start), getString(R.string.button_link_privacy_policy));

            	// プライバシーポリシーURLを表示。
                HodaiUrlUtil urlUtil = new HodaiUrlUtil(getActivity());
                urlUtil.getLicenseUrlAndOpenBrowser(getActivity(), privacyPolicyUrl);
            }
        });
        String explanation = getString(R.string.l1_explanation_privacy_policy);
        TextLinkUtil textLinkUtil = new TextLinkUtil(getActivity());
        // The explanation link passes a map of several listeners. The serial and existing-user
        // links below pass null in that position and give a single listener as the last argument
        // instead.
        textLinkUtil.setTextViewLink(getView(), R.id.textView_explanation, explanation, clickables);

        // 「シリアル登録はこちら」リンク設定
        String serialInput = getString(R.string.use_start_text_serial);
        TextLinkUtil textLinkUtilSerialInput = new TextLinkUtil(getActivity());
        textLinkUtilSerialInput.setTextViewLink(getView(), R.id.text_serial, serialInput, null,
        		new TextLinkUtil.LinkClickListener() {
            @Override
            public void onLinkClick() {
                // As with the policy links, the analytics event is recorded before navigation,
                // here with the link's own text as the label.
                GoogleAnalyticsUtil ga = new GoogleAnalyticsUtil(getActivity());
                ga.sendButtonEvent(getString(R.string.title_activity_use_start),
                		getString(R.string.use_start_text_serial));

                // シリアル入力画面へ遷移
                startSerialInputActivity();
            }
        });

        // 「既存ユーザ登録はこちら」リンク設定
        String exitUserRegist = getString(R.string.use_start_text_exist_user);
        TextLinkUtil textLinkUtilExitUserRegist = new TextLinkUtil(getActivity());
        textLinkUtilExitUserRegist.setTextViewLink(getView(), R.id.text_exist_user,
        		exitUserRegist, null, new TextLinkUtil.LinkClickListener() {
            @Override
            public void onLinkClick() {
                GoogleAnalyticsUtil ga = new GoogleAnalyticsUtil(getActivity());
                ga.sendButtonEvent(getString(R.string.title_activity_use_start),
                		getString(R.string.use_start_text_exist_user));

                // 既存ユーザ認証画面へ遷移
                startExistUserAuthActivity();
            }
        });

	}

    /**
     * ボタン設定を行う。
     *
     * @param rootView ベースとなるView。
     */
    private void setUpButton(final View rootView) {
        Log.d(TAG, "start setUpButton");

        // One GoogleAnalyticsUtil is created here and captured by the click listener, so every tap
        // on the start button reuses it. The link listeners in onStart instead build a new one per
        // click.
        final GoogleAnalyticsUtil ga = new GoogleAnalyticsUtil(getActivity());

        // ボタン押下時処理を設定。
        final Button start = (Button)rootView.findViewById(R.id.button_start);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// ボタンアクションをGoogleAnalyticsに送信。
                ga.sendButtonEvent(getString(R.string.title_activity_use_start),
                		getString(R.string.l1_use_start));
                
            	// ユーザ登録。
            	useStart();
            }
        });
        Log.d(TAG, "end setUpButton");
    }

	/**
	 * ユーザ登録。
	 */
	private void useStart() {
        Log.d(TAG, "Start useStart");

        // アクティベーション処理を非同期で行う。
		doAsyncProcess(ASYNC_ID_USE_START, new HodaiAsyncLoaderCallbacksEx<UseStartActivationLogic.UseStartActivationResult>() {

            // The loader is given the application context rather than the activity, while the work
            // itself is done by the injected useStartActivationLogic field captured from this
            // fragment.
            @Override
            public HodaiAsyncTaskLoader<UseStartActivationLogic.UseStartActivationResult> getAsyncTaskLoader() {
                return new HodaiAsyncTaskLoader<UseStartActivationLogic.UseStartActivationResult>(getActivity().getApplicationContext()) {
                    @Override
                    public HodaiAsyncResult<UseStartActivationLogic.UseStartActivationResult> hodaiLoadInBackground() {
                        Log.d(TAG, "Start loadInBackground");

                        // Runs off the UI thread. The activation result is only wrapped in a
                        // HodaiAsyncResult here and handed back to onComplete, where the dialog is
                        // chosen.
                        HodaiAsyncResult<UseStartActivationLogic.UseStartActivationResult> result = new HodaiAsyncResult<UseStartActivationLogic.UseStartActivationResult>();
                        result.setResult(useStartActivationLogic.doUseStartActivation());
                        return result;
                    }
                };
            }

            // Called with the unwrapped activation result. All branching on its result code is
            // left to showDlg.
            @Override
            public void onComplete(UseStartActivationLogic.UseStartActivationResult data) {
            	// エラー判定・ダイアログ表示。
            	Log.d(TAG, "Start onComplete");
                showDlg(data);
            }

            // Failures are only logged. No dialog is shown, and the user stays on this screen with
            // the start button still available.
            @Override
            public void onError(Exception e) {
                Log.e(TAG, "Error onError", e);
            }

            @Override
            public void onReset(HodaiAsyncTaskLoader<UseStartActivationLogic.UseStartActivationResult> loader) {
            	Log.d(TAG, "Start onReset");

            	// 非同期処理の強制停止時はなにもしない。
            }
        });

        Log.d(TAG, "End useStart");
	}

    /**
     * シリアル登録画面へ遷移。
     */
    private void startSerialInputActivity() {
        Log.d(TAG, "start SerialInputActivity");

        // Starting the next screen and then finishing the host activity removes this screen from
        // the back stack, so going back from the serial screen does not return here.
        Intent intent = new Intent(getActivity(), SerialInputActivity.class);
        intent.putExtra("useStartActivity", true);		// ユーザ利用開始からの呼び出しフラグ。
        startActivity(intent);

        // 遷移元のアクティビティを終了する。
        getActivity().finish();
    }

    /**
     * 既存ユーザ認証画面へ遷移。
     */
    private void startExistUserAuthActivity() {
        Log.d(TAG, "start ExistUserAuthActivity");

        // Follows the same pattern as startSerialInputActivity: the same extra key and value, then
        // the host activity is finished.
        Intent intent = new Intent(getActivity(), ExistUserAuthActivity.class);
        intent.putExtra("useStartActivity", true);		// ユーザ利用開始からの呼び出しフラグ。
        startActivity(intent);

        // 遷移元のアクティビティを終了する。
        getActivity().finish();
    }

	/**
	 * ダイアログ表示。
	 * @param result ユーザ登録処理結果。
	 */
	private void showDlg(UseStartActivationLogic.UseStartActivationResult result) {
        Log.d(TAG, "Start showDlg");

        // Only three result codes lead to a dialog. Any other code falls through every branch,
        // nothing is shown, and onDlgBtnClick is never reached for that result.
        UseStartActivationLogic.UseStartActivationResultCode resultCode = result.getResultCode();
        Bundle args = new Bundle();
		String tag = "";
        if(resultCode.equals(UseStartActivationLogic.UseStartActivationResultCode.OK)) {

        	// ユーザ認証完了。
			args.putInt("title", R.string.auth_finish_title);
            // The success message is formatted with the plan name from the result. The activation
            // error message below is formatted with the error code, and the license-expiry message
            // is passed as a resource id.
            args.putString("message", getActivity().getString(R.string.auth_finish_message, result.getPlanName()));
			tag = USE_START_AUTH_FINISH;
			// Success and license expiry use a simple OK dialog, while activation error uses a
			// cancel dialog. In each case the tag stored here is what onDlgBtnClick later matches.
			HodaiDlgUtil.showSimpleOkDlg(this, args, tag);

        } else if(resultCode.equals(UseStartActivationLogic.UseStartActivationResultCode.ACTIVATION_ERROR)) {

        	// アクティベーションエラー。
			args.putInt("title", R.string.activation_err_title);
            args.putString("message", getActivity().getString(R.string.activation_err_unknown, result.getErrorCode()));
			tag = USE_START_ERROR_ACTIVATION;
			HodaiDlgUtil.showSimpleCancelDlg(this, args, tag);

        } else if(resultCode.equals(UseStartActivationLogic.UseStartActivationResultCode.LICENSE_EXPIRE)) {

        	// ライセンス期限切れ。
			args.putInt("title", R.string.license_expire);
			// Here the message is stored as an int resource id, whereas the other two branches
			// store a formatted String under the same "message" key.
			args.putInt("message", R.string.license_expire_message);
			tag = USE_START_LICENSE_EXPIRE;
			HodaiDlgUtil.showSimpleOkDlg(this, args, tag);
        	
        }
        Log.d(TAG, "End showDlg");
	}

	/**
	 * Dispatches on the tag given in showDlg. The which argument is ignored, so any button on a
	 * given dialog leads to the same action, and tags not listed here do nothing.
	 */
	@Override
	public void onDlgBtnClick(String tag, Dialog dialog, int which) {

        if (tag.equals(USE_START_ERROR_ACTIVATION)) {

        	// アクティベーションエラー後はアプリ終了。
            getActivity().finish();
            // After the activity is finished, moveTaskToBack(true) sends the whole task to the
            // background, taking the user out of the app.
            getActivity().moveTaskToBack(true);

        } else if (tag.equals(USE_START_LICENSE_EXPIRE)) {

            // スプラッシュ画面に戻る。
            Log.d(TAG, "start ProductListActivity");
            Intent intent = new Intent(getActivity(), StartUpStartActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing instance of the target
            // in the task. The current activity is then finished as well.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            getActivity().finish();

        } else if (tag.equals(USE_START_AUTH_FINISH)) {

            // チュートリアル画面に遷移する。
            Log.d(TAG, "start TutorialActivity");
            // Successful activation ends at the tutorial, with the same clear-top start and finish
            // of the current activity as the license-expiry branch.
            Intent intent = new Intent(getActivity(), TutorialActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            getActivity().finish();

        }
	}
}
