/*
 * Registers a user and then saves the account locally. After checking that mail and password are
 * non-empty, it reads the master serial from the SHODAI shared preferences. It then passes that
 * serial, the app's Android ID, the mail and the password to RegistUserLogic. An OK result leads
 * to saveUserInfo, which writes the mail, the password encrypted by SecureManager and the returned
 * SNID into the same preferences. Any other code is mapped by errorProcess into a
 * RegistUserSequenceResultCode.
 */
package com.aldatix.houdai.logic.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.inject.Inject;
import com.aldatix.houdai.MHApp;
import com.aldatix.houdai.logic.RegistUserLogic;
import com.aldatix.houdai.logic.RegistUserSequenceLogic;
import com.aldatix.houdai.util.SecureManager;

/**
 * ユーザー情報登録 / 最新情報取得シーケンスロジック側処理 
 * 
 *
 */
public class RegistUserSequenceLogicImpl implements RegistUserSequenceLogic {
	private static final String TAG = RegistUserSequenceLogicImpl.class.getName();
	private Context mContext;
	/**
	 * Injected into the field after construction, so it cannot be used inside the constructor.
	 */
	@Inject
	private RegistUserLogic registUserLogic;
	
	/**
	 * コンストラクタ
	 * 
	 * @param context コンテキスト
	 */
	@Inject
	public RegistUserSequenceLogicImpl(Context context) {
		mContext = context;
	}
	
	/**
	 * リトライは行わない
	 * 
	 * @param mail メールアドレス
	 * @param password パスワード
	 *        
	 */
	@Override
	public RegistUserSequenceResult doRegistUserSequence(String mail, String password) {
		Log.d(TAG, "Start doRegistUserSequence");
		// Defaults isNoNetworkActivity to true; the start message is then logged a second time by
		// the overload.
		return doRegistUserSequence(mail, password, true);
	}
	
	/**
	 * ユーザー情報登録/最新情報取得シーケンス実行
	 * リトライは行わない
	 * 
	 * @param mail メールアドレス
	 * @param password パスワード
	 * @param isNoNetworkActivity	trueの場合、ネットワーク接続がないことをActivityに通知する
	 *        
	 */
	@Override
	public RegistUserSequenceResult doRegistUserSequence(String mail, String password, boolean isNoNetworkActivity) {
		Log.d(TAG, "Start doRegistUserSequence");
		Log.d(TAG, String.format("mail: %s", mail));

		RegistUserSequenceResult result = new RegistUserSequenceResult();
		boolean bResult = true;
		
		// 入力しない場合はエラーを返す
		if (TextUtils.isEmpty(mail)||TextUtils.isEmpty(password)) {
			// An empty or null value for either input stops the sequence with ERROR_PARAMETER,
			// before any preference or API access.
			Log.d(TAG, "mail or password is empty");
			result.setResultCode(RegistUserSequenceResultCode.ERROR_PARAMETER);
			bResult = false;
		}

		if (bResult) {
			// マスターシリアル読み出し
			SharedPreferences prefs = mContext.getSharedPreferences("SHODAI", Context.MODE_PRIVATE);
			// A missing key yields an empty string, and that value is sent to the API as is.
			String masterSerial = prefs.getString("masterserial", "");
			Log.d(TAG, String.format("Master serial: %s", masterSerial));
			
			// ユーザー情報登録API
			RegistUserLogic.RegistUserResultModel resultModel = 
					registUserLogic.doRegistUser(masterSerial, MHApp.getAndroidId(), mail, password, isNoNetworkActivity);
			
			// 結果コードから処理分岐
			// マイページ作成シーケンスのユーザー情報登録API呼び出し時点でエラーが存在した場合
			// エラーが存在した時点でシーケンス処理を中断、エラーコードをセットして処理終了とする
			RegistUserLogic.RegistUserResultCode resultCode = resultModel.getEnumResultCode();
			// getEnumResultCode turns the model's code string into the enum. Any code but OK skips
			// saving, so local data changes only after a successful registration. On the OK path
			// this method sets no result code.
			if (!resultCode.equals(RegistUserLogic.RegistUserResultCode.OK)) {
				errorProcess(resultCode, result);
			} else {
				// ユーザー情報登録APIの結果からSNIDを取得
				String snId = resultModel.getSnid();
				
				// 最新情報を現在のmailアドレス・password・snidで置換
				saveUserInfo(mail, password, snId);
			}				
		}
		
		Log.d(TAG, "End doRegistUserSequence");
		
		return result;
	}

	/**
	 * ユーザー登録/最新情報取得 APIエラー実装
	 * @param resultCode
	 */
	private void errorProcess(RegistUserLogic.RegistUserResultCode resultCode, RegistUserSequenceResult result) {
		Log.d(TAG, "Start errorProcess");
		Log.d(TAG, String.format("Result user API error: %s", resultCode.toString()));
		// Three server info codes and the no-network code each get their own sequence code.
		// Example: INFO_WRONG_PASSWORD becomes ERROR_WRONG_PASSWORD.
		if (resultCode.equals(RegistUserLogic.RegistUserResultCode.INFO_ALREADY_REGIST)) {
			result.setResultCode(RegistUserSequenceResultCode.ERROR_ALREADY_REGIST);
		} else if (resultCode.equals(RegistUserLogic.RegistUserResultCode.INFO_WRONG_PASSWORD)) {
			result.setResultCode(RegistUserSequenceResultCode.ERROR_WRONG_PASSWORD);
		} else if (resultCode.equals(RegistUserLogic.RegistUserResultCode.INFO_INVALID_USER)) {
			result.setResultCode(RegistUserSequenceResultCode.ERROR_INVALID_USER);
		} else if (resultCode.equals(RegistUserLogic.RegistUserResultCode.ERR_NO_NETWORK)) {
			result.setResultCode(RegistUserSequenceResultCode.ERROR_NO_NETWORK);
		} else {
			result.setResultCode(RegistUserSequenceResultCode.ERROR_UNKNOWN);
			// The enum's text is copied as the error code only for unmapped codes, so the caller
			// can still see which code occurred.
			result.setErrorCode(resultCode.toString());
		}
		Log.d(TAG, "End errorProcess");
	}
	
	/**
	 * mail,パスワード,SNIDを保存する
	 * 
	 * @param mail ユーザーメールアドレス
	 * @param password パスワード（暗号化して保存）
	 * @param snId
	 *        
	 */
	private void saveUserInfo(String mail, String password, String snId) {
		Log.d(TAG, "Start saveUserInfo");
		Log.d(TAG, String.format("Save user info Mail: %s SNID: %s", mail, snId));
		SharedPreferences prefs = mContext.getSharedPreferences("SHODAI", Context.MODE_PRIVATE);
		// The password is stored only in the form encryptString returns; the plain value is never
		// written by this method.
		SecureManager secureManager = new SecureManager(mContext);
		// mail password・SNIDを保存 
		prefs.edit().putString("mail", mail).commit();
		// Each key is written with its own edit and commit, and commit writes synchronously, so
		// the three saves happen one after another on the calling thread.
		prefs.edit().putString("password", secureManager.encryptString(password)).commit();
		prefs.edit().putString("snid", snId).commit();
		Log.d(TAG, "End saveUserInfo");
	}
}
