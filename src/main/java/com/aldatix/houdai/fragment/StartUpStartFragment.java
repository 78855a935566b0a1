/*
 * Runs the startup screen: a background check decides whether to show an error dialog, redirect to
 * another activity, or set up a WebView product list. onStart runs that check after a fresh view
 * and otherwise goes straight to list setup. List setup takes a license plan string from the
 * cache, from a background refresh keyed by the stored master serial, or from the default. It then
 * reloads the full product list only for a fresh view, a changed plan or a missing stored list. A
 * successful reload queues message delivery, configures the WebView and loads the page.
 * mCreateView and mChange decide whether onStart repeats the check.
 */
package com.aldatix.houdai.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.aldatix.houdai.R;
import com.aldatix.houdai.activity.MessageBaseActivity;
import com.aldatix.houdai.activity.RealAffiliateActivity;
import com.aldatix.houdai.activity.StartUpStartActivity;
import com.aldatix.houdai.activity.StoreUpdateActivity;
import com.aldatix.houdai.activity.TutorialActivity;
import com.aldatix.houdai.activity.UseStartActivity;
import com.aldatix.houdai.async.HodaiAsyncResult;
import com.aldatix.houdai.async.HodaiAsyncTaskLoader;
import com.aldatix.houdai.logic.ActivationLogic;
import com.aldatix.houdai.logic.GetAllProductListLogic;
import com.aldatix.houdai.logic.GetAllProductListLogic.GetAllProductListResultCode;
import com.aldatix.houdai.logic.GetAllProductListLogic.GetAllProductListResultModel;
import com.aldatix.houdai.logic.ProductListCheckSequenceLogic;
import com.aldatix.houdai.logic.ProductListCheckSequenceLogic.ProductListCheckResultModel;
import com.aldatix.houdai.logic.UpdateLicenseCacheLogic;
import com.aldatix.houdai.model.UpdateLicenseCacheModel;
import com.aldatix.houdai.util.AllProductListUtil;
import com.aldatix.houdai.util.DebugModeUtil;
import com.aldatix.houdai.util.GoogleAnalyticsUtil;
import com.aldatix.houdai.util.HodaiDlgUtil;
import com.aldatix.houdai.util.HodaiFragmentDlg;
import com.aldatix.houdai.util.HodaiJavaScriptInterface;
import com.aldatix.houdai.util.MessageDeliverTestUtil;
import com.aldatix.snhodai.logic.lib.logic.LicenseCacheLogic;
import com.aldatix.snhodai.logic.lib.logic.MessageDeliverSequenceLogic;
import com.aldatix.snhodai.logic.lib.logic.MessageDownloadLogic;
import com.aldatix.snhodai.logic.lib.model.billing.LicenseCacheModel;
import com.aldatix.snhodai.logic.lib.util.DefaultLicensePlanUtil;
import com.aldatix.snhodai.logic.lib.util.MessageXmlUtil;

import java.util.ArrayList;

/**
 * 起動スタートフラグメント.
 */
public class StartUpStartFragment extends HodaiWebViewFragment
		implements HodaiFragmentDlg.DlgBtnClickListener {

	/** TAG. */
	private static final String TAG = StartUpStartFragment.class.getName();

	/** 製品一覧ダイアログ用タグ. */
	private static final String GET_PRODUCT_DLG_TAG = "getAllProduct";
	/** アプリ設定エラーダイアログ用タグ. */
	private static final String APP_SETTING_ERROR_DLG_TAG = "appSettingError";

	/** async id : create sequence. */
	private static final int ASYNC_ID_CREATE_SEQUENCE = 0;
	/** async id : setup productlist. */
	private static final int ASYNC_ID_SETUP_PRODUCT_LIST = 1;
	/** async id : setup productlist by license. */
	private static final int ASYNC_ID_SETUP_PRODUCT_LIST_BY_LICENSE = 2;
	/** async id : MessageDeliverSequence. */
	private static final int ASYNC_ID_MESSAGE_DELIVER_SEQUENCE = 3;

	/** Bundleキー：MessageDeliverを呼び出したか. */
	private static final String BUNDLE_IS_CALL_MESSAGE_DELIVER = "bundleIsCallMessageDeliver";

	/** RealAffiliateSchemeのフォーマット. */
	private static final String REAL_AFFILIATE_SCHEME
		= "snmobilehodai://affiliate/auth?serial=%s";

    /** ViewCreate状態. */
    private boolean mCreateView = false;
    /** Change状態フラグ. */
    private boolean mChange = true;

    /** これを起動する前にMessageDeliverを呼んだか. */
    private boolean mIsCallMessageDeliver = false;

    /** 製品一覧取得・施策変更判定Logic. */
    @Inject
    private ProductListCheckSequenceLogic productListCheckSequenceLogic;

    /** 全製品一覧Logic. */
    @Inject
    private GetAllProductListLogic getAllProductListLogic;

    /** ライセンス情報キャッシュ取得Logic. */
    @Inject
    private LicenseCacheLogic licenseCacheLogic;

    /** ライセンス情報キャッシュ更新Logic. */
    @Inject
    private UpdateLicenseCacheLogic updateLicenseCacheLogic;

    /** MessageDeliverSequenceLogic. */
    @Inject
    private MessageDeliverSequenceLogic messageDeliverSequenceLogic;

    /** MessageDeliverの取得URL. */
    @Inject
    @Named("messageDeliverUrl")
    private String messageDeliverUrl;

    /** メッセージxml取得Logic. */
    @Inject
    private MessageDownloadLogic messageDownloadLogic;

	/** 製品一覧画面URL. */
	@Inject
	@Named("productListViewUrl")
	private String webViewUrl;

    /**
     * Inflates the startup layout and marks the view as freshly created, so the next onStart runs
     * the full createSequence instead of only the product-list setup. The message-deliver flag is
     * restored from saved state so a recreated fragment does not open the message screen a second
     * time.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_startup_start,
                container, false);
        mCreateView = true;

        // Null on first creation, when the flag keeps its false default.
        if (savedInstanceState != null) {
        	mIsCallMessageDeliver =
        			savedInstanceState.getBoolean(BUNDLE_IS_CALL_MESSAGE_DELIVER);
        }

        return rootView;
    }

    /*
     * Fragmentライフサイクル.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
		Log.d(TAG,"START onSaveInstanceState");
    	super.onSaveInstanceState(outState);
    	// Saving this flag keeps messageDeliverSequence from queuing again after the fragment is
    	// recreated; onCreateView reads it back.
    	outState.putBoolean(BUNDLE_IS_CALL_MESSAGE_DELIVER, mIsCallMessageDeliver);
    }

    @Override
    public void onStart() {
		Log.d(TAG, "onStart");
		super.onStart();

		// This progress indicator is finished explicitly on the error, redirect and no-reload
		// paths below; the successful reload path does not call finishActionBarProgress itself.
		startActionBarProgress();

		//!< ViewCreate状態でなければ製品一覧表示以外の処理(ライセンス処理など)はしない.
        if (mCreateView) {
    		//!< 製品一覧取得・施策変更判定.
        	createSequence();

        } else {
    		//!< 製品一覧表示.
           setUpProductListFragment();
        }
    }

	/**
	 * MessageDeliverSequence
	 */
	private void messageDeliverSequence() {
		// Opens the message screen at most once per saved fragment state: when
		// mIsCallMessageDeliver is already true nothing is queued. Otherwise a background loader
		// gathers message XML and, only if some exists, asks the deliver logic for message IDs;
		// onComplete then starts MessageBaseActivity with them.
		Log.d(TAG, "START messageDeliverSequence");
		if (!mIsCallMessageDeliver) {
			final HodaiAsyncLoaderCallbacksEx<ArrayList<String>> cb
				= new HodaiAsyncLoaderCallbacksEx<ArrayList<String>>(false){
				@Override
				protected HodaiAsyncTaskLoader<ArrayList<String>> getAsyncTaskLoader() {
					return new HodaiAsyncTaskLoader<ArrayList<String>>(
										getActivity().getApplicationContext()) {
						@Override
						public HodaiAsyncResult<ArrayList<String>> hodaiLoadInBackground() {
							Log.d(TAG, "START hodaiLoadInBackground");
			        		HodaiAsyncResult<ArrayList<String>> result =
			        				new HodaiAsyncResult<ArrayList<String>>();

			        		//!< デバッグモードならローカルのメッセージを使用.
			        		String messageXml = "";
			        		// In debug mode the XML comes from a local source and is written to
			        		// the message table first; an empty result falls through to the
			        		// network download below.
			        		if (DebugModeUtil.isDebugMode(getActivity())) {
			        			//!< メッセージを作成・MessageTableに書き込む.
			        			messageXml = writeDebugMessage();
			        		}

			        		//!< Messageがない場合はダウンロード + IDチェックをする.
			        		if (messageXml.isEmpty()) {
			        			//!< メッセージ取得.
			        			MessageDownloadLogic.Response res
			        				= messageDownloadLogic
			        							.downloadMessage(messageDeliverUrl, true);
			        			// The body may be null as well as empty, which is why the next
			        			// check tests both before asking for message IDs.
			        			messageXml = res.getBody();
			        		}

			        		// The IDs stay null when there is no XML, so onComplete's null check
			        		// skips the screen change.
			        		ArrayList<String> messageIds = null;
			        		if (messageXml != null && !messageXml.isEmpty()) {
			        			messageIds = messageDeliverSequenceLogic.doMessageDeliver();
			        		}

			        		result.setResult(messageIds);
			        		return result;
						}
					};
				}

				@Override
				protected void onComplete(ArrayList<String> data) {
					Log.d(TAG, "START onComplete");
					// Only a non-empty ID list opens the screen. The flag is set first so any
					// later call of messageDeliverSequence in this saved state does nothing.
					if (data != null && data.size() > 0) {
						Log.d(TAG, "Call MessageBaseActivity");
						mIsCallMessageDeliver = true;
						//!< メッセージ・お知らせ表示画面に遷移.
						Intent intent
							= new Intent(getActivity(), MessageBaseActivity.class);
						//!< メッセージIDのリストを渡す.
						intent.putStringArrayListExtra("bundleMessageIds", data);
						startActivity(intent);
					}
				}

				// A failure only logs; mIsCallMessageDeliver stays false, so a later successful
				// list reload tries delivery again.
				@Override
				protected void onError(Exception e) {
					//!< ログ出力のみ.
					Log.e(TAG, "onError", e);
				}

				@Override
				protected void onReset(HodaiAsyncTaskLoader<ArrayList<String>> loader) {
					Log.d(TAG, "START onReset");
				}
			};
			doAsyncProcess(ASYNC_ID_MESSAGE_DELIVER_SEQUENCE, cb);
			Log.d(TAG, "END messageDeliverSequence");
		} else {
			Log.d(TAG, "Already call message deliver");
			Log.d(TAG, "END messageDeliverSequence");
		}
	}

// message debug start
	/**
	 * デバッグ用メッセージを作成・MessageTableに書き込む.
	 * @return MessageXmlを返す. なければ空文字.
	 */
	private String writeDebugMessage() {
		// Returns the local XML as read; the message table is updated only when it is non-empty,
		// and an empty return tells the caller to download instead.
		Log.d(TAG, "Start writeDebugMessage");
		//!< messageXmlを取得
		String message = MessageDeliverTestUtil.getLocalMessageXml(getActivity());

		//!< message保存.
		if (!message.isEmpty()) {
			MessageXmlUtil.updateMessageTable(message, true);
		}

		Log.d(TAG, "End writeDebugMessage");
		return message;
	}
// message debug end

	/**
	 * createSequence.
	 */
	private void createSequence() {
		// Queues the start-up check under ASYNC_ID_CREATE_SEQUENCE: the loader runs
		// doCheckSequence in the background and onComplete routes on the returned model.
		Log.d(TAG, "Start createSequence");

		/** 非同期処理. */
		final HodaiAsyncTaskLoader<ProductListCheckResultModel> asyncTaskLoader
			= new HodaiAsyncTaskLoader<ProductListCheckResultModel>(
								getActivity().getApplicationContext()) {
			@Override
			public HodaiAsyncResult<ProductListCheckResultModel>
											hodaiLoadInBackground() {
				Log.d(TAG, "Start loadInBackground");
        		HodaiAsyncResult<ProductListCheckResultModel>
        							result = new HodaiAsyncResult<ProductListCheckResultModel>();
				// The model carries either an error code or flags for real affiliate,
				// auto-register, tutorial and store update; onComplete tests them in that order
				// and acts on the first match only.
				ProductListCheckResultModel logicResult =
						productListCheckSequenceLogic.doCheckSequence();
				result.setResult(logicResult);

				Log.d(TAG, "End loadInBackground");
				return result;
			}
		};

		/** コールバック. */
		final HodaiAsyncLoaderCallbacksEx<ProductListCheckResultModel> asyncLoaderCallbacks
			= new HodaiAsyncLoaderCallbacksEx<ProductListCheckResultModel>(false){
			@Override
			public HodaiAsyncTaskLoader<ProductListCheckResultModel> getAsyncTaskLoader() {
				return asyncTaskLoader;
			}

			@Override
			public void onComplete(ProductListCheckResultModel data) {
				Log.d(TAG, "Start doResult");
				// isError here means the product list must not be shown, so every redirect branch
				// sets it too, not just the error-code branch.
				boolean isError = false;
				// An error code takes priority over every flag. The dialog's button later finishes
				// the activity and moves the task to the back through onDlgBtnClick.
				if (data.getErrorCode() != null) {
		        	isError = true;
		        	//!<  エラーダイアログ表示.
		        	showAppSettingError(data.getErrorCode());

		        } else if (data.isRealAffiliate()) {
		        	isError = true;
		        	Log.d(TAG, "Start Real Affiliate Activity");
		        	Intent intent = new Intent(getActivity(),
		        						RealAffiliateActivity.class);
		        	intent.setFlags(
		        			Intent.FLAG_ACTIVITY_CLEAR_TOP);

		        	//シリアルを格納したURIをIntentに設定.
		        	intent.setAction(Intent.ACTION_VIEW);
		        	Uri uri = Uri.parse(String.format(REAL_AFFILIATE_SCHEME,
		        							data.getRealAffiliateSerial()));
		        	intent.setData(uri);

		        	//RealAffiliate認証画面に遷移.
		        	startActivity(intent);
		        	// Each redirect finishes the hosting activity, so back navigation does not
		        	// return to the startup screen.
		        	getActivity().finish();
				//自動登録の場合.
		        } else if (data.isAutoRegister()) {
		        	isError = true;
		        	Intent intent = new Intent(getActivity(),
		        			UseStartActivity.class);
		        	intent.setFlags(
		        			Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        	startActivity(intent);
		        	getActivity().finish();
		        // チュートリアル表示の場合
		        } else if (data.isTutorial()) {
		        	isError = true;
		        	Log.d(TAG, "Start Tutorial Activity");
		            Intent intent = new Intent(getActivity()
		            							.getApplicationContext(),
		                                       TutorialActivity.class);
		            // Unlike the other three redirects, this one builds its intent from the
		            // application context and also sets FLAG_ACTIVITY_NEW_TASK.
		            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
		                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		            startActivity(intent);
		            getActivity().finish();
		        // ストア更新の場合
		        } else if (data.isStoreUpdate()) {
		        	isError = true;
		        	Log.d(TAG, "start startStoreUpdateActivity");
		    		Intent intent = new Intent(getActivity(),
		    				StoreUpdateActivity.class);
		    		intent.setFlags(
		    				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        	startActivity(intent);
		        	getActivity().finish();
		        }

				// 製品一覧のセットアップ
				if (!isError) {
					// Only the no-error, no-redirect case continues here, and progress stays
					// running for the list setup.
					setUpProductListFragment();
				} else {
			        // Progress消去.
					finishActionBarProgress();
					// Clearing mChange keeps mCreateView true through onStop, so coming back
					// reruns the full createSequence. No shown path sets mChange back to true.
					mChange = false;
				}
			}

			@Override
			public void onError(Exception e) {
				Log.e(TAG, "Error onError", e);
				// Progress消去.
				finishActionBarProgress();
				// A loader failure is handled like an error branch: progress stops and the next
				// onStart repeats the check.
				mChange = false;
			}

			@Override
			public void onReset(HodaiAsyncTaskLoader<ProductListCheckResultModel> loader) {
				Log.d(TAG, "Start onReset");
			}
		};

		doAsyncProcess(ASYNC_ID_CREATE_SEQUENCE, asyncLoaderCallbacks);

		Log.d(TAG, "End createSequence");
	}

    /**
     * Decides what the next onStart does. While mChange is still true, mCreateView drops to false
     * so only setUpProductListFragment runs; onCreateView sets it true again if the view is
     * rebuilt.
     */
    @Override
    public void onStop() {
		Log.d(TAG, "onStop");
        super.onStop();

        //!< mChangeがtrueなら次回onStartでは製品一覧の表示のみ行う.
        if (mChange) {
        	mCreateView = false;
        }
    }

    @Override
    public void onDestroy() {
    	Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * Both dialogs end the activity. The product-list error dialog only finishes it, while the
     * app-setting error dialog also moves the whole task to the back. The button id is ignored,
     * and other tags do nothing.
     */
    @Override
    public void onDlgBtnClick(String tagname, Dialog dialog, int btnId) {
        // ダイアログに応じて処理切り替え
    	if (tagname.equals(GET_PRODUCT_DLG_TAG)) {
        	//!<  エラーの場合はActivity終了.
    		getActivity().finish();
    	} else if (tagname.equals(APP_SETTING_ERROR_DLG_TAG)) {
    		//!< 施策情報取得でエラーの場合はActivitiy終了.
    		getActivity().finish();

    		//!< アプリを背面に移動.
    		getActivity().moveTaskToBack(true);
    	}
    }

    /**
     * 製品一覧セットアップ.
     */
    private void setUpProductListFragment() {
    	// Chooses the license plan string in three tiers: a valid cached license, a background
    	// refresh when a master serial is stored in the SHODAI preferences, or the default plan
    	// when no serial exists. The first and last tiers continue at once; the middle one
    	// continues from its loader's onComplete.
    	Log.d(TAG, "Start setUpProductListFragment");

    	//!< ナビゲーションドロワーにリストをセット
    	StartUpStartActivity activity = (StartUpStartActivity) getActivity();
    	// The cast requires the host to be StartUpStartActivity; any other host throws
    	// ClassCastException here.
    	activity.onNavigationDrawerList();

    	// getAndCheckLicenseCache fills this empty model and returns whether the cache could be
    	// used.
    	LicenseCacheModel licenseCacheModel = new LicenseCacheModel();
		//!< キャッシュ確認.
		if (licenseCacheLogic.getAndCheckLicenseCache(licenseCacheModel)) {
			//!< キャッシュの読み込みに成功した場合はその情報をセットする.

			//!< ライセンスプランを取得.
	    	String licenseStr = licenseCacheModel.getLicenseData().getLicstring();
	    	Log.d(TAG, "Set up product list by existing license");
			setUpProductListFragmentByLicense(licenseStr);
		} else {
    		//!< キャッシュの読み込みに失敗した場合は、ライセンス情報を取得して
    		//!< スレッドを設定・実行する.

			//!< シリアルの存在をチェック.
			SharedPreferences pref = getActivity()
					.getSharedPreferences("SHODAI", Activity.MODE_PRIVATE);
			// mSerial is a local despite its prefix; an absent or empty value selects the
			// default-license path below.
			final String mSerial = pref.getString("masterserial", null);

			if (!TextUtils.isEmpty(mSerial)) {
				HodaiAsyncLoaderCallbacksEx<String> getAndUpdateLicenseCacheCallBacks
					= new HodaiAsyncLoaderCallbacksEx<String>(false) {
					@Override
					public HodaiAsyncTaskLoader<String> getAsyncTaskLoader() {
						return new HodaiAsyncTaskLoader<String>(
											getActivity().getApplicationContext()) {
							@Override
							public HodaiAsyncResult<String>
											hodaiLoadInBackground() {
								Log.d(TAG, "Start loadInBackground");
				        		HodaiAsyncResult<String>
				        							result = new HodaiAsyncResult<String>();
								// The refresh runs inside the loader's background work, and its
								// result falls back to the default plan string whenever the
								// refresh does not succeed.
								String licenseStr =
										getAndUpdateLicenseCache(mSerial);
								result.setResult(licenseStr);

								Log.d(TAG, "End loadInBackground");
								return result;
							}
						};
					}

					@Override
					public void onComplete(String data) {
						Log.d(TAG, "Start onComplete");
						setUpProductListFragmentByLicense(data);
					}

					@Override
					public void onError(Exception e) {
						// A failure only logs: neither progress nor mChange is touched, and the
						// list is not set up on this path.
						Log.e(TAG, "Error onError", e);
					}

					@Override
					public void onReset(HodaiAsyncTaskLoader<String> loader) {
						Log.d(TAG, "Start onReset");
					}
				};
				doAsyncProcess(ASYNC_ID_SETUP_PRODUCT_LIST,
						getAndUpdateLicenseCacheCallBacks);

			} else {
	        	//!< master serialが保存されてなければ、何もせずデフォルトライセンスでセットアップ.
	        	Log.d(TAG, "Set up product list by default license");
				setUpProductListFragmentByLicense(DefaultLicensePlanUtil
									.getDefaultLicenseStr(getActivity()));
			}
		}

    	Log.d(TAG, "End setUpProductListFragment");
    }

    /**
     * ライセンスを元にセットアップ.
     * @param licenseStr ライセンスプラン
     */
    private void setUpProductListFragmentByLicense(final String licenseStr) {
		// Reloads the full product list only when needed: on a fresh view, or otherwise when the
		// stored list is missing or was saved for a different plan. On a fresh view the stored
		// list is not read at all.
		Log.d(TAG, "Start setUpProductListFragmentByLicense");

		//!< 初回起動かまたはライセンスが変わった場合はgetAllProductをする.
		boolean licenseChange = true;
		if (!mCreateView) {
			/* 保存済みの全製品一覧のライセンスプランと比較して
        	 * ライセンスプランが変わっているかを調べる.
        	 */
        	AllProductListUtil allListUtil = new AllProductListUtil();
        	// A null model, meaning no saved list could be read, leaves licenseChange true and
        	// forces a reload.
        	GetAllProductListLogic.GetAllProductListResultModel allList
        		= allListUtil.getModelAllProductList(getActivity());
            //!< 動的領域データが取得できない場合、リロードする.
    		if (allList != null) {
            	String oldLicenseStr = allList.getLicense_str();
            	Log.d(TAG, String.format("licenseStr: %s, oldLicenseStr: %s",
            			licenseStr, oldLicenseStr));
            	// For example, a plan of A against a stored list saved for A gives false, and with
            	// mCreateView false only the WebView is reconfigured without reloading; any other
            	// stored plan gives true.
            	licenseChange = licenseStr.equals(oldLicenseStr) ? false : true;
        	}
		}
		Log.d(TAG, String.format("mCreateView = %s, licenseChange = %s",
				String.valueOf(mCreateView), String.valueOf(licenseChange)));
		//!< 初回起動か、またはライセンスが変わった場合は取得.
        if (mCreateView || licenseChange) {
			/** コールバック. */
			HodaiAsyncLoaderCallbacksEx<GetAllProductListResultModel> asyncLoaderCallbacks
				= new HodaiAsyncLoaderCallbacksEx<GetAllProductListResultModel>(false){
				@Override
				public HodaiAsyncTaskLoader<GetAllProductListResultModel>
							getAsyncTaskLoader() {
					/** 非同期処理. */
					return new HodaiAsyncTaskLoader<GetAllProductListResultModel>(
										getActivity().getApplicationContext()) {
						@Override
						public HodaiAsyncResult<GetAllProductListResultModel>
														hodaiLoadInBackground() {
							Log.d(TAG, "Start loadInBackground");
							HodaiAsyncResult<GetAllProductListResultModel> result =
									new HodaiAsyncResult<GetAllProductListResultModel>();

							//!< 全製品一覧取得.
							GetAllProductListResultModel logicResult =
									getAllProductListLogic.doGetAllProductListAndSave(licenseStr);

							result.setResult(logicResult);
							Log.d(TAG, "End loadInBackground");
							return result;
						}
					};
				}

				@Override
				public void onComplete(GetAllProductListResultModel data) {
					Log.d(TAG, "Start onComplete");
		            // Any result code other than OK counts as failure: mChange goes false so the
		            // next onStart reruns the full check, and showError decides whether a dialog
		            // appears.
		            if (data.getEnumResultCode()
		            		!= GetAllProductListResultCode.OK) {
		            	Log.e(TAG, "doGetAllProductListAndSave: result code is not OK");
		            	// ダイアログ表示.
		            	mChange = false;
		            	showError(data);
		            	//!< エラー処理時はプログレスを消すのみ.
		            	finishActionBarProgress();
		            } else {
		            	/* 製品一覧表示.
		            	 */
		            	//メッセージ配信
		        		messageDeliverSequence();

		                // Configured before loadUrl so JavaScript, cache mode, the bridge and the
		                // progress callback are in place when the list page starts loading.
		                WebView webView
		                	= (WebView) getActivity().findViewById(R.id.webView);
		                webViewSetUp(webView);
		                webView.loadUrl(webViewUrl);
		            }
				}

				@Override
				public void onError(Exception e) {
					Log.e(TAG, "Error onError", e);
					// Handled like a bad result code, except that no dialog is shown.
					mChange = false;
					//!< エラー処理時はプログレスを消すのみ.
					finishActionBarProgress();
				}

				@Override
				public void onReset(HodaiAsyncTaskLoader<GetAllProductListResultModel> loader) {
					Log.d(TAG, "Start onReset");
				}
			};

			doAsyncProcess(ASYNC_ID_SETUP_PRODUCT_LIST_BY_LICENSE,
					asyncLoaderCallbacks);

			Log.d(TAG, "End setUpProductListFragmentByLicense");
        } else {
			// Progress消去.
			finishActionBarProgress();
            //ライセンスが変わっておらず初回起動でなければwebViewの設定のみ行う.
    		WebView webView = (WebView) getActivity().findViewById(R.id.webView);

            // Callback設定
    		webViewSetUp(webView);

            // loadUrl is not called on this branch, so whatever page the WebView already holds
            // stays; only settings, bridge and progress callback are applied again.
            Log.d(TAG, "End setUpProductListFragment");
        }
    }

	/**
	 * ライセンスキャッシュを取得、更新し、ライセンスプランを返す.
	 * @param mSerial マスターシリアル
	 * @return ライセンスプラン
	 */
	private String getAndUpdateLicenseCache(final String mSerial) {
		// Starts from the default plan and replaces it with the cached plan string only when the
		// refresh returns OK and reports both a hodai license and a passed system-time check.
		// Every other outcome, including an empty serial, returns the default.
		Log.d(TAG, "Start getAndUpdateLicenseCache");

		//!< とりあえずデフォルトライセンスをセット.
		String licenseStr = DefaultLicensePlanUtil
				.getDefaultLicenseStr(getActivity());

		//!< シリアルがある場合のみ更新.
		if (!TextUtils.isEmpty(mSerial)) {
			//!< 施策情報を取得・更新.
			UpdateLicenseCacheModel updateLicenseCacheModel =
					updateLicenseCacheLogic.updateLicenseCache(mSerial);

			// For instance, an OK result whose isSystemTimeCheck is false still returns the
			// default plan.
			if (updateLicenseCacheModel.getApiResultCode()
							== ActivationLogic.ActivationResultCode.OK) {

				//!< ほうだいプランの場合.
				if (updateLicenseCacheModel.isHodaiLicense() &&
					updateLicenseCacheModel.isSystemTimeCheck() ) {
					//!< license更新成功時のみ、LicenseStringを取得する.
					licenseStr = licenseCacheLogic.getLicenseStrByCache();
				}

			}

		}

		//!< ライセンスストリング返却.
		Log.d(TAG, String.format("license str: %s", licenseStr));

		Log.d(TAG, "End getAndUpdateLicenseCache");
		return licenseStr;
	}

    /**
     * エラー表示.
     * @param resultModel GetAllProductResultModel ダイアログでエラーコード使う.
     */
    private void showError(
    		GetAllProductListLogic.GetAllProductListResultModel resultModel) {

        // ダイアログを表示
        String title = getActivity().getString(R.string.all_product_error_title);
        String btn = getActivity().getString(R.string.all_product_error_close);
        String msg = "";

        // ERR_SAVE shows None in place of a code, and ERR_NETWORK returns before any dialog,
        // leaving only the caller's progress stop. Every other code is formatted into the message
        // from getResult_code.
        if (resultModel.getEnumResultCode()
        			.equals(GetAllProductListResultCode.ERR_SAVE)) {
            // 保存エラーの場合「None」をエラーコードとして出力.
        	msg = getActivity().getString(R.string.all_product_error_message, "None");
        } else if (resultModel.getEnumResultCode()
        			.equals(GetAllProductListResultCode.ERR_NETWORK)) {
        	//通信エラーの場合はダイアログを表示しない.
        	return;
        } else {
        	// 保存エラーじゃない場合はリザルトコードを表示
        	msg = getActivity()
        			.getString(R.string.all_product_error_message,
        					resultModel.getResult_code());
        }

        // The tag routes the close button to onDlgBtnClick, which finishes the activity.
        HodaiDlgUtil.showDlg(this, title, msg, null, null, btn, GET_PRODUCT_DLG_TAG);
    }

	/**
	 * WebView初期化.
	 * @param webView WebView
	 */
	private void webViewSetUp(WebView webView) {
		// Enables JavaScript and LOAD_CACHE_ELSE_NETWORK, which uses cached content even when
		// stale and goes to the network only when nothing is cached. The page's scripts reach
		// ProductListJSInterface under the name Android.
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setAppCacheEnabled(true);
		ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        //Javascriptのインタフェース作成 Androidを設定
        webView.addJavascriptInterface(
        				new ProductListJSInterface(getActivity(), webView), "Android");

        //!< プログレス用コールバックの設定.
        setWebViewProgress(webView);
	}

    /**
     * アプリ設定エラーダイアログ表示.
     * @param errorCode エラーコード
     */
    private void showAppSettingError(String errorCode) {
    	// Builds the dialog from a Bundle holding title, message and negative-button text. Its
    	// button is handled by onDlgBtnClick under APP_SETTING_ERROR_DLG_TAG.
    	Log.d(TAG, "Start showAppSettingError");
    	String message = getString(R.string.app_setting_error_message, errorCode);

    	Bundle args = new Bundle();
    	args.putString("title",
    			getString(R.string.app_setting_error_title));
    	args.putString("message", message);
    	args.putString("negative",
    			getString(R.string.app_setting_error_button));
        HodaiDlgUtil.showDlg(this, args, APP_SETTING_ERROR_DLG_TAG);

    	Log.d(TAG, "End showAppSettingError");
    }

    /**
     * JSインターフェース.
     */
    private class ProductListJSInterface extends HodaiJavaScriptInterface {
    	/**
    	 * Bridge for the product-list page. It keeps its own Context because sendGAEvent builds a
    	 * GoogleAnalyticsUtil from it and reports each button press under the product-list screen
    	 * title.
    	 */
    	private Context mContext;

    	public ProductListJSInterface(Context c, WebView webView) {
    		//ContextとWebViewはHodaiJavaScriptInterfaceに渡す.
    		super(c, webView);

    		//Contextはここで使用するのでローカルも用意しておく.
    		mContext = c;
    	}

    	/**
    	 * Google Analytics Event送信.
    	 * @param productBtnType 送信ボタン名
    	 */
    	@Override
    	protected void sendGAEvent(String productBtnType) {
	    	//GoogleAnalytics
	    	GoogleAnalyticsUtil ga = new GoogleAnalyticsUtil(mContext);

	    	//製品一覧画面のボタン押下を送信
			ga.sendButtonEvent(
					mContext.getString(R.string.title_activity_product_list_ga),
					productBtnType);
    	}
    }

}
