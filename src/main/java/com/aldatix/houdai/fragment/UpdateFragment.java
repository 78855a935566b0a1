/*
 * Finds the user's owned products whose installed version is older than the catalog version, shows
 * them in a WebView page, and lets that page start, cancel or install updates through a JavaScript
 * bridge. onCreateView registers a package-install receiver. onStart loads the product list in a
 * background loader, then loads the page. onResume and onPause register and unregister the
 * download progress and error receivers. Every path shares mUpdateList, a JSON array of products
 * each carrying a "state" string, plus a per-serial-head cancel-flag map. Each state change is
 * written into mUpdateList and then pushed to the page by calling HODAI_onStateChange through a
 * javascript: URL.
 */
package com.aldatix.houdai.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.aldatix.houdai.R;
import com.aldatix.houdai.activity.ProductDetailActivity;
import com.aldatix.houdai.async.HodaiAsyncResult;
import com.aldatix.houdai.async.HodaiAsyncTaskLoader;
import com.aldatix.houdai.logic.GetProductListLogic;
import com.aldatix.houdai.logic.RequestInstallLogic;
import com.aldatix.houdai.logic.UpdateLicenseCacheLogic;
import com.aldatix.houdai.model.HodaiProduct;
import com.aldatix.houdai.service.AppDownloadIntentService;
import com.aldatix.houdai.util.AppDownloadUtil;
import com.aldatix.houdai.util.GoogleAnalyticsUtil;
import com.aldatix.houdai.util.HodaiJavaScriptInterface;
import com.aldatix.houdai.util.VersionCheckUtil;
import com.aldatix.snhodai.logic.lib.logic.LicenseCacheLogic;

import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on the inherited doAsyncProcess, downloadSequence, the notification helpers and mApkUrl,
 * and overrides the inherited startDownload hook.
 */
public class UpdateFragment extends ProductDownloadFragment {

	private static final String TAG = UpdateFragment.class.getName();

	@Inject
	private LicenseCacheLogic licenseCacheLogic;

	@Inject
	private GetProductListLogic getProductListLogic;
	
	@Inject
	private UpdateLicenseCacheLogic updateLicenseCacheLogic;

	@Inject
	private RequestInstallLogic requestInstallLogic;
	
	/**
	 * URL of the update page, injected by the name "updateViewUrl"; it is loaded only after the
	 * update list has been built.
	 */
	@Inject
	@Named("updateViewUrl")
	private String webViewUrl;
	
	private AppDownloadUtil mAppDownloadUtil;
	private VersionCheckUtil mVersionCheckUtil;
	/**
	 * Serial head of the item the page last sent to Update; startDownload and sendGAEvent read
	 * this field rather than taking a parameter, so both act on the most recent selection.
	 */
	private String mSerialHead;
	private String mAppName;
	/**
	 * Null when the load failed or nothing needs updating. Otherwise each element is a
	 * Gson-serialized HodaiProduct plus a "state" of "download", "downloading", "update" or
	 * "finished", and every lookup matches on its "serialhead" key.
	 */
	private JSONArray mUpdateList;
	/**
	 * Stays null until the list load completes, and javascriptStateChange skips page updates while
	 * it is null.
	 */
	private WebView mWebView = null;
	private InstallReceiver mInstallReceiver;

	private DownloadProgressReceiver mDownloadProgressReceiver;
	private DownloadErrorReceiver mDownloadErrorReceiver;
	/**
	 * Package name mapped to a random number for each package with an update; only the key set is
	 * used, by setupData to filter products.
	 */
	private HashMap<String, Integer> mPackageNameMap;
	/**
	 * Keyed by serial head; true means the user cancelled that download, which stops a later
	 * completion broadcast from moving the item to "update".
	 */
	private HashMap<String, Boolean> mPackageDownloadFlagMap;
	
	/**
	 * 非同期処理開始
	 * */
	private static final int ASYNC_ID_START = 0;

	/**
	 * A separate loader id from ASYNC_ID_START, so the download loader and the list loader do not
	 * replace each other.
	 */
	private static final int ASYNC_ID_DOWNLOAD = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		super.onCreateView(inflater, container, savedInstanceState);
		// Created here before onStart runs, because setupData clears and fills this map from the
		// background loader.
		mPackageDownloadFlagMap = new HashMap<String, Boolean>();
		mVersionCheckUtil = new VersionCheckUtil(getActivity());
		
		mAppDownloadUtil = new AppDownloadUtil(getActivity());
		// WebViewの表示
		View rootView = inflater.inflate(R.layout.fragment_update, container,
				false);
		mInstallReceiver = new InstallReceiver();
        // Package-added broadcasts carry a "package:" data URI, so the filter needs that scheme to
        // match at all.
        IntentFilter installFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        installFilter.addDataScheme("package");
        // Registered for the whole view lifetime and removed in onDestroyView, so installs that
        // finish while the fragment is paused are still seen.
        this.getActivity().registerReceiver(mInstallReceiver, installFilter);
        
		return rootView;
	}
	
	/**
	 * Reads the cached license on the calling thread, then fetches the product list in the
	 * background. A result of null means either an error or no updates. The page is loaded in both
	 * cases, and GetUpdateList then returns an empty string.
	 */
	@Override
	public void onStart() {
		Log.d(TAG,"Start onStart");
		super.onStart();
		// Actionbarのwaitを開始する
		startActionBarProgress();

		// キャッシュからライセンスを取得する
		final String licenseStr = licenseCacheLogic.getLicenseStrByCache();

		// アップデートリストの作成
		doAsyncProcess(ASYNC_ID_START, new HodaiAsyncLoaderCallbacksEx<JSONArray>(
				false) {

			@Override
			public HodaiAsyncTaskLoader<JSONArray> getAsyncTaskLoader() {
				return new HodaiAsyncTaskLoader<JSONArray>(getActivity()
						.getApplicationContext()) {

					@Override
					public HodaiAsyncResult<JSONArray> hodaiLoadInBackground() {
						Log.d(TAG,"Start loadInBackground");
						HodaiAsyncResult<JSONArray> result = new HodaiAsyncResult<JSONArray>();
						// 所持アプリリストを取得する
						GetProductListLogic.GetProductListResultModel productListResultModel = getProductListLogic
								.doGetProductList(licenseStr);

						// A non-OK result code yields a null list, so the page shows nothing
						// rather than stale data.
						if (productListResultModel.getEnumResultCode() == GetProductListLogic.GetProductListResultCode.OK) {
							List<HodaiProduct> products = productListResultModel.getProducts();
							// Stored in a field because setupData, called just below, reads it to
							// filter the products.
							mPackageNameMap = checkUpdateList(products);
                        	
							if(mPackageNameMap != null && mPackageNameMap.isEmpty() == false ) {
								JSONArray jsonArray = setupData(products);
								result.setResult(jsonArray);
							} else {
								Log.i(TAG, "update nothing");
								result.setResult(null);
							}
						} else {
							Log.e(TAG,"doGetProductList: result code is not OK");
							result.setResult(null);
						}
						return result;
					}
				};
			}

			@Override
			public void onComplete(JSONArray data) {
				Log.d(TAG,"Start onComplete");
				
				// mUpdateList is set before the page loads, so the page's GetUpdateList call sees
				// the finished list.
				mUpdateList = data;
				mWebView = (WebView) getActivity().findViewById(R.id.webView);
                mWebView.getSettings().setJavaScriptEnabled(true);
                // Exposes the bridge to the page's scripts as the global object "Android".
                mWebView.addJavascriptInterface(new UpdateJSInterface(getActivity(), mWebView), "Android");
    			setWebViewProgress(mWebView);
    			mWebView.loadUrl(webViewUrl);
			}

			@Override
			public void onError(Exception e) {
				// Only logs, leaving mWebView null and the page unloaded.
				Log.e(TAG,"Error onError",e);
			}

			@Override
			public void onReset(HodaiAsyncTaskLoader<JSONArray> loader) {
				Log.d(TAG,"Start onReset");
			}
		});
	}

	@Override
	public void onDestroy() {
		Log.d(TAG,"onDestroy");
		super.onDestroy();
	}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView.
        this.getActivity().unregisterReceiver(mInstallReceiver);
    }
	
	@Override
	public void onResume() {
		super.onResume();
		// The download receivers exist only while the fragment is resumed, so progress and error
		// broadcasts sent while it is paused are not delivered here.
		setupReceiver();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Must follow setupReceiver; the resume and pause pairing ensures both receivers are
		// registered before they are unregistered.
		deleteReceiver();
	}
	
	/**
	 * アップデート対象アプリの情報に状態を付けてリストにする
	 * */
    private JSONArray setupData(List<HodaiProduct> products) {
		// Builds the page data by serializing each product that needs an update and adding its
		// initial state. It also resets the cancel flags so that every listed serial head starts
		// as not cancelled.
		JSONArray jsonArray = new JSONArray();
		String strProducts;
		String serialHead;
		
		clearDownloadFlag();
		for (HodaiProduct product : products) {
			// アップデート対象以外は除外
			String packageName = product.getPackagename();
			// Only membership in the update map matters; the mapped number is ignored.
			if (mPackageNameMap.get(packageName) != null) {
				Gson gson = new Gson();
				// Gson names the JSON keys after the HodaiProduct fields, which is where the
				// "serialhead", "packagename", "versioncode" and "name" keys used by the lookups
				// come from.
				strProducts = gson.toJson(product);
				serialHead = product.getSerialhead();
				
				JSONObject data;
                try {
                    data = new JSONObject(strProducts);
                    data.put("state", getAppState(serialHead));
                } catch (JSONException e) {
                    Log.e(TAG, "setupData JSONException", e);
                    // One product that fails to convert discards the whole list, and the loader
                    // then reports null.
                    return null;
                }
				
				jsonArray.put(data);
				updateDownloadFlag(serialHead, false);
			}
		}
		
		return jsonArray;
	}	
    
	/**
	 * Compares each product's installed version code with its catalog version code. For example,
	 * installed 5 and catalog 7 is reported as an update if VersionCheckUtil says so. Products
	 * with a negative installed code are skipped without comparison.
	 */
	public HashMap<String, Integer> checkUpdateList(List<HodaiProduct> products) {
		HashMap<String, Integer> updateMap = new HashMap<String, Integer>();
		for (HodaiProduct product : products ) {
			String packageName = product.getPackagename();
			int installVerCode = mVersionCheckUtil.getInstallPackageVersionCode(packageName);
			if (installVerCode >= 0) {
				int productVerCode = product.getVersioncode();
				boolean up = mVersionCheckUtil.getUpdateExistsByVersionCode(installVerCode, productVerCode);
				if (up) {
					// 仮でアップデート対象の場合、Mapにpackageと乱数をputする
					Random rnd = new Random();
					// A placeholder value taken from 0 to 999; duplicates across packages do not
					// matter, because only the keys are read.
					int id = rnd.nextInt(1000);
	                updateMap.put(packageName, id);
	                Log.i(TAG, String.format("update package name = %s", packageName));
				}
			}
		}
		
		return updateMap;
	}
	
    /**
    *　アプリの状態を取得する
    *
    */
    private String getAppState(String serialHead) {
        // Derives the state from the download folder. An in-progress file gives "downloading". No
        // stored file name gives "download". Otherwise the state is "update", which makes Update
        // install the stored file.
        String appState;
        
        // DLフォルダ内にあるかチェック
        if (mAppDownloadUtil.isDownloadFile(serialHead)) {
            appState = "downloading";
        } else {
            String name = mAppDownloadUtil.getFileName(serialHead);
            if (name == null) {
                appState = "download";
            } else {
                appState = "update";
            }
        }
        
        return appState;
    }
    
    private void startProductDetailActivity(String serialHead) {
		// アプリ詳細画面に遷移
		Log.d(TAG, String.format("start ProductDetailActivity serialHead = %s", serialHead));
		Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
		// CLEAR_TOP reuses an existing ProductDetailActivity in the task and finishes any
		// activities above it, instead of stacking a new copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("serialHead", serialHead);
		startActivity(intent);
	}
    
	/**
	 * Rewrites the state of every entry matching the serial head, because the loop does not stop
	 * at the first match. It does nothing on a null or empty list.
	 */
	private void setState(String serialHead, String state) {
		JSONObject object;

		if (mUpdateList == null || mUpdateList.length() == 0) {
			Log.w(TAG, "update list length = 0");
			return;	
		}
		
		for (int i = 0; i < mUpdateList.length(); i++) {
			try {
				object = mUpdateList.getJSONObject(i);
				String objectSerialHead = object.getString("serialhead");
				if (objectSerialHead.equals(serialHead)) {
					object.remove("state");
					object.put("state", state);
					Log.d(TAG, String.format("setState serialHead =%s, state = %s", serialHead, state));
				}
			} catch (JSONException e) {
				Log.e(TAG, "JSONException", e);
				// The first JSON error ends the whole update, so entries after the failing one
				// keep their old state.
				return;
			}
		}
	}

	/**
	 * Returns the state of the last matching entry, or "" when none matches. An empty result
	 * matches no branch in Update, so only the analytics event is sent.
	 */
	private String getState(String serialHead) {
		JSONObject object;
		String state = "";

		if (mUpdateList == null || mUpdateList.length() == 0) {
			Log.w(TAG, "update list length = 0");
			return state;	
		}
		
		for (int i = 0; i < mUpdateList.length(); i++) {
			try {
				object = mUpdateList.getJSONObject(i);
				String objectSerialHead = object.getString("serialhead");
				if (objectSerialHead.equals(serialHead)) {
					state = object.getString("state");
				}
			} catch (JSONException e) {
				// Unlike setState, a bad entry is skipped and the search continues.
				Log.e(TAG, "JSONException", e);
			}
		}
		Log.d(TAG, String.format("getState serialHead = %s, state = %s", serialHead, state));
		return state;
	}

	private String getName(String serialHead) {
		JSONObject object;
		String name = "";

		if (mUpdateList == null || mUpdateList.length() == 0) {
			Log.w(TAG, "update list length = 0");
			return name;	
		}
		
		for (int i = 0; i < mUpdateList.length(); i++) {
			try {
				object = mUpdateList.getJSONObject(i);
				String objectSerialHead = object.getString("serialhead");
				if (objectSerialHead.equals(serialHead)) {
					name = object.getString("name");
				}
			} catch (JSONException e) {
				Log.e(TAG, "JSONException", e);
			}
		}
		Log.d(TAG, String.format("getName serialHead = %s, name = %s", serialHead, name));
		return name;
	}
	
	/**
	 * Returns 0 when the serial head is not in the list; that value is then passed on to
	 * downloadSequence.
	 */
	private int getVersionCode(String serialHead) {
		Log.d(TAG,"Start getVersionCode");
		JSONObject object;
		int versioncode = 0;

		if (mUpdateList == null || mUpdateList.length() == 0) {
			Log.w(TAG, "update list length = 0");
			return versioncode;	
		}
		
		for (int i = 0; i < mUpdateList.length(); i++) {
			try {
				object = mUpdateList.getJSONObject(i);
				String objectSerialHead = object.getString("serialhead");
				if (objectSerialHead.equals(serialHead)) {
					versioncode = object.getInt("versioncode");
				}
			} catch (JSONException e) {
				Log.e(TAG, "JSONException", e);
			}
		}
		Log.d(TAG, String.format("getName serialHead = %s, versioncode = %d", serialHead, versioncode));
		
		Log.d(TAG,"End getVersionCode");
		return versioncode;
	}
	
	/**
	 * Returns "" when no entry matches the serial head, using the same last-match scan as
	 * getState.
	 */
	private String getPackageName(String serialHead) {
		JSONObject object;
		String packagename = "";

		if (mUpdateList == null || mUpdateList.length() == 0) {
			Log.w(TAG, "update list length = 0");
			return packagename;	
		}
		
		for (int i = 0; i < mUpdateList.length(); i++) {
			try {
				object = mUpdateList.getJSONObject(i);
				String objectSerialHead = object.getString("serialhead");
				if (objectSerialHead.equals(serialHead)) {
					packagename = object.getString("packagename");
				}
			} catch (JSONException e) {
				Log.e(TAG, "JSONException", e);
			}
		}
		Log.d(TAG, String.format("getPackageName serialHead = %s, package name = %s", serialHead, packagename));
		return packagename;
	}
	
	private void javascriptStateChange(String state, String serialHead) {
        if (mWebView != null) {
            // For example, state "update" and serial head "abc" produce
            // javascript:HODAI_onStateChange("update", "abc"); on the page.
            mWebView.loadUrl("javascript:HODAI_onStateChange(" + toJsStringLiteral(state) + ", " + toJsStringLiteral(serialHead) + ");");
        }
    }

	/**
	 * JSONObject.quote wraps the value in double quotes and escapes quotes and control characters,
	 * which makes it a valid JavaScript string literal. A null value becomes the text "null", not
	 * JavaScript null.
	 */
	private static String toJsStringLiteral(String value) {
		String quoted = JSONObject.quote(value == null ? "null" : value);
		return quoted.replace("%", "\\u0025");
	}
	
	private void deleteReceiver() {
		getActivity().unregisterReceiver(mDownloadProgressReceiver);
		getActivity().unregisterReceiver(mDownloadErrorReceiver);
	}
	
	private void setupReceiver() {
		mDownloadProgressReceiver = new DownloadProgressReceiver();
		IntentFilter downloadFilter = new IntentFilter();
		downloadFilter.addAction("DOWNLOAD_PROGRESS_ACTION");
		// Only broadcasters holding AppDownloadIntentService.DOWNLOAD_PERMISSION can reach this
		// receiver.
		getActivity().registerReceiver(mDownloadProgressReceiver, downloadFilter,
				AppDownloadIntentService.DOWNLOAD_PERMISSION, null);
		
		mDownloadErrorReceiver = new DownloadErrorReceiver();
		IntentFilter downloadErrFilter = new IntentFilter();
		downloadErrFilter.addAction("DOWNLOAD_ERROR_ACTION");
		getActivity().registerReceiver(mDownloadErrorReceiver, downloadErrFilter,
				AppDownloadIntentService.DOWNLOAD_PERMISSION, null);
	}
	
	/**
	 * app download process
	 */
	@Override
	protected void startDownload() {
		// Marks the selected item as downloading, both in the list and on the page, before the
		// download starts, so the page changes right away.
		Log.d(TAG,"Start startDownload");
        
        // statusを更新
        setState(mSerialHead, "downloading");
        javascriptStateChange("downloading", mSerialHead);
        
        // 通知
        final int notificationId = notificationBeforeDownload(mSerialHead);
        
		// The notification id comes from the inherited notificationBeforeDownload and is passed
		// into the download so that both refer to the same notification.
		doAsyncProcess(ASYNC_ID_DOWNLOAD,
				new HodaiAsyncLoaderCallbacksEx<Void>() {

					@Override
					public HodaiAsyncTaskLoader<Void> getAsyncTaskLoader() {
						return new HodaiAsyncTaskLoader<Void>(getActivity().getApplicationContext()) {
							@Override
							public HodaiAsyncResult<Void> hodaiLoadInBackground() {
								Log.d(TAG,"Start loadInBackground");
								// mApkUrl, mAppName and mSerialHead are read when the loader runs,
								// not captured when startDownload is called.
								mAppDownloadUtil.download(mApkUrl, mAppName, mSerialHead, notificationId);
								HodaiAsyncResult<Void> result = new HodaiAsyncResult<Void>();
								return result;
							}
						};
					}

					@Override
					public void onComplete(Void data) {
						Log.d(TAG,"Start onComplete");

					}

					@Override
					public void onError(Exception e) {
						Log.e(TAG,"Error onError",e);
					}

					@Override
					public void onReset(HodaiAsyncTaskLoader<Void> loader) {
						Log.d(TAG,"Start onReset");
					}
				});
		Log.d(TAG,"End startDownload");
	}
	
	private void updateDownloadFlag(String serialHead, boolean flag) {
        Log.d(TAG,"Start updateDownloadFlag");

		// Putting a key that already exists replaces its value, so the result is the same with or
		// without the remove.
		if (mPackageDownloadFlagMap.containsKey(serialHead)) {
			mPackageDownloadFlagMap.remove(serialHead);
		}
		mPackageDownloadFlagMap.put(serialHead, flag);
				
        Log.d(TAG,"End updateDownloadFlag");
	}
	
	private boolean checkDownloadCancel(String serialHead) {
        Log.d(TAG,"Start checkDownloadCancel");
        
        Log.d(TAG, String.format("serialHead: %s", serialHead));

        boolean flag = false;
        // A serial head with no entry counts as not cancelled.
        if (mPackageDownloadFlagMap.containsKey(serialHead)) {
        	flag = mPackageDownloadFlagMap.get(serialHead);
        }
        Log.d(TAG, String.format("Flag: %s", Boolean.toString(flag)));
        Log.d(TAG,"End checkDownloadCancel");
        return flag;
	}
	
	private void clearDownloadFlag() {
        Log.d(TAG,"Start clearDownloadFlag");
		mPackageDownloadFlagMap.clear();
        Log.d(TAG,"End clearDownloadFlag");
	}
	
	private class InstallReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // Data文字列からパッケージ名取得
                String dataString = intent.getDataString();
                // For example, the data string "package:com.example.app" yields "com.example.app"
                // from the text after the first colon.
                int index = dataString.indexOf(":");
                String packageName = dataString.substring(index + 1);

                Log.d(TAG, String.format("install complete! package name: %s", packageName));
                JSONObject object;
                String serialhead = "";
                // Never used when no entry matches, because an empty serialhead returns early
                // below.
                int versioncode = 1;
                
                if (mUpdateList == null || mUpdateList.length() == 0) {
                	Log.w(TAG, "update list length = 0");
                	return;	
                }
                
        		for (int i = 0; i < mUpdateList.length(); i++) {
        			try {
        				object = mUpdateList.getJSONObject(i);
        				String objectPackagename = object.getString("packagename");
        				if (objectPackagename.equals(packageName)) {
        					serialhead = object.getString("serialhead");
        					versioncode = object.getInt("versioncode");
        				}
        			} catch (JSONException e) {
        				Log.e(TAG, "JSONException", e);
        			}
        		}
        		
        		// Installs of packages that are not in the update list are ignored.
        		if (serialhead.equals("")) {
        			return;
        		}
        		notificationAfterInstall(serialhead);
                // The downloaded file is deleted once the install broadcast arrives, whatever the
                // state decided below.
                mAppDownloadUtil.deleteAppFile(serialhead);
                // インストール後も更新が残っていればダウンロード可能な状態に戻す
                int installVersionCode = mVersionCheckUtil.getInstallPackageVersionCode(packageName);
                // Checks again after the install. If the installed code is still older than the
                // catalog code, for example 5 against 7, the item goes back to "download";
                // otherwise it is "finished".
                boolean up = mVersionCheckUtil.getUpdateExistsByVersionCode(installVersionCode, versioncode);
                if (up == false) {
                	setState(serialhead, "finished");
                    javascriptStateChange("finished", serialhead);
                } else {
                	setState(serialhead, "download");
                    javascriptStateChange("download", serialhead);
                }
            }
        }
    }
    
    private class DownloadErrorReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String serialHead = intent.getStringExtra("serialHead");
                Log.d(TAG, String.format("download error! serialHead: %s", serialHead));
                
                // A failed download goes back to "download", so the next tap on the page retries
                // it.
                setState(serialHead, "download");
                
                // state更新
                javascriptStateChange("download", serialHead);
                
                // Uses the same inherited notification step as a completed install.
                notificationAfterInstall(serialHead);
            }
            
        }
    }
    
    private class DownloadProgressReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String serialHead = intent.getStringExtra("serialHead");
                int progress = intent.getIntExtra("progress", 0);
                long totalByte = intent.getLongExtra("totalByte", 0);
                long currentByte = intent.getLongExtra("currentByte", 0);
                
                // Completion means currentByte has reached totalByte. Both extras default to 0, so
                // a broadcast without them also counts as complete.
                if (totalByte <= currentByte) {
                    Log.d(TAG, String.format("download complete! serialHead: %s", serialHead));
                    
                    // A cancelled download keeps the "download" state already set by the cancel
                    // branch of Update; only the notification step runs.
                    if (checkDownloadCancel(serialHead) == false) {
                    	setState(serialHead, "update");
                    	javascriptStateChange("update", serialHead);
                    } else {
                    	notificationAfterInstall(serialHead);                    	
                    }
                }
            }
        }
    }
	
	/**
	 * Page-facing bridge. Methods that change state post their work to the UI thread, because
	 * JavaScript interface calls arrive on a WebView thread and the work touches the views and
	 * shared fields.
	 */
	private class UpdateJSInterface extends HodaiJavaScriptInterface {
		private Context mContext;
		
		public UpdateJSInterface(Context context, WebView webView) {
			super(context, webView);
			mContext = context;
		}
		
		@Override
		protected void sendGAEvent(String state) {
		    // Sends the button event with the page title, the state before the tap is handled, and
		    // the selected serial head.
		    GoogleAnalyticsUtil ga = new GoogleAnalyticsUtil(mContext);
		    ga.sendButtonEventWithSerialHead(mContext.getString(R.string.title_activity_update), state, mSerialHead);
		}
		
		@JavascriptInterface
		public void Update(String serial) {
			final String serialHead = serial;
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mSerialHead = serialHead;
					Log.d(TAG, String.format("JavaScriptInterface Update serialHead = %s",mSerialHead));
					String state = getState(mSerialHead);
					mAppName = getName(mSerialHead);
					int versioncode = getVersionCode(mSerialHead);
					sendGAEvent(state);
					if(state.equals("download")){
						// Clears any earlier cancel mark, so the completion broadcast for this new
						// download moves the item to "update".
						updateDownloadFlag(mSerialHead, false);
						// ダウンロード＆インストール
						downloadSequence(mSerialHead, versioncode);
					} else if(state.equals("downloading")){
						// ダウンロードキャンセル
						updateDownloadFlag(mSerialHead, true);
						// The cancel flag is set first, so a completion broadcast that arrives
						// after stopDownload is treated as cancelled.
						mAppDownloadUtil.stopDownload(mSerialHead);
						setState(mSerialHead, "download");
						// ここでstateをSTATE_DOWNLOADに戻す
						javascriptStateChange("download", mSerialHead);
					} else if(state.equals("update")){
						mAppDownloadUtil.appInstall(mSerialHead);
					}
				}
			});
		}
		
		@JavascriptInterface
		public String GetUpdateList() {
			// Runs on the bridge thread and returns immediately; an empty string stands for a
			// missing or empty list.
			String jsonData = "";
			if (mUpdateList == null || mUpdateList.length() == 0) {
				return jsonData;	
			}
			
			jsonData = mUpdateList.toString();
			return jsonData;
		}
		
		@Override
		@JavascriptInterface
		public void GotoProductDetail(String serial) {
			final String serialHead = serial;
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Runs on the UI thread because it starts an activity.
					startProductDetailActivity(serialHead);
				}
			});
		}
	}
}
