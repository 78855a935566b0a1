/*
 * Runs the serial-number entry screen in two steps: an auth check, then activation. Tapping the
 * start button sends an analytics event and reads the serial from the text field. authProc runs
 * the auth logic on a background loader. Only an OK result chains to activationProc, which runs
 * activation on a second loader and, on OK, shows the plan dialog with the returned plan name.
 * Non-OK results become cancel-only dialogs whose tags come back through onDlgBtnClick. onStart
 * also turns the terms phrase in the explanation text into a link that opens the injected
 * agreement URL.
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
import com.aldatix.houdai.logic.SerialInputActivationLogic;
import com.aldatix.houdai.logic.SerialInputActivationLogic.SerialInputActivationResult;
import com.aldatix.houdai.logic.SerialInputActivationLogic.SerialInputActivationResultCode;
import com.aldatix.houdai.logic.SerialInputAuthLogic;
import com.aldatix.houdai.logic.SerialInputAuthLogic.SerialInputAuthResult;
import com.aldatix.houdai.logic.SerialInputAuthLogic.SerialInputAuthResultCode;
import com.aldatix.houdai.util.GoogleAnalyticsUtil;
import com.aldatix.houdai.util.HodaiDlgUtil;
import com.aldatix.houdai.util.HodaiUrlUtil;
import com.aldatix.houdai.util.TextLinkUtil;

/**
 * serial_input画面のFragment
 *
 */
public class SerialInputFragment extends LicenseManageFragment
{
	private static final String TAG = SerialInputFragment.class.getName();

	// エラーダイアログ用Tag
	public static final String SERIAL_INPUT_ERROR_EXTEND = "extend_serial_error";
	/**
	 * Each tag is passed to showSimpleCancelDlg with its dialog and later arrives in
	 * onDlgBtnClick, where equals comparison tells which error family the closed dialog belonged
	 * to.
	 */
	public static final String SERIAL_INPUT_ERROR_REGISTER = "register_serial_error";
	public static final String SERIAL_INPUT_ERROR_ACTIVATION = "activation_serial_error";
	public static final String SERIAL_INPUT_ERROR_SERIAL = "serial_check_error";

	// 非同期識別ID(Fragment単位で必要なID)
	private static final int ASYNC_ID_ACTIVATION_PROCESS = 0;
	/**
	 * Auth and activation each hand their own ID to doAsyncProcess, so the two steps are
	 * registered under separate IDs even though activation is started from inside the auth
	 * completion.
	 */
	private static final int ASYNC_ID_AUTH_PROCESS = 1;

	/**
	 * Called on the loader's background thread with the serial exactly as typed; its result code
	 * alone decides whether activation follows.
	 */
	@Inject
	private SerialInputAuthLogic serialInputAuthLogic;

	/**
	 * Called with no arguments, and only after auth returned OK; its result carries the plan name
	 * shown on success.
	 */
	@Inject
	private SerialInputActivationLogic serialInputActivationLogic;

	/**
	 * Read only by the terms link set up in onStart.
	 */
	@Inject @Named("hodaiAgreementUrl")
	private String agreementUrl;

	/**
	 * コンストラクタ
	 */
	public SerialInputFragment(){
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		super.onCreateView(inflater, container, savedInstanceState);
	    View rootView = inflater.inflate(R.layout.fragment_serial_input, container, false);

	    Button btnStart = (Button) rootView.findViewById(R.id.button_start);
	    // Each tap first sends an analytics event labelled with the screen title and the button
	    // text, then starts the auth step through useStart.
	    btnStart.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				GoogleAnalyticsUtil ga = new GoogleAnalyticsUtil(getActivity());
				ga.sendButtonEvent(getString(R.string.title_activity_serial_input),
						getString(R.string.l1_use_start));
				useStart(v);
			}
	    });
	    return rootView;
	}

	@Override
	public void onStart(){
		Log.d(TAG, "onStart");
		super.onStart();
		// 「利用規約」リンクの付け替えを行う
		String explanation = getString(R.string.l1_explanation);
		TextLinkUtil textLinkUtil = new TextLinkUtil(getActivity());
		// Done in onStart, after onCreateView has supplied the view that getView returns, so
		// textView_explanation can be found there.
		textLinkUtil.setTextViewLink(getView(),
				R.id.textView_explanation,
				explanation,
				"利用規約",
				new TextLinkUtil.LinkClickListener() {
					@Override
					public void onLinkClick() {
						GoogleAnalyticsUtil ga = new GoogleAnalyticsUtil(getActivity());
						ga.sendButtonEvent(getString(R.string.title_activity_serial_input),
								getString(R.string.button_link));
						HodaiUrlUtil urlUtil = new HodaiUrlUtil(getActivity());
						// Both the analytics event and the browser launch happen on every tap of
						// the linked phrase.
						urlUtil.getLicenseUrlAndOpenBrowser(getActivity(), agreementUrl);
					}
				});
	}

	/**
	 * 利用開始ボタン押下時のイベントハンドラ
	 */
	private void useStart(View v){
		Log.d(TAG, "Start useStart");
		// The text is not trimmed or checked here, so an empty field still starts the auth step
		// with an empty string.
		EditText serialText = (EditText)getView().findViewById(R.id.editText_serial);

		String serial = serialText.getText().toString();
		// シリアル番号そのものはログに出さない
		Log.d(TAG, String.format("useStart serial length = %d", serial.length()));

		// For example, an entry of 16 characters logs "useStart serial length = 16" and then
		// passes the full value on.
		authProc(serial);
		Log.d(TAG, "End useStart");
	}

	private void authProc(final String serial){
		Log.d(TAG, "Start authProc");
		// First of two chained steps; the loader result is delivered to onComplete, which either
		// shows an error or starts activation.
		doAsyncProcess(ASYNC_ID_AUTH_PROCESS, new HodaiAsyncFragment.HodaiAsyncLoaderCallbacksEx<SerialInputAuthResult>() {
			@Override
			public HodaiAsyncTaskLoader<SerialInputAuthResult> getAsyncTaskLoader() {
				HodaiAsyncTaskLoader<SerialInputAuthResult> loader
							= new HodaiAsyncTaskLoader<SerialInputAuthResult>(getActivity().getApplicationContext()){
					@Override
					public HodaiAsyncResult<SerialInputAuthResult> hodaiLoadInBackground() {
						Log.d(TAG, "Start loadInBackground");
						HodaiAsyncResult<SerialInputAuthResult> result = new HodaiAsyncResult<SerialInputAuthResult>();

						result.setResult(serialInputAuthLogic.doSerialInputAuth(serial));

						return result;
					}
				};
				return loader;
			}

			@Override
			public void onComplete(SerialInputAuthResult data) {
				Log.d(TAG, "Start onComplete");
				// Only an exact OK code moves on to activation, so activation never runs after a
				// failed auth.
				if(!data.getResultCode().equals(SerialInputAuthResultCode.OK)){
					// エラー
					showError(data);
				}
				else {
					// 認証OKの場合はアクティベーション処理へ
					activationProc();
				}
			}

			@Override
			public void onError(Exception ex) {
				// Exceptions from the background step are only logged; the user sees no dialog and
				// activation is not started.
				Log.e(TAG, "Error onError", ex);
			}

			@Override
			public void onReset(HodaiAsyncTaskLoader<SerialInputAuthResult> loader) {
				Log.d(TAG, "Start onReset");
			}
		});
		Log.d(TAG, "End authProc");
	}

	private void activationProc(){
		Log.d(TAG, "Start activationProc");
		// Reached only from a successful auth; unlike the auth step it passes no serial to the
		// logic.
		doAsyncProcess(ASYNC_ID_ACTIVATION_PROCESS, new HodaiAsyncFragment.HodaiAsyncLoaderCallbacksEx<SerialInputActivationResult>() {
			@Override
			public HodaiAsyncTaskLoader<SerialInputActivationResult> getAsyncTaskLoader() {
				HodaiAsyncTaskLoader<SerialInputActivationResult> loader
						= new HodaiAsyncTaskLoader<SerialInputActivationResult>(getActivity().getApplicationContext()){
					@Override
					public HodaiAsyncResult<SerialInputActivationResult> hodaiLoadInBackground() {
						Log.d(TAG, "Start loadInBackground");
						HodaiAsyncResult<SerialInputActivationResult> result = new HodaiAsyncResult<SerialInputActivationResult>();

						result.setResult(serialInputActivationLogic.doSerialActivation());

						return result;
					}
				};
				return loader;
			}

			@Override
			public void onComplete(SerialInputActivationResult data) {
				Log.d(TAG, "Start onComplete");
				// OK leads to the plan dialog with getPlanName(); every other code goes to
				// showActivationError.
				if(!data.getResultCode().equals(SerialInputActivationResultCode.OK)){
					// エラー
					showActivationError(data);
				}
				else {
					// OKの場合プラン変更ダイアログを表示
					showPlanDialog(data.getPlanName());
				}
			}

			@Override
			public void onError(Exception ex) {
				// As with auth, a background exception is only logged and no dialog or plan step
				// follows.
				Log.e(TAG, "Error onError", ex);
			}

			@Override
			public void onReset(HodaiAsyncTaskLoader<SerialInputActivationResult> loader) {
				Log.d(TAG, "Start onReset");
			}
		});
		Log.d(TAG, "End activationProc");
	}

	/**
	 * エラーダイアログ表示処理
	 */
	private void showActivationError(SerialInputActivationResult result){
		Log.d(TAG, "Start showActivationError");

		Bundle args = new Bundle();
		// Only ACTIVATION_UNKNOWN produces a dialog; any other non-OK activation code ends here
		// with nothing shown.
		if(result.getResultCode().equals(SerialInputActivationResultCode.ACTIVATION_UNKNOWN)){
			args.putInt("title", R.string.serial_input_title_activate);
			// The message is formatted into a String here because it embeds getErrorCode(), while
			// fixed messages elsewhere are passed as resource ids.
			args.putString("message",
					getActivity().getString(R.string.serial_input_activate_unknown, result.getErrorCode()));
			HodaiDlgUtil.showSimpleCancelDlg(this,
					args, SERIAL_INPUT_ERROR_ACTIVATION);
		}
		Log.d(TAG, "End showActivationError");
	}

	/**
	 * エラーダイアログ表示処理
	 */
	private void showError(SerialInputAuthResult result){
		Log.d(TAG, "Start showError");

		// The branches below pick the title, message and tag from the result code: EXTEND_* codes
		// use the extend title and tag, NEW_REGIST_* codes the register ones, and SERIAL_CHECK its
		// own; the *_UNKNOWN codes format getErrorCode() into the message.
		String tag = "";
		Bundle args = new Bundle();
		if(result.getResultCode().equals(SerialInputAuthResultCode.EXTEND_ALREADY_USED)){
			args.putInt("title", R.string.serial_input_title_extend);
			args.putInt("message", R.string.serial_input_already_used);
			tag = SERIAL_INPUT_ERROR_EXTEND;
		}
		else if(result.getResultCode().equals(SerialInputAuthResultCode.EXTEND_INVALID_SERIAL)){
			args.putInt("title", R.string.serial_input_title_extend);
			args.putInt("message", R.string.serial_input_invalid_serial);
			tag = SERIAL_INPUT_ERROR_EXTEND;
		}
		else if(result.getResultCode().equals(SerialInputAuthResultCode.EXTEND_NOT_EXPIRED)){
			args.putInt("title", R.string.serial_input_title_extend);
			args.putInt("message", R.string.serial_input_not_expired);
			tag = SERIAL_INPUT_ERROR_EXTEND;
		}
		else if(result.getResultCode().equals(SerialInputAuthResultCode.EXTEND_UNKNOWN)){
			args.putInt("title", R.string.serial_input_title_extend);
			args.putString("message",
					getActivity().getString(R.string.serial_input_extend_unknown, result.getErrorCode()));
			tag = SERIAL_INPUT_ERROR_EXTEND;
		}
		else if(result.getResultCode().equals(SerialInputAuthResultCode.NEW_REGIST_ALREADY_USED)){
			args.putInt("title", R.string.serial_input_title_regist);
			args.putInt("message", R.string.serial_input_already_used);
			tag = SERIAL_INPUT_ERROR_REGISTER;
		}
		else if(result.getResultCode().equals(SerialInputAuthResultCode.NEW_REGIST_INVALID_SERIAL)){
			args.putInt("title", R.string.serial_input_title_regist);
			args.putInt("message", R.string.serial_input_invalid_serial);
			tag = SERIAL_INPUT_ERROR_REGISTER;
		}
		else if(result.getResultCode().equals(SerialInputAuthResultCode.NEW_REGIST_REGISTERED_USER)){
			args.putInt("title", R.string.serial_input_title_regist);
			args.putInt("message", R.string.serial_input_registered_user);
			tag = SERIAL_INPUT_ERROR_REGISTER;
		}
		else if(result.getResultCode().equals(SerialInputAuthResultCode.NEW_REGIST_UNKNOWN)){
			args.putInt("title", R.string.serial_input_title_regist);
			args.putString("message",
					getActivity().getString(R.string.serial_input_register_unknown, result.getErrorCode()));
			tag = SERIAL_INPUT_ERROR_REGISTER;
		}
		else if(result.getResultCode().equals(SerialInputAuthResultCode.SERIAL_CHECK)){
			args.putInt("title", R.string.serial_input_title_serial);
			args.putString("message",
					getActivity().getString(R.string.serial_input_serial));
			tag = SERIAL_INPUT_ERROR_SERIAL;
		}

		HodaiDlgUtil.showSimpleCancelDlg(this,
				args, tag);

		Log.d(TAG, "End showError");
	}

	@Override
	public void onDlgBtnClick(String tag, Dialog dialog, int which) {
		// The parent handling runs first; here each known tag is only logged, and no branch starts
		// further work.
		super.onDlgBtnClick(tag, dialog, which);
		if(tag.equals(SERIAL_INPUT_ERROR_EXTEND)){
			Log.d(TAG, "Click Extend serial error");
		}
		else if(tag.equals(SERIAL_INPUT_ERROR_REGISTER)){
			Log.d(TAG, "Click Register serial error");
		}
		else if(tag.equals(SERIAL_INPUT_ERROR_ACTIVATION)){
			Log.d(TAG, "Click Activation serial error");
		}
		else if(tag.equals(SERIAL_INPUT_ERROR_SERIAL)){
			Log.d(TAG, "Click serial check error");
		}
	}
}
