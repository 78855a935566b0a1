/*
 * Shows page-load progress for a WebView and decides where tapped links open. setWebViewProgress
 * installs the two client classes and keeps the WebView. onPageStarted starts an action-bar latch
 * and adds a dialog fragment tagged "AsyncProgressDialog" if none exists. onPageFinished,
 * shouldOverrideUrlLoading and three connection errors end both through dismissProgress.
 * mCountDownLatch is shared state: it is created only while null and cleared on finish, so one
 * latch exists at a time. Cancelling the dialog stops loading and finishes the activity.
 */
package com.aldatix.houdai.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.aldatix.houdai.activity.NoNetworkActivity;
import com.aldatix.houdai.util.HodaiProgressCountDownLatch;
import com.aldatix.houdai.util.WebViewProgressDlg;

import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * mWebView時のフラグメント制御
 * 
 */
public class HodaiWebViewFragment extends HodaiAsyncFragment implements WebViewProgressDlg.CancelCallback {
	
    /** ログ用タグ */
    private static final String TAG = HodaiWebViewFragment.class.getName();
	
	/** ブラウザを起動しない対象ドメイン群(カンマ区切り) */
	@Inject
	@Named("browserNoStartDomain")
	private String noStartDomain;
	
	/** WebView */
	private WebView mWebView = null;
	
	/** モーダル表示カウンター */
	private HodaiProgressCountDownLatch mCountDownLatch = null;
	
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	/**
	 * 「フラグメントの表示」処理
	 * 
	 *  フラグメントを表示する際に呼び出される
	 * 
	 * @param inflater
	 * @param container
	 * @param savedInstanceState
	 * 
	 * @return View view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	/**
	 * 「フラグメントの削除」処理
	 * 
	 *  フラグメントを削除する際に呼び出される
	 */
	@Override
	public void onDestroy() {
		Log.d(TAG, "Start onDestroy");
		super.onDestroy();
	}

	/**
	 * 「フラグメント用Progress表示」処理
	 * 
	 */
	protected void startActionBarProgress() {
		Log.d(TAG, "Start startActionBarProgress");
		// A second start while a latch exists does nothing, so one finishActionBarProgress call
		// always ends the progress.
		if ( null == mCountDownLatch ) {
		    mCountDownLatch = new HodaiProgressCountDownLatch(getActivity());
		    mCountDownLatch.startLatch();
		}
		Log.d(TAG, "End startActionBarProgress");
	}
	
	/**
	 * 「フラグメント用Progress終了」処理
	 * 
	 *  フラグメント用(アクションバーに表示する)Progress終了処理
	 */
	protected void finishActionBarProgress() {
		Log.d(TAG, "Start finishActionBarProgress");
		if ( null != mCountDownLatch ) {
			mCountDownLatch.finishProcess();
			// Clearing the field lets the next onPageStarted create a fresh latch instead of
			// reusing a finished one.
			mCountDownLatch = null;
		}
		Log.d(TAG, "End finishActionBarProgress");
	}
	
	/**
	 * 「Progressの設定」処理
	 * 
	 *  WebViewに各種Listenerを設定する
	 * 
	 * @param webView WebView
	 */
	protected void setWebViewProgress(final WebView webView) {
		Log.d(TAG, "Start setWebViewProgress");
		webView.setWebChromeClient(new WebChromeClientSub());
		webView.setWebViewClient(new WebViewClientSub(getActivity()));
		// Kept so onProgressCanceled can stop the load that the dialog was shown for.
		mWebView = webView;
		Log.d(TAG, "End setWebViewProgress");
	}

	/**
	 * 「ローディングダイアログ終了」処理
	 * 
	 *  ローディングダイアログを終了するメソッド
	 */
	private void dismissProgress() {
		Log.d(TAG, "Start dismissProgress");
		
		// Activityが破棄されていない事を確認する
		if ( getActivity() != null && !getActivity().isRestricted() && !getActivity().isFinishing() ) {
			// アクションバーのProgress終了
			finishActionBarProgress();
	
			// ダイアログのProgress終了
			AsyncProgressDlg progressDlg = (AsyncProgressDlg) getFragmentManager().findFragmentByTag("AsyncProgressDialog");
			// The dialog is found by the same tag onPageStarted adds it under. Pending
			// transactions are flushed at once so a later lookup by tag sees the current fragment
			// state.
			if (progressDlg != null) {
				progressDlg.onDismiss(progressDlg.getDialog());
				getFragmentManager().executePendingTransactions();
			}
		}
		Log.d(TAG, "End dismissProgress");
	}
	
	/**
	 * 「ユーザー処理終了」処理
	 * 
	 *  ユーザーによる処理終了時の実装を行う。（ローディングダイアログのキャンセル時）
	 * 
	 */
	@Override
	public void onProgressCanceled() {
		Log.d(TAG, "Start onProgressCanceled");
		
		// Null when setWebViewProgress was never called; the activity is still finished below.
		if (mWebView != null) {
			mWebView.stopLoading();
		}
		
		// このActivityの処理を終了し前画面に戻る
		getActivity().finish();
		
		Log.d(TAG,"End onProgressCanceled");
	}

	/**
	 * ホストが対象ドメインまたはそのサブドメインかを判定する
	 *
	 * @param host ホスト名
	 * @param domain 対象ドメイン
	 * @return 対象ドメインの場合true
	 */
	private static boolean isHostInDomain(String host, String domain) {
		// An empty list entry, such as the middle one in "a.com,,b.com", matches no host.
		if (TextUtils.isEmpty(domain)) {
			return false;
		}
		// Locale.US keeps case folding independent of the device locale, for example the Turkish
		// dotted and dotless i.
		String h = host.toLowerCase(Locale.US);
		String d = domain.toLowerCase(Locale.US);
		if (d.startsWith(".")) {
			return h.endsWith(d);
		}
		// The added dot stops partial matches: "example.com" matches "example.com" and
		// "m.example.com" but not "badexample.com".
		return h.equals(d) || h.endsWith("." + d);
	}
	
	/**
	 * WebView用WebViewProgressベースクラス
	 *
	 */
	protected class WebViewClientSub extends WebViewClient {
		/** 自Activityコンテキスト */
		private Context mContext;
		
		/**
		 * コンストラクタ
		 *
		 * @param c このActivityインスタンス
		 */
		public WebViewClientSub(Context c){
			// The activity current at setWebViewProgress time; it is used only to start other
			// activities.
			mContext = c;
		}

		/**
		 * WebView向けProgress開始
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d(TAG, "onPageStarted");
			
			// Activityが有効な場合のみ処理する
			if (getActivity() != null && !getActivity().isRestricted() && !getActivity().isFinishing()) {
				// アクションバーに表示されるProgress対応
				if ( null == mCountDownLatch ) {
				    // アクションバーに表示するProgressが未だ表示されていない場合 表示(Latch+1)
				    startActionBarProgress();
				}
		
				// 既にDialogが起動しているかチェック
				AsyncProgressDlg progressDlg = (AsyncProgressDlg) getFragmentManager().findFragmentByTag("AsyncProgressDialog");
				// The tag check keeps to one dialog when several page starts arrive in a row, as
				// with redirects.
				if (progressDlg == null) {
					// WebView向けProgressDialogの生成
					WebViewProgressDlg progressNewDlg = WebViewProgressDlg.newInstance(HodaiWebViewFragment.this.getParentFragment());
					progressNewDlg.setCancelable(true);
					FragmentTransaction ft = HodaiWebViewFragment.this.getFragmentManager()
							.beginTransaction();
					ft.add(progressNewDlg, "AsyncProgressDialog");
					// Allowing state loss lets the add go through even after the activity saved
					// its state. Executing pending transactions next makes the dialog findable by
					// tag before the next onPageStarted.
					ft.commitAllowingStateLoss();
					
					// dialog起動待機
					HodaiWebViewFragment.this.getFragmentManager().executePendingTransactions();
				}
			}
		}

		/**
		 * WebView向けProgress終了
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			Log.d(TAG, "onPageFinished");

			// Activity未取得時のNullPointerException回避
			if (getActivity() != null) {
				// ProgressDialog終了
				dismissProgress();
			}
		}
		
		/**
		 * ネットワークエラー検出時処理
		 */
		@Override
		public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
			Log.d(TAG, String.format("onReceivedError errorCode: %d", errorCode));
			
			// Only host-lookup, connect and timeout errors close the progress and open the
			// no-network screen. All other codes are ignored here.
			switch( errorCode ) {
				// ERROR_HOST_LOOKUP(-2):ホスト名のルックアップエラー発生時
				case ERROR_HOST_LOOKUP:
				// ERROR_CONNECT(-6):サーバーへの接続エラー発生時
				case ERROR_CONNECT:
				// ERROR_TIMEOUT(-8):接続時間切れ発生時
				case ERROR_TIMEOUT:
					// ProgressDialog終了
					dismissProgress();
					
					// ネットワークエラー画面の表示
					Intent intent = new Intent(mContext, NoNetworkActivity.class);
					// With SINGLE_TOP, a NoNetworkActivity already on top is reused rather than
					// stacked again.
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					mContext.startActivity(intent);
					break;
					
	            default:
	                // 何も処理しない
	                break;
			}
		}

		/**
		 * URL監視
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String strUrl) {

			// Progress is dismissed before the routing decision, even when the link then loads
			// inside the WebView.
			Log.d(TAG, String.format("shouldOverrideUrlLoading url: %s", strUrl));
			
			// ProgressDialog終了
			dismissProgress();
			
			// 対象ドメイン以外のリンクは外部アプリで開く
			if (!TextUtils.isEmpty(strUrl)) {
				Uri url = Uri.parse(strUrl);
				String host = url.getHost();
				Log.d(TAG, String.format("url host: %s", host));
				// Entries are compared exactly as split, with no trimming, so " a.com" keeps its
				// space.
				String[] domain = noStartDomain.split("\\,");
				for (String aDomain : domain) {
					// A URL with no host, such as "mailto:x", matches no entry and goes to the
					// external intent.
					if (host != null && isHostInDomain(host, aDomain)) {
						// 対象ドメインの場合はWebView内で表示
						return false;
					}
				}
				
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, url);
				// If no app can handle the URL this is only logged. The method still returns true,
				// so the WebView does not load it either.
				try {
					mContext.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Log.d(TAG, String.format("no activity for url: %s", strUrl));
				}
				return true;
			}
			
			// An empty URL is left to the WebView by returning false.
			return false;
		}
		

	}

	/**
	 * WebViewProgressベースクラス
	 *
	 */
	protected class WebChromeClientSub extends WebChromeClient {

		public WebChromeClientSub() {
		}

		/**
		 * 読み込み進捗のログ出力
		 */
		@Override
		public void onProgressChanged(WebView view, int progress) {
			Log.d(TAG, String.format("onProgressChanged web view progress: %d", progress));
		}
		
		/**
		 * WEBコンソールメッセージを処理
		 */
		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			// デバッグ用ログ出力
			Log.d(TAG, consoleMessage.message() + " -- From line "
                    + consoleMessage.lineNumber() + " of "
                    + consoleMessage.sourceId());
			// Returning true marks the message as handled after logging it.
			return true;
		}
		
		/**
		 * Webコンテンツのタイトルが取得できた場合
		 */
		@Override
		public void onReceivedTitle(WebView view, String title) {
			// ActionBarのタイトルを変える
			Log.d(TAG, String.format("onReceivedTitle title: %s", title));
			if (!TextUtils.isEmpty(title)) {
				// カテゴリー選択画面のみタイトルを変える
				Activity activity = HodaiWebViewFragment.this.getActivity();
				// The title is applied only when the host activity's class name contains
				// "CategorySelectActivity". Other screens keep their own title.
				if (activity != null && activity.getClass().getName().contains("CategorySelectActivity")) {
					HodaiWebViewFragment.this.getActivity().setTitle(title);
				}
			}
		}

	}

}
