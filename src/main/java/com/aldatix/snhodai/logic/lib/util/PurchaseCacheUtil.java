/*
 * Keeps a local copy of in-app purchases in two ActiveAndroid tables: one row per purchase taken
 * from INAPP_PURCHASE_DATA JSON, and cache rows that hold a last order ID and the time each was
 * written. Freshness and the last order ID come from the newest cache row by Id, which counts as
 * expired after twelve hours. deleteAllDataWithoutTransaction,
 * updatePurchaseDataWithoutTransaction and updatePurchaseCacheDataWithoutTransaction together
 * clear and rebuild both tables. insertCacheData replaces a single purchase in its own
 * transaction, and getPurchaseDataList hands purchases out in pages with a numeric continuation
 * token.
 */
package com.aldatix.snhodai.logic.lib.util;

import android.text.TextUtils;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.aldatix.snhodai.logic.lib.model.billing.GetPurchaseDataModel;
import com.aldatix.snhodai.logic.lib.model.billing.PurchaseCacheModel;
import com.aldatix.snhodai.logic.lib.model.table.PurchaseDataRecord;
import com.aldatix.snhodai.logic.lib.model.table.PurchasesCacheRecord;

import java.util.List;

import org.json.JSONObject;

/**
 * 購入情報キャッシュ（PURCHASE_DATA_RECORD / PURCHASES_CACHE_RECORD）の操作.
 * *WithoutTransactionのメソッドは呼び出し側のトランザクション内で使い、自らは開始しない.
 */
public class PurchaseCacheUtil {

	private static final String TAG = PurchaseCacheUtil.class.getName();

	/** キャッシュの有効期間（ms）。1日1回の更新アラームごとに更新されるよう半日とする */
	private static final long CACHE_EXPIRE_MILLIS = 12 * 60 * 60 * 1000L;

	/** getPurchaseDataListの1ページの件数 */
	private static final int PAGE_SIZE = 100;

	/**
	 * キャッシュの有効期限切れチェック.
	 * 
	 * @return キャッシュが無いか有効期間を過ぎていればtrue
	 */
	public static boolean isCacheExpired() {
		Log.d(TAG, "Start isCacheExpired");
		boolean bResult = true;
		PurchasesCacheRecord cache = getCacheRecord();
		if (cache != null) {
			// Expired once at least 43,200,000 ms have passed: a cache written 13 hours ago has
			// 46,800,000 ms elapsed and is expired, while one written 11 hours ago is not.
			bResult = System.currentTimeMillis() - cache.cacheTime >= CACHE_EXPIRE_MILLIS;
		}
		Log.d(TAG, String.format("Result: %s", Boolean.toString(bResult)));
		Log.d(TAG, "End isCacheExpired");
		return bResult;
	}

	/**
	 * 最終注文ID取得.
	 * 
	 * @return キャッシュの最終注文ID、キャッシュが無ければ0
	 */
	public static long getLastOrderId() {
		PurchasesCacheRecord cache = getCacheRecord();
		return cache == null ? 0 : cache.lastOrderId;
	}

	/**
	 * 購入情報と購入情報キャッシュを全件削除する（トランザクションは開始しない）.
	 * 
	 * @return 成功時true
	 */
	public static boolean deleteAllDataWithoutTransaction() {
		Log.d(TAG, "Start deleteAllDataWithoutTransaction");
		boolean bResult = false;
		try {
			// Purchase rows are deleted before cache rows. This method has no transaction of its
			// own, so an exception between the two deletes leaves a partial delete unless the
			// caller rolls back.
			new Delete().from(PurchaseDataRecord.class).execute();
			new Delete().from(PurchasesCacheRecord.class).execute();
			bResult = true;
		} catch (Exception e) {
			Log.e(TAG, "Error deleteAllDataWithoutTransaction", e);
		}
		Log.d(TAG, "End deleteAllDataWithoutTransaction");
		return bResult;
	}

	/**
	 * 購入データを1件ずつ挿入する（トランザクションは開始しない）.
	 * 
	 * @param purchaseDataModels 購入データ（nullは0件）
	 * @return 全件挿入できればtrue
	 */
	public static boolean updatePurchaseDataWithoutTransaction(List<GetPurchaseDataModel> purchaseDataModels) {
		Log.d(TAG, "Start updatePurchaseDataWithoutTransaction");
		boolean bResult = true;
		// A null list inserts nothing and still reports success.
		if (purchaseDataModels != null) {
			for (GetPurchaseDataModel model : purchaseDataModels) {
				// Stops at the first failed row; rows already saved stay unless the caller's
				// transaction is rolled back.
				if (!saveRecord(model)) {
					bResult = false;
					break;
				}
			}
		}
		Log.d(TAG, "End updatePurchaseDataWithoutTransaction");
		return bResult;
	}

	/**
	 * 購入情報キャッシュ（最終注文IDと現在時刻）を挿入する（トランザクションは開始しない）.
	 * 
	 * @param lastOrderId 最終注文ID
	 * @return 成功時true
	 */
	public static boolean updatePurchaseCacheDataWithoutTransaction(long lastOrderId) {
		Log.d(TAG, "Start updatePurchaseCacheDataWithoutTransaction");
		boolean bResult = false;
		try {
			// Always inserts a new row rather than updating one. Readers take the highest Id, so
			// the newest row wins, and older rows remain until deleteAllDataWithoutTransaction
			// runs.
			PurchasesCacheRecord cache = new PurchasesCacheRecord();
			cache.lastOrderId = lastOrderId;
			cache.cacheTime = System.currentTimeMillis();
			bResult = cache.save() != null;
		} catch (Exception e) {
			Log.e(TAG, "Error updatePurchaseCacheDataWithoutTransaction", e);
		}
		Log.d(TAG, "End updatePurchaseCacheDataWithoutTransaction");
		return bResult;
	}

	/**
	 * 購入済みチェック.
	 * 
	 * @param packageName パッケージ名
	 * @param productId 製品ID
	 * @return キャッシュに購入データがあればtrue
	 */
	public static boolean isItemOwned(String packageName, String productId) {
		Log.d(TAG, "Start isItemOwned");
		boolean bResult = false;
		try {
			bResult = new Select().from(PurchaseDataRecord.class)
					.where("package_name = ?", packageName)
					.and("product_id = ?", productId)
					.executeSingle() != null;
		} catch (Exception e) {
			Log.e(TAG, "Error isItemOwned", e);
		}
		Log.d(TAG, "End isItemOwned");
		return bResult;
	}

	/**
	 * パッケージの購入データを1ページ分取得する.
	 * 継続トークンは次ページの先頭位置（10進数）で、最終ページではnull.
	 * 
	 * @param packageName パッケージ名
	 * @param continuationToken 継続トークン（null/空は先頭）
	 * @return 購入データ（リストはnullでない）、エラー時null
	 */
	public static PurchaseCacheModel getPurchaseDataList(String packageName, String continuationToken) {
		Log.d(TAG, "Start getPurchaseDataList");
		PurchaseCacheModel model = null;
		try {
			// The token is the decimal row offset of the next page; a non-numeric token throws
			// NumberFormatException, which is caught and makes the method return null.
			int offset = TextUtils.isEmpty(continuationToken) ? 0 : Integer.parseInt(continuationToken);
			List<PurchaseDataRecord> records = new Select().from(PurchaseDataRecord.class)
					.where("package_name = ?", packageName)
					.orderBy("Id")
					.limit(PAGE_SIZE + 1)
					.offset(offset)
					.execute();
			model = new PurchaseCacheModel();
			// One extra row is fetched to learn whether another page exists. With 250 rows, no
			// token gives rows 0 to 99 and token "100", that token gives rows 100 to 199 and
			// "200", and "200" gives the last 50 rows and no token.
			if (records.size() > PAGE_SIZE) {
				model.setPurchaseDataRecords(records.subList(0, PAGE_SIZE));
				model.setContinuationToken(String.valueOf(offset + PAGE_SIZE));
			} else {
				model.setPurchaseDataRecords(records);
			}
		} catch (Exception e) {
			Log.e(TAG, "Error getPurchaseDataList", e);
		}
		Log.d(TAG, "End getPurchaseDataList");
		return model;
	}

	/**
	 * 購入データを1件キャッシュに登録する。同じパッケージ・製品IDの既存データは置き換える.
	 * 
	 * @param purchaseDataModel 購入データ
	 * @return 成功時true
	 */
	public static boolean insertCacheData(GetPurchaseDataModel purchaseDataModel) {
		Log.d(TAG, "Start insertCacheData");
		boolean bResult = false;
		ActiveAndroid.beginTransaction();
		try {
			// The JSON is parsed here only to find the package and product to replace; a parse
			// error or a missing key throws, which rolls the transaction back and returns false.
			JSONObject json = new JSONObject(purchaseDataModel.getPurchaseDataList());
			new Delete().from(PurchaseDataRecord.class)
					.where("package_name = ?", json.getString("packageName"))
					.and("product_id = ?", json.getString("productId"))
					.execute();
			// saveRecord catches its own errors and returns false, so a failed save leaves the
			// transaction unmarked and the delete is undone.
			if (saveRecord(purchaseDataModel)) {
				ActiveAndroid.setTransactionSuccessful();
				bResult = true;
			}
		} catch (Exception e) {
			Log.e(TAG, "Error insertCacheData", e);
		} finally {
			ActiveAndroid.endTransaction();
		}
		Log.d(TAG, "End insertCacheData");
		return bResult;
	}

	/**
	 * 購入データをキャッシュから削除する.
	 * 
	 * @param packageName パッケージ名
	 * @param purchaseToken 購入トークン
	 * @return 成功時true
	 */
	public static boolean deleteCacheData(String packageName, String purchaseToken) {
		Log.d(TAG, "Start deleteCacheData");
		boolean bResult = false;
		try {
			new Delete().from(PurchaseDataRecord.class)
					.where("package_name = ?", packageName)
					.and("purchase_token = ?", purchaseToken)
					.execute();
			// Reports success even when no row matched.
			bResult = true;
		} catch (Exception e) {
			Log.e(TAG, "Error deleteCacheData", e);
		}
		Log.d(TAG, "End deleteCacheData");
		return bResult;
	}

	/**
	 * 最新の購入情報キャッシュ.
	 */
	private static PurchasesCacheRecord getCacheRecord() {
		PurchasesCacheRecord cache = null;
		try {
			cache = new Select().from(PurchasesCacheRecord.class).orderBy("Id DESC").executeSingle();
		} catch (Exception e) {
			Log.e(TAG, "Error getCacheRecord", e);
		}
		return cache;
	}

	/**
	 * 購入データ（INAPP_PURCHASE_DATAのJSON）を1行として保存する.
	 * 
	 * @return 保存できればtrue
	 */
	private static boolean saveRecord(GetPurchaseDataModel model) {
		try {
			JSONObject json = new JSONObject(model.getPurchaseDataList());
			PurchaseDataRecord record = new PurchaseDataRecord();
			// getString throws when productId, packageName or purchaseToken is missing, so such
			// data is not saved; a missing purchaseTime becomes 0 through optLong.
			record.productId = json.getString("productId");
			record.packageName = json.getString("packageName");
			record.purchaseToken = json.getString("purchaseToken");
			record.purchaseTime = json.optLong("purchaseTime");
			record.signature = model.getDataSignature();
			// The full JSON string is kept alongside the parsed columns.
			record.result = model.getPurchaseDataList();
			return record.save() != null;
		} catch (Exception e) {
			Log.e(TAG, "Error saveRecord", e);
			return false;
		}
	}
}
