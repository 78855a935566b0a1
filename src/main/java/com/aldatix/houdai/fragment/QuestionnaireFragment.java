/*
 * Shows the questionnaire page in a WebView and lets the page's JavaScript fetch the product
 * detail string passed by the previous screen. onStart reads that string from the hosting
 * activity's intent, enables JavaScript, registers QuestionnaireJSInterface as "Android" and loads
 * the injected URL. The interface returns the stored string and sends the page's button events to
 * Google Analytics under the questionnaire screen title.
 */
package com.aldatix.houdai.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.aldatix.houdai.R;
import com.aldatix.houdai.util.GoogleAnalyticsUtil;
import com.aldatix.houdai.util.HodaiJavaScriptInterface;

/**
 * アンケート画面を表示するフラグメントクラス。
 */
public class QuestionnaireFragment extends HodaiWebViewFragment {
	// タグ名
	private static final String TAG = QuestionnaireFragment.class.getName();

	// 対象画面のWeb　View URL
	@Inject
	@Named("questionnaireViewUrl")
	private String webViewUrl;

	// 前画面から送られてきたプロダクト詳細情報
	private String mProductDetail = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_questionnaire,
				container, false);
		return rootView;
	}

	@Override
	public void onStart() {
		Log.d(TAG, "Start onStart");
		super.onStart();

		// The extra is read again on every onStart; if it is absent, mProductDetail is null and
		// GetProductDetail returns null to the page.
		mProductDetail = getActivity().getIntent().getStringExtra(
				"productDetail");

		// The WebView is looked up through the activity, which works because the fragment's view
		// is attached by onStart.
		WebView webView = (WebView) getActivity().findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// The page's scripts reach this object as window.Android; JavaScript must be enabled first
		// for them to call it.
		webView.addJavascriptInterface(new QuestionnaireJSInterface(
				getActivity(), webView), "Android");

		setWebViewProgress(webView);

		webView.loadUrl(webViewUrl);
	}

	// JavaScriptInterfaceクラス
	private class QuestionnaireJSInterface extends HodaiJavaScriptInterface {
		private Context mContext;

		public QuestionnaireJSInterface(Context c, WebView webView) {
			super(c, webView);
			mContext = c;
		}

		private String getGaCategory() {
			// Google Analytics用のカテゴリ
			String gaCategory = mContext
					.getString(R.string.title_activity_questionnaire);
			return gaCategory;
		}

		@Override
		protected void sendGAEvent(String action) {
			// Google Analyticsにボタンイベントを送信する。
			GoogleAnalyticsUtil googleAnalyticsUtil = new GoogleAnalyticsUtil(
					mContext);
			// A new GoogleAnalyticsUtil is built for each event, with the screen title as the
			// category and the page-supplied action.
			googleAnalyticsUtil.sendButtonEvent(getGaCategory(), action);
		}

		/**
		 * The annotation is what exposes this method to page JavaScript on newer Android versions;
		 * it returns whatever onStart last stored.
		 */
		@JavascriptInterface
		public String GetProductDetail() {

			return mProductDetail;
		}
	}

}
