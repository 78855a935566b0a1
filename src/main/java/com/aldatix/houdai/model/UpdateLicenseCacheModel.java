/*
 * Carries the outcome of a license cache update: an API result code, whether a HODAI license is
 * present, and whether the system time check passed. A new instance reads as ERR_UNKNOWN with both
 * flags false, so a caller that sets only some fields leaves the rest at that failure-like
 * default.
 */
package com.aldatix.houdai.model;

import com.aldatix.houdai.logic.ActivationLogic;

public class UpdateLicenseCacheModel {

	/**
	 * Non-null from construction; only an explicit setApiResultCode(null) makes the getter return
	 * null.
	 */
	private ActivationLogic.ActivationResultCode apiResultCode = ActivationLogic.ActivationResultCode.ERR_UNKNOWN;

	private boolean hodaiLicense = false;

	private boolean systemTimeCheck = false;

	/** デフォルトコンストラクタ */
	public UpdateLicenseCacheModel() {
		// 処理なし
	}

	/**
	 * API.処理結果コードの取得
	 * 
	 * @return API.処理結果コード
	 */
	public ActivationLogic.ActivationResultCode getApiResultCode() {
		return apiResultCode;
	}

	/**
	 * API.処理結果コードの設定
	 * 
	 * @param apiResultCode
	 *            API.処理結果コード
	 */
	public void setApiResultCode(ActivationLogic.ActivationResultCode apiResultCode) {
		this.apiResultCode = apiResultCode;
	}

	/**
	 * HODAIライセンスの有無の取得
	 * 
	 * @return HODAIライセンスの有無
	 */
	public boolean isHodaiLicense() {
		return hodaiLicense;
	}

	/**
	 * HODAIライセンスの有無の設定
	 * 
	 * @param hodaiLicense
	 *            HODAIライセンスの有無
	 */
	public void setHodaiLicense(boolean hodaiLicense) {
		this.hodaiLicense = hodaiLicense;
	}

	/**
	 * システム時刻チェック成否の取得
	 * 
	 * @return システム時刻チェック成否
	 */
	public boolean isSystemTimeCheck() {
		return systemTimeCheck;
	}

	/**
	 * システム時刻チェック成否の設定
	 * 
	 * @param systemTimeCheck
	 *            システム時刻チェック成否
	 */
	public void setSystemTimeCheck(boolean systemTimeCheck) {
		this.systemTimeCheck = systemTimeCheck;
	}
}
