/*
 * Runs the new-user sequence: validate the three inputs, create a My Page account through
 * CreateMyPageLogic, then register the user through RegistUserSequenceLogic. Each step runs only
 * while the local bResult flag is still true, so the first failure stops the later steps and its
 * code is the one left in RegistNewUserSequenceResult. Failures of the create step are translated
 * by errorProcess from the API's error code string into RegistNewUserSequenceResultCode values. A
 * failed registration step sets no result code; it raises a separate flag and keeps the nested
 * result for the caller to inspect.
 */
package com.aldatix.houdai.logic.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.inject.Inject;
import com.aldatix.houdai.logic.CreateMyPageLogic;
import com.aldatix.houdai.logic.RegistNewUserSequenceLogic;
import com.aldatix.houdai.logic.RegistUserSequenceLogic;

/**
 * マイページ作成シーケンス制御ロジック層
 * 
 *
 */
public class RegistNewUserSequenceLogicImpl implements RegistNewUserSequenceLogic {
	private static final String TAG = RegistNewUserSequenceLogicImpl.class.getName();
	private Context mContext;
	/**
	 * Both collaborators are injected into fields after construction, so they cannot be used
	 * inside the constructor.
	 */
	@Inject
	private CreateMyPageLogic createMyPageLogic;
	@Inject
	private RegistUserSequenceLogic registUserSequenceLogic;
	
	/**
	 * コンストラクタ
	 * 
	 * @param context コンテキスト
	 */
	@Inject
	public RegistNewUserSequenceLogicImpl(Context context) {
		mContext = context;
	}
	
	/**
	 * リトライは行わない
	 *        
	 */
	@Override
	public RegistNewUserSequenceResult doRegistNewUserSequence(String mail, String mailCheck,
			String password) {
		Log.d(TAG, "Start doRegistNewUserSequence");
		// Defaults isNoNetworkActivity to true, so this overload always lets the Activity be told
		// about a missing network. The start message is logged again by the overload.
		return doRegistNewUserSequence(mail, mailCheck, password, true);
	}
	
	/**
	 * 新規マイページ作成シーケンス実行
	 * リトライは行わない
	 * 
	 * @param mail mailアドレス
	 * @param mailCheck mail確認アドレス
	 * @param password パスワード
	 * @param isNoNetworkActivity	trueの場合、ネットワーク接続がないことをActivityに通知する
	 *        
	 */
	@Override
	public RegistNewUserSequenceResult doRegistNewUserSequence(String mail, String mailCheck,
			String password, boolean isNoNetworkActivity) {
		Log.d(TAG, "Start doRegistNewUserSequence");
		
		RegistNewUserSequenceResult result = new RegistNewUserSequenceResult();
		// Tracks whether every step so far has succeeded; each later block checks it instead of
		// returning early.
		boolean bResult = true;
		
		// Parameter
		if (TextUtils.isEmpty(mail) || TextUtils.isEmpty(mailCheck) 
				|| TextUtils.isEmpty(password)){	
			Log.d(TAG, "Parameter is empty");
			result.setResultCode(RegistNewUserSequenceResultCode.ERROR_PARAMETER);
			bResult = false;
		}
		
		// mail disaccord
		if (bResult && !mail.equals(mailCheck)) {
			Log.d(TAG, "Mail disaccord check");
			result.setResultCode(RegistNewUserSequenceResultCode.ERROR_MAIL);
			bResult = false;
		}
		
		if (bResult) {
			// マイページ作成API
			Log.d(TAG, "Do create my page API");
			// The password is passed in two argument positions, mirroring how mail and mailCheck
			// are passed.
			CreateMyPageLogic.CreateMyPageResultModel createMyPageResultModel =
					createMyPageLogic.doCreateMyPage(mail, mailCheck, password, 
									password, isNoNetworkActivity);
			// Only a result of 1 is treated as failure; any other value lets the sequence
			// continue.
			if (createMyPageResultModel.getResult() == 1) { // マイページ作成API失敗
				errorProcess(createMyPageResultModel.getErrorCode(), result);
				bResult = false;
			}
		}
		
		if (bResult) {			
			// ユーザー情報登録シーケンス
			RegistUserSequenceLogic.RegistUserSequenceResult registResult = registUserSequenceLogic.doRegistUserSequence(mail, password, isNoNetworkActivity);

			// ユーザー情報登録、最新情報取得に失敗した場合、最新情報を取得出来るような変数を返す
			if (!registResult.getResultCode().equals(RegistUserSequenceLogic.RegistUserSequenceResultCode.OK)) {
				result.setRegistUserError(true);
				result.setRegistUserSequenceResult(registResult);
			}
		}
		
		Log.d(TAG, "End doRegistNewUserSequence");
		return result;
	}
	
	/**
	 * マイページ作成API失敗時のエラー処理実装
	 * 
	 * @param resultCode マイページ作成APIリザルトコード
	 * @param newUserResult マイページ作成シーケンスリザルト
	 *        
	 */
	private void errorProcess(String resultCode, RegistNewUserSequenceResult newUserResult) {
		Log.d(TAG, "Start errorProcess");
		Log.d(TAG, String.format("resultCode: %s", resultCode));
		// Matching uses contains on the code string and runs in this order, so the first enum name
		// found in resultCode decides the mapping. Example: a code string that includes the E013
		// name but neither the ERR_NO_NETWORK nor the E012 name maps to ERROR_E013.
		if (resultCode.contains(CreateMyPageLogic.CreateMyPageResultCode.ERR_NO_NETWORK.toString())) {
			// ネットワークエラー
			Log.d(TAG, "No newtwork error");
			newUserResult.setResultCode(RegistNewUserSequenceResultCode.ERROR_NO_NETWORK);
		} else if (resultCode.contains(CreateMyPageLogic.CreateMyPageResultCode.E012.toString())) {
			// マイページ作成APIエラー　メールアドレス形式エラー
			Log.d(TAG, "Mail format error");
			newUserResult.setResultCode(RegistNewUserSequenceResultCode.ERROR_E012);
		} else if (resultCode.contains(CreateMyPageLogic.CreateMyPageResultCode.E013.toString())) {
			// マイページ作成APIエラー　メールアドレス形式エラー 2
			Log.d(TAG, "Mail format error");
			newUserResult.setResultCode(RegistNewUserSequenceResultCode.ERROR_E013);
		} else if (resultCode.contains(CreateMyPageLogic.CreateMyPageResultCode.E014.toString())) {
			Log.d(TAG, "Password format error");
			newUserResult.setResultCode(RegistNewUserSequenceResultCode.ERROR_E014);
		} else if (resultCode.contains(CreateMyPageLogic.CreateMyPageResultCode.E015.toString())) {
			// マイページ作成APIエラー　パスワードフォーマットエラー
			Log.d(TAG, "Password format error");
			newUserResult.setResultCode(RegistNewUserSequenceResultCode.ERROR_E015);
		} else if (resultCode.contains(CreateMyPageLogic.CreateMyPageResultCode.E019.toString())) {
			// マイページ作成APIエラー　既に登録済みエラー
			Log.d(TAG, "User registered error");
			newUserResult.setResultCode(RegistNewUserSequenceResultCode.ERROR_E019);
		}  else if (resultCode.contains(CreateMyPageLogic.CreateMyPageResultCode.E020.toString())) {
			Log.d(TAG, "User registered error");
			newUserResult.setResultCode(RegistNewUserSequenceResultCode.ERROR_E020);
		} else {
			// Only unmatched codes copy the raw code string into the result, so callers can still
			// show codes this method does not know.
			Log.d(TAG, String.format("Unknown error %s", resultCode.toString()));
			newUserResult.setResultCode(RegistNewUserSequenceResultCode.ERROR_UNKNOWN);
			newUserResult.setErrorCode(resultCode.toString());
		}
		Log.d(TAG, "End errorProcess");
	}
}
