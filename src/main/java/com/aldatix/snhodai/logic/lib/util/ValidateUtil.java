/*
 * Checks the arguments of the in-app billing calls and maps each failure to an IAB v3 response
 * code. Each check is static, keeps no state and returns either OK or one specific error code.
 */
package com.aldatix.snhodai.logic.lib.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.aldatix.snhodai.logic.lib.model.billing.BillingResponseModel.ResponseCodeEnum;

/**
 * 課金APIの引数チェック（IAB v3の応答コードで返す。nullは返さない）.
 */
public class ValidateUtil {

	/** 対応APIバージョン */
	private static final int API_VERSION = 3;
	/** 対応商品タイプ */
	private static final String ITEM_TYPE_INAPP = "inapp";
	/** 非対応の定期購読タイプ */
	private static final String ITEM_TYPE_SUBS = "subs";

	/**
	 * APIバージョンチェック.
	 * 
	 * @param apiVersion
	 *            APIバージョン
	 * @return 3ならOK、それ以外はBILLING_UNAVAILABLE
	 */
	public static ResponseCodeEnum validateApiVersion(int apiVersion) {
		// Only exactly 3 passes. For example, 2 or 4 is reported as billing unavailable rather
		// than as a developer error.
		if (apiVersion != API_VERSION) {
			return ResponseCodeEnum.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
		}
		return ResponseCodeEnum.BILLING_RESPONSE_RESULT_OK;
	}

	/**
	 * パッケージ名チェック.
	 * 
	 * @param context
	 *            context
	 * @param packageName
	 *            呼び出し元パッケージ名
	 * @return 端末にインストール済みならOK、空か未インストールならDEVELOPER_ERROR
	 */
	public static ResponseCodeEnum validatePackageName(Context context, String packageName) {
		// TextUtils.isEmpty covers both null and "", so the package lookup below never receives an
		// empty name.
		if (TextUtils.isEmpty(packageName)) {
			return ResponseCodeEnum.BILLING_RESPONSE_RESULT_DEVELOPER_ERROR;
		}
		try {
			// Only the lookup's exception matters here; the returned PackageInfo is discarded, and
			// flag 0 requests no extra data.
			context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return ResponseCodeEnum.BILLING_RESPONSE_RESULT_DEVELOPER_ERROR;
		}
		return ResponseCodeEnum.BILLING_RESPONSE_RESULT_OK;
	}

	/**
	 * 商品タイプチェック.
	 * 
	 * @param itemType
	 *            商品タイプ
	 * @return "inapp"ならOK、"subs"はBILLING_UNAVAILABLE、それ以外はDEVELOPER_ERROR
	 */
	public static ResponseCodeEnum validateItemType(String itemType) {
		// Calling equals on the constant keeps a null itemType from throwing; null falls through
		// to DEVELOPER_ERROR.
		if (ITEM_TYPE_INAPP.equals(itemType)) {
			return ResponseCodeEnum.BILLING_RESPONSE_RESULT_OK;
		}
		// Matching is exact and case-sensitive, so "SUBS" or "InApp" ends in DEVELOPER_ERROR.
		if (ITEM_TYPE_SUBS.equals(itemType)) {
			return ResponseCodeEnum.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
		}
		return ResponseCodeEnum.BILLING_RESPONSE_RESULT_DEVELOPER_ERROR;
	}

	/**
	 * マスターシリアルチェック.
	 * 
	 * @param masterSerial
	 *            マスターシリアル
	 * @return 空でなければOK、空ならERROR
	 */
	public static ResponseCodeEnum validateMasterSerial(String masterSerial) {
		// Both null and "" give the general ERROR code, not the DEVELOPER_ERROR used for an empty
		// package name.
		if (TextUtils.isEmpty(masterSerial)) {
			return ResponseCodeEnum.BILLING_RESPONSE_RESULT_ERROR;
		}
		return ResponseCodeEnum.BILLING_RESPONSE_RESULT_OK;
	}
}
