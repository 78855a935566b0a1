/*
 * Declares the activation sequence. It takes a serial and a log-execution type and returns an
 * ActivationSequenceResult carrying an error code, error details, the license JSON text and a
 * signature.
 */
package com.aldatix.houdai.logic;

import com.aldatix.houdai.util.HodaiLogUtil;
import com.aldatix.snmobilehodai.internal.IAuthError;

/**
 * 量率認証実行と量率の保存を行う。
 * 
 */
public interface ActivationSequenceLogic {

	enum AuthErrCode {
	    // 成功
	    OK,
	    // ネットワークエラー
	    ErrNetwork,
	    // サーバーエラー
	    ErrServer,
	    // メンテナンス
	    ErrMaintenance,
	    // 入力エラー
	    WarnInput,
	    // システム時間の不正
	    WarnSystemTime,
	    // SDKアップデート要求
	    InfoUpdate,
	    // プランエラー
	    ErrPlan,
	    // ライセンス無効
	    ErrTerminate,
	    // 未定義のエラー
	    ErrUnknown,
	}

	/**
	 * The fields start as ErrUnknown, a null IAuthError and empty license and signature strings,
	 * so callers see these defaults unless the implementation sets them, and should check
	 * mAuthError for null.
	 */
	class ActivationSequenceResult {
		/** エラーコード */
		private AuthErrCode mAuthErrCode = AuthErrCode.ErrUnknown;
		/** エラー内容 */
		private IAuthError mAuthError = null;
		/** ライセンス文字列（jsonデータ） */
		private String mLicense = "";
		/** 署名データ */
		private String mSignature = "";

		public AuthErrCode getAuthErrCode() {
			return mAuthErrCode;
		}

		public void setAuthErrCode(AuthErrCode errcode) {
			mAuthErrCode = errcode;
		}

		public IAuthError getAuthError() {
			return mAuthError;
		}

		public void setAuthError(IAuthError iauthError) {
			mAuthError = iauthError;
		}

		public String getLicense() {
			return mLicense;
		}

		public void setLicense(String license) {
			mLicense = license;
		}

		public String getSignature() {
			return mSignature;
		}

		public void setSignature(String signature) {
			mSignature = signature;
		}
	}

	ActivationSequenceResult activation(String serial, HodaiLogUtil.OpenLogExeType type);
}
