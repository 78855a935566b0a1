/*
 * Stores and validates a license cache made of two parts. The license text lives in a file at
 * license/cache in the app's system file area, and its signature lives under "signature" in the
 * SHODAI SharedPreferences. Reading fills a LicenseCacheModel. The check path then requires both
 * parts to be non-empty and the license data to be present, and it tests the device Android ID,
 * the cache expiry date, the stored master serial and the hodai flag, in that order. The two
 * string-array and string-pair methods that touch storage are synchronized on this instance, so a
 * read and a write through the same object do not interleave. Two getters return a license string:
 * one uses the full check and falls back to a default plan string, while the GA variant checks
 * only expiry and falls back to a fixed placeholder.
 */
package com.aldatix.snhodai.logic.lib.logic.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.inject.Inject;
import com.aldatix.snhodai.logic.lib.BillingLibApp;
import com.aldatix.snhodai.logic.lib.logic.LicenseCacheLogic;
import com.aldatix.snhodai.logic.lib.model.billing.ActivationLicense;
import com.aldatix.snhodai.logic.lib.model.billing.LicenseCacheModel;
import com.aldatix.snhodai.logic.lib.util.DefaultLicensePlanUtil;
import com.aldatix.snhodai.logic.lib.util.HodaiDateUtil;
import com.aldatix.snhodai.logic.lib.util.HodaiFileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.ParseException;

/**
 * ライセンスキャッシュLogic実装クラス
 * 
 * ライセンスキャッシュファイルの読込・保存を行う。 ・同期：ブロッキングI/O ・保存方法：ファイル保存
 * 
 */
public class LicenseCacheLogicImpl implements LicenseCacheLogic {

	/**
	 * タグ
	 */
	private static final String TAG = LicenseCacheLogicImpl.class.getName();

	/**
	 * キャッシュサイズ
	 */
	private static final int LICENSE_CACHE_SIZE = 2;

	/**
	 * コンテキスト
	 */
	private Context mContext;

	/**
	 * コンストラクタ.
	 * 
	 * @param context
	 *            コンテキスト
	 */
	@Inject
	public LicenseCacheLogicImpl(Context context) {
		mContext = context;
	}

	/**
	 * キャシュデータを取得、チェックする。
	 * 
	 * @param licenseCacheModel
	 *            LicenseCacheModel
	 * @return 正し場合true
	 */
	@Override
	public boolean getAndCheckLicenseCache(LicenseCacheModel licenseCacheModel) {

		final String METHOD_NAME = "getAndCheckLicenseCache";

		Log.d(TAG, String.format("Start %s", METHOD_NAME));

		// 戻り値
		boolean bResult = true;

		// 無効なパラメータ
		if (licenseCacheModel == null) {
			Log.d(TAG, "LicenseCacheModel is null");
			// A null argument is replaced by a local model. The stored cache is still read and
			// checked, but the caller receives only the boolean result.
			licenseCacheModel = new LicenseCacheModel();
		}

		// キャシュデータ取得
		if (bResult) {
			// The check runs only if reading succeeded, and it inspects the same model that the
			// read just filled.
			bResult = getLicenseCache(licenseCacheModel);
		}

		// キャシュデータチェック
		if (bResult) {
			bResult = checkLicenseCache(licenseCacheModel);
		}

		Log.d(TAG, String.format("Get and check result: %s",
				Boolean.toString(bResult)));

		Log.d(TAG, String.format("End %s", METHOD_NAME));

		return bResult;
	}

	/**
	 * キャシュデータを取得。
	 * 
	 * @param licenseCacheModel
	 *            LicenseCacheModel
	 * @return キャシュデータがある場合true
	 */
	@Override
	public boolean getLicenseCache(LicenseCacheModel licenseCacheModel) {

		final String METHOD_NAME = "getLicenseCache";

		Log.d(TAG, String.format("Start %s", METHOD_NAME));

		// 戻り値
		boolean bResult = true;

		// 無効なパラメータ
		if (licenseCacheModel == null) {
			Log.d(TAG, "LicenseCacheMode is null");
			// As in getAndCheckLicenseCache, a null model is replaced locally, so only the boolean
			// reaches the caller.
			licenseCacheModel = new LicenseCacheModel();
		}

		// キャシュデータ取得
		if (bResult) {
			// キャシュデータ用バッファ
			String[] licenseCache = new String[LICENSE_CACHE_SIZE];

			// キャシュデータ取得
			if (getLicenseCache(licenseCache)) {

				// モデルへ設定
				licenseCacheModel.setLicenseCache(licenseCache[0],
						licenseCache[1]);

			} else {
				// The model is left untouched when the file is missing or cannot be read.
				bResult = false;
			}
		}

		Log.d(TAG, String.format("License cache result: %s",
				Boolean.toString(bResult)));

		Log.d(TAG, String.format("End %s", METHOD_NAME));

		return bResult;
	}

	/**
	 * キャシュデータを取得。
	 * 
	 * @param licenseCache
	 *            キャシュデータ(要素1にライセンス、要素2に署名)
	 * @return キャシュデータがある場合true
	 */
	@Override
	public synchronized boolean getLicenseCache(String[] licenseCache) {

		final String METHOD_NAME = "getLicenseCache";

		Log.d(TAG, String.format("Start %s", METHOD_NAME));

		// 戻り値
		boolean bResult = true;

		// パラメータチェック
		if (licenseCache == null) {
			Log.d(TAG, "License cache strings is null");
			licenseCache = new String[LICENSE_CACHE_SIZE];
		}

		// キャッシュファイルの存在チェック
		if (bResult) {
			// A missing file returns false before any read. The path checked here is the same
			// license/cache pair that is passed to readyFileDirectorySystemFile below.
			if (!HodaiFileUtil.isFileExistSystemFile(mContext,
					File.separator + "license" + File.separator + "cache")) {
				Log.d(TAG, "License cache file is not exist");
				bResult = false;
			}
		}

		// キャッシュファイル取得
		if (bResult) {
			// readLine drops line terminators, so the trailing newline written by println in
			// saveLicenseCache, and any inner line breaks, are removed. For example, a saved
			// "abc\n" reads back as "abc".
			try {

				// キャッシュファイルを用意
				File readFile = HodaiFileUtil.readyFileDirectorySystemFile(
						mContext, "license", "cache");

				// licenseを読み込み、バッファに設定
				BufferedReader br = new BufferedReader(
						new InputStreamReader(new FileInputStream(readFile),
								"UTF-8"));
				String license;
				StringBuffer stbuf = new StringBuffer();
				while ((license = br.readLine()) != null) {
					stbuf.append(license);
				}
				licenseCache[0] = stbuf.toString();

				// 署名をSharePreferenceから取得
				SharedPreferences sharedPreferences = mContext
						.getSharedPreferences("SHODAI",
								Context.MODE_PRIVATE);
				// A missing signature key yields an empty string rather than null.
				// checkLicenseCache later treats that as an empty cache.
				licenseCache[1] = sharedPreferences.getString("signature", "");

			} catch (IOException e) {
				Log.d(TAG, "getLicenseCache error",e);
				bResult = false;
			}
		}

		Log.d(TAG, String.format("license: %s signature: %s",
				licenseCache[0], licenseCache[1]));

		Log.d(TAG, String.format("License cache result: %s",
				Boolean.toString(bResult)));

		Log.d(TAG, String.format("End %s", METHOD_NAME));

		return bResult;
	}

	/**
	 * キャシュデータをチェックする。
	 * 
	 * @param str
	 *            ライセンス
	 * @param sig
	 *            署名
	 * @return 正し場合true
	 */
	@Override
	public boolean checkLicenseCache(String str, String sig) {

		final String METHOD_NAME = "checkLicenseCache";

		Log.d(TAG, String.format("Start %s", METHOD_NAME));

		// 戻り値
		boolean bResult = true;

		// 無効なパラメータ
		if (str == null || sig == null) {
			Log.d(TAG, "Check license cache data is null");
			// Null in either part fails the check without building a model.
			bResult = false;
		}

		// キャシュデータチェック
		if (bResult) {
			// モデルへ設定
			LicenseCacheModel licenseCacheModel = new LicenseCacheModel();
			// Wraps the pair in a fresh model so that the same ordered checks as the model
			// overload apply. Nothing is written to storage.
			licenseCacheModel.setLicenseCache(str, sig);

			bResult = checkLicenseCache(licenseCacheModel);
		}

		Log.d(TAG, String.format("Check result: %s", Boolean.toString(bResult)));

		Log.d(TAG, String.format("End %s", METHOD_NAME));

		return bResult;
	}

	/**
	 * キャシュデータをチェックする。
	 * 
	 * @param licenseCacheModel
	 *            LicenseCacheModel
	 * @return 正し場合true
	 */
	@Override
	public boolean checkLicenseCache(LicenseCacheModel licenseCacheModel) {

		final String METHOD_NAME = "checkLicenseCache";

		Log.d(TAG, String.format("Start %s", METHOD_NAME));

		// 戻り値
		boolean bResult = true;

		// 無効なパラメータ
		if (licenseCacheModel == null) {
			Log.d(TAG, "LicenseCacheModel is null");
			bResult = false;
		}

		// キャシュデータがnullか
		if (bResult) {
			// An empty string counts as missing, the same as null. This catches the empty
			// signature default returned by the read path.
			if (TextUtils.isEmpty(licenseCacheModel.getLicenseResult())
					|| TextUtils.isEmpty(licenseCacheModel.getSignature())) {
				Log.d(TAG, "License cache is empty");
				bResult = false;
			}
		}

		// ライセンスデータがnullか
		ActivationLicense licData = licenseCacheModel != null ? licenseCacheModel.getLicenseData() : null;
		// getLicenseData is evaluated even after an earlier failure, because the null-model case
		// is guarded separately here. A null result from it fails the check.
		if (licData == null) {
			Log.d(TAG, "License cache is null");
			bResult = false;
		}

		// AndroidID：一致チェック
		if (bResult) {
			try {
				// Each remaining check runs only while every earlier one passed. An exception from
				// any of them is caught and treated as a failure, so this method reports problems
				// only through its boolean.
				bResult = checkAndroidId(licData);
			} catch (Exception e) {
				Log.d(TAG, "Failed check AndroidId", e);
				bResult = false;
			}
		}

		// キャッシュ有効期限チェック
		if (bResult) {
			try {
				// Expiry is checked after the Android ID match and before the master serial match.
				bResult = checkCacheExp(licData);
			} catch (Exception e) {
				Log.d(TAG, "Failed check cache exp", e);
				bResult = false;
			}
		}

		// MasterSerial：一致チェック
		if (bResult) {
			try {
				bResult = checkMasterSerial(licData);
			} catch (Exception e) {
				Log.d(TAG, "Failed check master serial", e);
				bResult = false;
			}
		}

		// ホダイかチェック
		if (bResult && !licData.isHodai()) {
			Log.d(TAG, "License is not hodai user");
			bResult = false;
		}

		Log.d(TAG, String.format("Check result: %s", Boolean.toString(bResult)));

		Log.d(TAG, String.format("End %s", METHOD_NAME));

		return bResult;
	}

	/**
	 * キャシュ保存する。
	 * 
	 * @param licenseCacheModel
	 *            LicenseCacheModel
	 */
	@Override
	public void saveLicenseCache(LicenseCacheModel licenseCacheModel) {

		final String METHOD_NAME = "saveLicenseCache";

		Log.d(TAG, String.format("Start %s", METHOD_NAME));

		// 無効なパラメータ
		if (licenseCacheModel == null) {
			// 処理させない
		} else {
			// データ保存
			saveLicenseCache(licenseCacheModel.getLicenseResult(),
					licenseCacheModel.getSignature());
		}

		// A null model is ignored silently. Otherwise both parts go unchanged to the string
		// overload, which skips saving if either part is null.
		Log.d(TAG, String.format("End %s", METHOD_NAME));

		return;
	}

	/**
	 * キャシュ保存する。
	 * 
	 * @param str
	 *            ライセンス
	 * @param sig
	 *            署名
	 */
	@Override
	public synchronized void saveLicenseCache(String str, String sig) {

		final String METHOD_NAME = "saveLicenseCache";

		Log.d(TAG, String.format("Start %s", METHOD_NAME));

		Log.d(TAG, String.format("license: %s signature: %s", str, sig));

		// 無効なパラメータ
		if (str == null || sig == null) {
			// Nothing is written when either part is null, so any earlier cache stays in place.
			Log.d(TAG, "Save cache data is null");

		} else {
			try {

				// ライセンスファイルを保存
				// パス作成＆ファイル用意
				File saveFile = HodaiFileUtil.readyFileDirectorySystemFile(
						mContext, "license", "cache");

				// ライセンス保存
				PrintWriter pw = new PrintWriter(new OutputStreamWriter(
						new FileOutputStream(saveFile), "UTF-8"));
				// The license file is written and closed before the signature preference is
				// updated. The line break that println adds is stripped again when the file is
				// read back.
				pw.println(str);
				pw.close();

				// SharePreferenceを取得
				SharedPreferences sharedPreferences = mContext
						.getSharedPreferences("SHODAI",
								Context.MODE_PRIVATE);
				// SharePreferenceへ書き込み
				sharedPreferences.edit().putString("signature", sig).commit();

			} catch (IOException e) {
				Log.d(TAG, "saveLicenseCache error",e);
				// Write errors reach the caller as an unchecked RuntimeException wrapping the
				// IOException. Read errors, by contrast, only return false.
				throw new RuntimeException("ライセンスキャッシュファイル保存時にエラーが発生しました。", e);
			}

			Log.d(TAG, String.format("End %s", METHOD_NAME));
		}

		return;
	}

	/**
	 * 有効期限チェック
	 * 
	 * @param licData
	 *            ライセンスデータ
	 * @return 有効な場合true
	 * @throws IOException
	 *             IOエラー
	 * @throws ParseException
	 *             ParseException
	 */
	private boolean checkCacheExp(ActivationLicense licData)
			throws IOException, ParseException {

		final String METHOD_NAME = "checkCacheExp";
		Log.d(TAG, String.format("Start %s", METHOD_NAME));

		// 戻り値
		boolean bResult = true;

		// ライセンスデータから「有効期限」を取得
		String cacheExp = licData.getCacheexprdt();

		// 現在日時と比較
		int nResultCode = HodaiDateUtil.compareToCurrentTime(cacheExp);
		// Only a negative result from compareToCurrentTime counts as expired; zero and positive
		// results pass. Any exception from the comparison propagates to the callers, which treat
		// it as a failure.
		if (nResultCode < 0) {
			Log.d(TAG, "License cache is expiration");
			bResult = false;
		}
		Log.d(TAG, String.format("End %s", METHOD_NAME));
		return bResult;
	}

	/**
	 * ANDROID ID一致チェック
	 * 
	 * @param licData
	 *            ライセンスデータ
	 * @return 一致する場合true
	 * @throws IOException
	 *             IOエラー
	 * @throws ParseException
	 *             ParseException
	 */
	private boolean checkAndroidId(ActivationLicense licData)
			throws IOException, ParseException {

		final String METHOD_NAME = "checkAndroidId";

		// TextUtils.equals treats two nulls as equal. A license without an Android ID therefore
		// matches when getAndroidId also returns null.
		Log.d(TAG, String.format("Start %s", METHOD_NAME));

		// 戻り値
		boolean bResult = true;

		// ライセンスデータからAnroidID情報を取得
		String licAndroidId = licData.getAndroidid();

		// 端末情報からAndroidIDを取得
		String androidId = BillingLibApp.getAndroidId();

		// AnroidID情報を比較
		if (!TextUtils.equals(licAndroidId, androidId)) {
			Log.d(TAG, "AndroidID is not compare");
			bResult = false;
		}

		Log.d(TAG, String.format("End %s", METHOD_NAME));

		return bResult;
	}

	/**
	 * MASTER SERIAL一致チェック
	 * 
	 * @param licData
	 *            ライセンスデータ
	 * @return 一致する場合true
	 * @throws IOException
	 *             IOエラー
	 * @throws ParseException
	 *             ParseException
	 */
	private boolean checkMasterSerial(ActivationLicense licData)
			throws IOException, ParseException {

		final String METHOD_NAME = "checkMasterSerial";

		Log.d(TAG, String.format("Start %s", METHOD_NAME));

		boolean bResult = true;

		String licMasterSerial = licData.getM_serial();

		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				"SHODAI", Context.MODE_PRIVATE);
		// An absent preference reads as an empty string. A license serial of "" therefore matches
		// it, while a null license serial does not.
		String prefMasterSerial = sharedPreferences.getString("masterserial", "");

		if (!TextUtils.equals(licMasterSerial, prefMasterSerial)) {
			Log.d(TAG, "Master serial is not compare");
			bResult = false;
		}

		Log.d(TAG, String.format("End %s", METHOD_NAME));

		return bResult;
	}

	/**
	 * ライセンスキャッシュからライセンス情報を取得
	 * 
	 * @return ライセンス文字列
	 */
	@Override
	public String getLicenseStrByCache() {
		final String METHOD_NAME = "getLicenseStrByCache";
		Log.d(TAG, String.format("Start %s", METHOD_NAME));

		// ライセンスキャッシュを取得
		LicenseCacheModel cacheModel = new LicenseCacheModel();
		String licenseStr;

		// Any failure in reading or in any of the checks falls back to the default plan string for
		// this context.
		if (getAndCheckLicenseCache(cacheModel)) {
			licenseStr = cacheModel.getLicenseData().getLicstring();
		} else {
			licenseStr = DefaultLicensePlanUtil.getDefaultLicenseStr(mContext);
		}
		Log.d(TAG, String.format("Get licenseStr: %s", licenseStr));

		Log.d(TAG, String.format("End %s", METHOD_NAME));

		return licenseStr;
	}

	/**
	 * ライセンスキャッシュからライセンス情報を取得(GA用)
	 * 
	 * @return ライセンス文字列
	 */
	@Override
	public String getLicenseStrByCacheForGA() {
		final String METHOD_NAME = "getLicenseStrByCacheForGA";
		Log.d(TAG, String.format("Start %s", METHOD_NAME));

		boolean bResult = true;
		// ライセンスキャッシュから、ライセンス文字列を取得
		LicenseCacheModel cacheModel = new LicenseCacheModel();
		ActivationLicense licData = null;
		String licenseStr;

		// キャシュデータ取得
		if (bResult) {
			// This GA variant skips the Android ID, master serial and hodai checks. It requires
			// only a readable, non-empty cache with license data and an unexpired cache date.
			bResult = getLicenseCache(cacheModel);
		}

		// キャッシュデータがそもそもあるか
		if (bResult) {
			if (TextUtils.isEmpty(cacheModel.getLicenseResult())
					|| TextUtils.isEmpty(cacheModel.getSignature())) {
				bResult = false;
			} else {
				bResult = true;
			}
		}

		// ライセンスデータがnullか
		if (bResult) {
			licData = cacheModel.getLicenseData();
			if (licData == null) {
				bResult = false;
			} else {
				bResult = true;
			}
		}

		// キャッシュ有効期限チェック
		if (bResult) {
			try {
				bResult = checkCacheExp(licData);
			} catch (Exception e) {
				Log.d(TAG,"Failed check cache exp", e);
				bResult = false;
			}
		}

		if (bResult) {
			licenseStr = licData.getLicstring();
		} else {
			// Any failure yields this fixed placeholder string instead of the default plan string
			// used by getLicenseStrByCache.
			licenseStr = "未登録";
		}

		Log.d(TAG, String.format("Get licenseStr: %s", licenseStr));

		Log.d(TAG, String.format("End %s", METHOD_NAME));

		return licenseStr;
	}

}
