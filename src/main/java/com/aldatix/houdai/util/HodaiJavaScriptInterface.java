/*
 * Bridge object exposed to page JavaScript in a WebView: each annotated method either returns
 * device or app data as a String or boolean, or starts an Activity from the stored context. The
 * context, the WebView and a LicenseCacheLogic taken from the RoboGuice injector are fixed at
 * construction. Subclasses supply sendGAEvent, which GotoUserRegist calls before opening the
 * registration screen. Calls arrive on a thread other than the UI thread, so WebView work is
 * posted back to it, as Back does.
 */
package com.aldatix.houdai.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.aldatix.houdai.activity.ProductDetailActivity;
import com.aldatix.houdai.activity.UserRegistActivity;
import com.aldatix.snhodai.logic.lib.logic.LicenseCacheLogic;
import com.aldatix.snhodai.logic.lib.model.billing.LicenseCacheModel;
import com.aldatix.snhodai.logic.lib.util.DefaultLicensePlanUtil;

import org.codehaus.jackson.JsonNode;

import roboguice.RoboGuice;

/**
 * WebでJavaScriptからの呼び出しパラメータ
 *
 */
public abstract class HodaiJavaScriptInterface {

	private static final String TAG = HodaiJavaScriptInterface.class.getName();

	private LicenseCacheLogic licenseCacheLogic = null;
	private WebView mWebView = null;
	private Context mContext = null;
	
	public HodaiJavaScriptInterface(Context context, WebView webView) {
		// Fetched directly from the injector, since this class is not member-injected.
		this.licenseCacheLogic = RoboGuice.getInjector(context).getInstance(LicenseCacheLogic.class);
		this.mContext = context;
		this.mWebView = webView;
	}

	@JavascriptInterface
	public void OpenBrowser(String strUrl) {
		Log.d(TAG, "Start OpenBrowser");
		Log.d(TAG, String.format("OpenBrowser: url = %s",strUrl));
		
		// A null or empty URL is only logged; no Activity is started.
		if ( TextUtils.isEmpty(strUrl) ) {
			Log.e(TAG, "url is empty");
		}
		else {
			Uri url = Uri.parse(strUrl);
			Intent intent = new Intent(Intent.ACTION_VIEW, url);
			mContext.startActivity(intent);
		}
	}
	
	@JavascriptInterface
	public void Back() {
		Log.d(TAG, "Start Back");
		// JavaScriptのスレッドから呼ばれるため、WebViewはUIスレッドで戻す
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				mWebView.goBack();
			}
		});
	}
	
	
	@JavascriptInterface
	public String GetModelName(){
		
		Log.d(TAG, "Start GetModelName");

		// Build.PRODUCT is the product name, not Build.MODEL.
		return Build.PRODUCT;
	}

	@JavascriptInterface
	public String GetOsVersion(){
		Log.d(TAG, "Start GetOsVersion");

		// API level returned as a decimal string, e.g. 19 becomes "19".
		int version = Build.VERSION.SDK_INT;

		return String.valueOf(version);
	}

	@JavascriptInterface
	public String GetOsVersionName(){
		Log.d(TAG, "Start GetOsVersionName");

		String versionName = Build.VERSION.RELEASE;

		Log.d(TAG, String.format("VersionName: %s", versionName));
		Log.d(TAG, "End GetOsVersionName");
		return versionName;
	}
	
	@JavascriptInterface
	public String GetMasterSerial(){

		Log.d(TAG, "Start GetMasterSerial");

		// Returns null when the "SHODAI" preferences hold no "masterserial" entry.
		SharedPreferences prefs = mContext.getSharedPreferences("SHODAI", Context.MODE_PRIVATE);
		String masterSerial = prefs.getString("masterserial", null);

		return masterSerial;
	}
	
	@JavascriptInterface
	public String GetLicenseStr(){
		
		Log.d(TAG, "Start GetLicenseStr");

		// The default license string is kept unless the cache logic exists and
		// getAndCheckLicenseCache returns true after filling the model; do-while(false) lets each
		// failed check break straight to the return.
		String licenseStr = DefaultLicensePlanUtil.getDefaultLicenseStr(mContext);

		do {
			if ( licenseCacheLogic==null ) {
				break;
			}
			Log.d(TAG, "Get license cache from logic");
			LicenseCacheModel licenseCacheModel = new LicenseCacheModel();

			if ( !licenseCacheLogic.getAndCheckLicenseCache(licenseCacheModel) ) {
				break;
			}
			licenseStr = licenseCacheModel.getLicenseData().getLicstring();

		} while ( false );
		
		Log.d(TAG, String.format("licenseStr: %s", licenseStr));

		return licenseStr;
	}
	
	@JavascriptInterface
	public void GotoUserRegist(){
		
		Log.d(TAG, "Start GotoUserRegist");
		
		// The analytics hit is sent before the Activity starts, with "GotoUserRegist" as its
		// screen name.
		sendGAEvent("GotoUserRegist");
		
		Intent intent = new Intent(mContext, UserRegistActivity.class);
		mContext.startActivity(intent);
	}
	
	protected abstract void sendGAEvent(String screenName);
	
	@JavascriptInterface
	public String GetProductList(){
		
		Log.d(TAG, "Start GetProductList");
		
		AllProductListUtil allListUtil = new AllProductListUtil();

		// The product list is built as a JSON tree and handed to the page serialized as a string.
		JsonNode productList = allListUtil.getJsonAllProductList(mContext);

		return allListUtil.getStringAllProduct(productList);
	}
	
	@JavascriptInterface
	public void GotoProductDetail(String serial){
		
		Log.d(TAG, String.format("Start GotoProductDetail serialHead: %s", serial));
		
		
		Intent intent = new Intent(mContext, ProductDetailActivity.class);
		intent.putExtra("serialHead", serial);
		// With SINGLE_TOP, a ProductDetailActivity already on top receives the new serialHead
		// through onNewIntent instead of a second instance being created.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		mContext.startActivity(intent);
	}
	
	@JavascriptInterface
	public boolean HasSnid() {
		Log.d(TAG, "Start HasSnid");
		
		boolean result = true;

		SharedPreferences pref = mContext.getSharedPreferences("SHODAI", Context.MODE_PRIVATE);
		// Default "" makes a missing key and an empty stored value both give false.
		String snid = pref.getString("snid", "");
		if (TextUtils.isEmpty(snid)) {
			result = false;
		}

		Log.d(TAG, String.format("End HasSnid: %s", String.valueOf(result)));
		
		return result;
	}

}
