/*
 * Gathers the library's shared constants in one class that cannot be instantiated: network
 * timeouts, request method names, date patterns and zone IDs, file and directory names with the
 * paths joined from them, and the preference file name with its keys. Each field is a static final
 * compile-time constant, so the compiler copies its value into the classes that use it, and a
 * changed value reaches only the classes that are recompiled.
 */
package com.aldatix.snhodai.logic.lib.constants;

public final class ApiConst {

	/**
	 * Private so that no instance can be made; the class only carries constants.
	 */
	private ApiConst() {
		// 空
	}

	// API Time Out設定値（ms）
	public static final int API_TIMEOUT_SO = 30 * 1000;
	/**
	 * Both timeouts are 30 * 1000 = 30000 ms, that is 30 seconds.
	 */
	public static final int API_TIMEOUT_CONNECTION = 30 * 1000;

	// APIメソッド
	public static final String API_METHOD_GET = "get";
	public static final String API_METHOD_POST = "post";

	// 日付フォーマット
	public static final String DATE_FORMAT_UTC = "yyyy-MM-dd'T'HH:mm:ss";
	/**
	 * EEE, MMM and z print day, month and zone names, so the text depends on the formatter's
	 * locale, unlike the all-numeric UTC pattern.
	 */
	public static final String DATE_FORMAT_GMT = "EEE, d MMM yyyy HH:mm:ss z";
	/**
	 * The UTC pattern has no zone field, so the zone set on the formatter decides how its text is
	 * read and written.
	 */
	public static final String TIME_ZONE_GMT = "GMT";
	public static final String TIME_ZONE_UTC = "UTC";
	public static final String DEFAULT_CHARSET = "UTF-8";

	// プロダクト定義ファイル設定値
	public static final String PRODUCT_FILE             = "productlist.json";             // プロダクト定義ファイル名
	public static final String PRODUCT_DIRECTORY        = "productinfo";                  // アプリケーションルートからの相対パス
	/**
	 * Joined to "/productinfo/productlist.json"; the value starts with a slash, so adding it to a
	 * root that already ends in "/" gives a doubled separator.
	 */
	public static final String PRODUCT_LIST_PATH        = "/" + PRODUCT_DIRECTORY + "/" + PRODUCT_FILE;

	// ライセンスキャッシュファイル設定値
	public static final String LICENSE_CACHE_FILE       = "cache";                        // ライセンスキャッシュファイル名
	public static final String LICENSE_CACHE_DIRECTORY  = "license";                      // アプリケーションルートからの相対パス
	/**
	 * Joined the same way to "/license/cache".
	 */
	public static final String LICENSE_CACHE_PATH       = "/" + LICENSE_CACHE_DIRECTORY + "/" + LICENSE_CACHE_FILE;

	// 利用認証ログファイル設定値
	public static final String HODAI_LOG_FILE       = "authlog";                      // アプリ毎利用認証利用ログファイル名
	public static final String HODAI_LOG_DIRECTORY  = "logs";                      // アプリケーションルートからの相対パス
	/**
	 * Joined to "/logs/authlog".
	 */
	public static final String HODAI_LOG_PATH       = "/" + HODAI_LOG_DIRECTORY + "/" + HODAI_LOG_FILE;

	// MyAppバージョンアップ用Downloadファイル設定値
	public static final String MY_APP_FILE          = "selfupdate.apk";
	public static final String DOWNLOAD_DIRECTORY   = "download";                             // アプリケーションルートからの相対パス
	public static final String DOWNLOAD_DIRECTORY_MYAPP = "mydownload";                             // アプリケーションルートからの相対パス

	// SharedPreferences関連設定値
	public static final String PREF_FILE_NAME          = "SHODAI";                    // プリファレンスファイル名
	/**
	 * Stored values are found only by these exact strings, so renaming a key leaves any data saved
	 * under the old name unread.
	 */
	public static final String PREF_KEY_DEFAULT_LICENSE = "defaultlicensestr";        // デフォルトライセンス文字列
	public static final String PREF_KEY_INTRODUCTION   = "introduction";              // 導入時の処理実行フラグ
	public static final String PREF_KEY_LAST_LOGIN_CHECK  = "lastlogincheck";         // 最終ログイン確認日時
	public static final String PREF_KEY_LAST_UPDATE_CHECK = "lastupdatecheck";        // 最終アップデート確認日時
	public static final String PREF_KEY_BILLING_PAYMENT = "billingpayment";           // 最終お支払い方法
	public static final String PREF_KEY_BILLING_PASS_SAVE  = "billingpasssave";       // お支払い方法の再入力しない
	public static final String PREF_KEY_UPDATE_RAND_NUM = "updaterandnum";            // アップデート用乱数
	public static final String PREF_KEY_AB_TEST_RAND_NUM = "abtestrandnum";           // A/Bテスト用乱数
	public static final String PREF_KEY_MY_SHORTCUT     = "myshortcut";				  // 独自ショートカット設定値
	public static final String PREF_KEY_CREATE_SHORTCUT     = "createshortcut";		  // ショートカット作成済フラグ
	public static final String PREF_KEY_AFFILIATE_SERIAL   = "affiliateserial";       // アフィリエイトシリアル
	public static final String PREF_KEY_MASTER_SERIAL      = "masterserial";          // マスターシリアル
	public static final String PREF_KEY_SIGNATURE          = "signature";             // 旧SNID
	public static final String PREF_KEY_USE_START_DATE   = "usestartdate";            // Mygoodzの利用開始日
	public static final String PREF_KEY_SNID    = "snid";								// SNID
    public static final String PREF_KEY_PASSWORD       = "password";                  // Password
    public static final String PREF_KEY_MAIL           = "mail";                      // メールアドレス


	// ホーダイデフォルトライセンス関連設定値
	public static final String DEFAULT_LICENSE_PLAN     = "AppHoudai";                 // 未登録時デフォルトライセンス文字列（product）
	/**
	 * A non-ASCII literal; it comes out right only if the compiler reads this source file in its
	 * actual encoding.
	 */
	public static final String GA_DEFAULT_LICENSE_PLAN  = "未登録";                       // Google Analytics送信用　未登録時デフォルトプラン（product）
}
