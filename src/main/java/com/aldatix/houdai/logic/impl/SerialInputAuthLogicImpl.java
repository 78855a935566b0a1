/*
 * Validates a serial entered by the user, then either registers it as the device's first serial or
 * uses it to extend the master serial already saved. doSerialInputAuth normalises the input with
 * HodaiSerialUtil.formingSerial and checks the "SHODAI" preferences for "masterserial". If a
 * master serial is stored, extendSerialProc runs; if not, registerSerialProc runs. Both map the
 * server's result code onto a SerialInputAuthResultCode in the shared result object. Only a
 * successful registration writes preferences: the returned master serial and the start date.
 */
package com.aldatix.houdai.logic.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.inject.Inject;
import com.aldatix.houdai.MHApp;
import com.aldatix.houdai.logic.ExtendSerialLogic;
import com.aldatix.houdai.logic.LoginCheckLogic;
import com.aldatix.houdai.logic.RegistUserLogic;
import com.aldatix.houdai.logic.RegisterLogic;
import com.aldatix.houdai.logic.SerialInputAuthLogic;
import com.aldatix.houdai.util.HodaiSerialUtil;
import com.aldatix.snhodai.logic.lib.util.HodaiDateUtil;

public class SerialInputAuthLogicImpl implements SerialInputAuthLogic{

	private static final String TAG = SerialInputAuthLogicImpl.class.getName();
	
	@Inject
	private ExtendSerialLogic extendSerialLogic;
	
	@Inject
	private RegisterLogic registerLogic;
	
	@Inject
	private LoginCheckLogic loginCheckLogic;
	
	@Inject
	private RegistUserLogic registUserLogic;
	
	private Context mContext;



	@Inject
	public SerialInputAuthLogicImpl(Context context) {
		super();
		mContext = context;
	}


	@Override
	public SerialInputAuthResult doSerialInputAuth(String serial) {
		Log.d(TAG, "Start doSerialInputAuth");
		SerialInputAuthResult result = new SerialInputAuthResult();
		// シリアルチェック
		boolean bResult = true;
		// formingSerial returning null means the input failed the format check; that sets
		// SERIAL_CHECK and skips every server call.
		String eSerial = HodaiSerialUtil.formingSerial(serial);
		if (eSerial == null) {
			result.setResultCode(SerialInputAuthResultCode.SERIAL_CHECK);
			bResult = false;
		}
	
		// プリファレンス問い合わせ
		if (bResult) {
			SharedPreferences pref = mContext.getSharedPreferences("SHODAI",
					Context.MODE_PRIVATE);
			String mserial = pref.getString("masterserial", null);

			// The stored master serial decides the path: extension when a serial has been
			// registered on this device before, first registration otherwise.
			if (mserial != null) {
				// 延長
				Log.d(TAG, "Preference master serial is exist");
				bResult = extendSerialProc(mserial, eSerial, result);
			} else {
				// 新規
				Log.d(TAG, "Preference master serial is not exist");
				bResult = registerSerialProc(eSerial, result);
			}
		}
		// This needs getResultCode() to be non-null even when no branch set a code, as on the
		// success paths.
		Log.d(TAG, String.format("Auth result: %s errorCode: %s",
				Boolean.toString(bResult), result.getResultCode().toString()));
		Log.d(TAG, "End doSerialInputAuth");
		return result;
	}
	
	/**
	 * Asks the server to extend the master serial mSerial with the new serial eSerial for this
	 * device. On OK it leaves result untouched and returns true. Known refusals map to
	 * EXTEND_ALREADY_USED, EXTEND_INVALID_SERIAL or EXTEND_NOT_EXPIRED; any other code maps to
	 * EXTEND_UNKNOWN. All of these return false.
	 */
	private boolean extendSerialProc(String mSerial, String eSerial, SerialInputAuthResult result) {
		Log.d(TAG, "Start extendSerialProc");
		boolean bResult = true;
		ExtendSerialLogic.ExtendSerialResultModel extendSerialResultModel = extendSerialLogic
				.doExtendSerial(MHApp.getAndroidId(), mSerial, eSerial);
		ExtendSerialLogic.ExtendSerialResultCode resultCode = extendSerialResultModel
				.getEnumResultCode();
		if (!resultCode.equals(ExtendSerialLogic.ExtendSerialResultCode.OK)) {
			// エラーの場合
			if (resultCode.equals(ExtendSerialLogic.ExtendSerialResultCode.INFO_ALREADY_USED)) {
				// シリアル登録済み
				result.setResultCode(SerialInputAuthResultCode.EXTEND_ALREADY_USED);
			} else if (resultCode
					.equals(ExtendSerialLogic.ExtendSerialResultCode.INFO_INVALID_SERIAL)) {
				// 無効シリアル
				result.setResultCode(SerialInputAuthResultCode.EXTEND_INVALID_SERIAL);
			} else if (resultCode
					.equals(ExtendSerialLogic.ExtendSerialResultCode.INFO_NOT_EXPIRED)) {
				// 満了未満
				result.setResultCode(SerialInputAuthResultCode.EXTEND_NOT_EXPIRED);
			} else {
				// その他
				result.setResultCode(SerialInputAuthResultCode.EXTEND_UNKNOWN);
				// Only the unknown case stores the raw code name; the three known refusals leave
				// the error code unset.
				result.setErrorCode(resultCode.toString());
			}
			Log.d(TAG, "ExtendSerial Error");
			bResult = false;
			Log.d(TAG, "End useStart");
		} else {
			Log.d(TAG, "End extendSerialProc");
		}
	
		return bResult;
	}
	/**
	 * Registers eSerial as a new serial for this device. It returns true on OK, or false after
	 * mapping the refusal onto a NEW_REGIST code.
	 */
	private boolean registerSerialProc(String eSerial, SerialInputAuthResult result) {
		Log.d(TAG, "Start registerSerialProc");
		boolean bresult = true;
		RegisterLogic.RegisterResultModel registerResultModel = registerLogic.doRegister(
				MHApp.getAndroidId(), eSerial, true);
		RegisterLogic.RegisterResultCode resultCode = registerResultModel.getEnumResultCode();
		if (resultCode.equals(RegisterLogic.RegisterResultCode.OK)) {
			// プリファレンス登録
			// シリアル
			SharedPreferences preferences = mContext.getSharedPreferences(
					"SHODAI", Context.MODE_PRIVATE);
			// The value saved is the master serial returned by the server, not the entered serial;
			// once stored, later calls to doSerialInputAuth take the extension path.
			String mSerial = registerResultModel.getM_serial();
			// commit() writes synchronously, so masterserial and then usestartdate are on disk
			// before this method returns.
			preferences.edit().putString("masterserial", mSerial)
					.commit();
			// 利用開始日
			preferences.edit()
					.putString("usestartdate",
							HodaiDateUtil.getCurrentTimeString()).commit();
			Log.d(TAG, "End registerSerialProc");
		} else {
			// Known refusals map to NEW_REGIST_ALREADY_USED, NEW_REGIST_INVALID_SERIAL or
			// NEW_REGIST_REGISTERED_USER; nothing is written to preferences on any failure.
			if (resultCode.equals(RegisterLogic.RegisterResultCode.INFO_ALREADY_USED)) {
				// シリアル登録済み
				result.setResultCode(SerialInputAuthResultCode.NEW_REGIST_ALREADY_USED);
			} else if (resultCode
					.equals(RegisterLogic.RegisterResultCode.INFO_INVALID_SERIAL)) {
				// 無効シリアル
				result.setResultCode(SerialInputAuthResultCode.NEW_REGIST_INVALID_SERIAL);
			} else if (resultCode
					.equals(RegisterLogic.RegisterResultCode.INFO_REGISTERED_USER)) {
				// すでに登録済み
				result.setResultCode(SerialInputAuthResultCode.NEW_REGIST_REGISTERED_USER);
			} else {
				// その他
				result.setResultCode(SerialInputAuthResultCode.NEW_REGIST_UNKNOWN);
				// As in extendSerialProc, only the unknown case keeps the raw code name.
				result.setErrorCode(resultCode.toString());
			}
			Log.d(TAG, "Register Error");
			bresult = false;
			Log.d(TAG, "End useStart");
		}
		
		return bresult;
	}

}
