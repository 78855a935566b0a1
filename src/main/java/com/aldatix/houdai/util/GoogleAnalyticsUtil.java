package com.aldatix.houdai.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.aldatix.houdai.R;
import com.aldatix.snhodai.logic.lib.logic.LicenseCacheLogic;

import roboguice.RoboGuice;

/**
 * Google Analytics送信ユーティリティ
 *
 */
public class GoogleAnalyticsUtil {
	
	@Inject
	@Named("propertyid")
	private String propertyid;
	
	private static Tracker mTrackers = null;
	
	@Inject
	private LicenseCacheLogic licenseCacheLogic;
	
	private Context mContext;

	public GoogleAnalyticsUtil(Context context){
		
		RoboGuice.getInjector(context).injectMembers(this);
		
		mContext = context;
	}
	
	private Tracker getTracker(){
		
		if (mTrackers == null) {
			GoogleAnalytics ga  = GoogleAnalytics.getInstance(mContext);
			ga.getLogger().setLogLevel(com.google.android.gms.analytics.Logger.LogLevel.VERBOSE);
			Tracker t = ga.newTracker(propertyid);
			// 広告ID収集を有効化
			t.enableAdvertisingIdCollection(true);
			mTrackers = t;
		}

		return mTrackers;
	}
	
	/**
	 * スクリーン遷移送信<br>
	 * ライセンスのみ送信する
	 * @param screenName スクリーン名
	 */
	public void sendScreenView(String screenName){
		
		// ライセンス情報取得
		String licenseStr = licenseCacheLogic.getLicenseStrByCacheForGA();
		// トラッカー取得
		Tracker tracker = getTracker();
		
		tracker.setScreenName(screenName);
		tracker.send(new HitBuilders.AppViewBuilder()
				.setCustomDimension(1, licenseStr)
				.build());
	}
	
	/**
	 * スクリーン遷移送信<br>
	 * ライセンスとシリーズ識別IDを送信する
	 * @param screenName スクリーン名
	 * @param serialHead シリーズ識別ID
	 */
	public void sendScreenWithSerialHead(String screenName, String serialHead){
		
		// ライセンス情報取得
		String licenseStr = licenseCacheLogic.getLicenseStrByCacheForGA();
		// トラッカー取得
		Tracker tracker = getTracker();
		
		tracker.setScreenName(screenName);
		if (!TextUtils.isEmpty(serialHead)) {
			tracker.send(new HitBuilders.AppViewBuilder()
				.setCustomDimension(1, licenseStr)
				.setCustomDimension(2, serialHead)
				.build());
		}
	}
	
	/**
	 * スクリーン遷移送信<br>
	 * ライセンスとメインカテゴリとサブカテゴリを送信する
	 * @param screenName スクリーン名
	 * @param mainCategory メインカテゴリ
	 * @param subCategory サブカテゴリ
	 */
	public void sendScreenWithCategory(String screenName, 
			String mainCategory, String subCategory){
		
		// ライセンス情報取得
		String licenseStr = licenseCacheLogic.getLicenseStrByCacheForGA();
		// トラッカー取得
		Tracker tracker = getTracker();
		
		tracker.setScreenName(screenName);
		tracker.send(new HitBuilders.AppViewBuilder()
				.setCustomDimension(1, licenseStr)
				.setCustomDimension(3, mainCategory)
				.setCustomDimension(4, subCategory)
				.build());
	}
	
	/**
	 * スクリーン遷移送信<br>
	 * ライセンスとメッセージIDを送信する
	 * @param screenName スクリーン名
	 * @param messageID メッセージID
	 */
	public void sendScreenWithMessageID(String screenName, String messageID){
		
		// ライセンス情報取得
		String licenseStr = licenseCacheLogic.getLicenseStrByCacheForGA();
		// トラッカー取得
		Tracker tracker = getTracker();
		
		tracker.setScreenName(screenName);
		if (!TextUtils.isEmpty(messageID)) {
			tracker.send(new HitBuilders.AppViewBuilder()
				.setCustomDimension(1, licenseStr)
				.setCustomDimension(5, messageID)
				.build());
		}
	}
	
	/**
	 * イベント送信<br>
	 * メニュー操作を送信<br>
	 * ライセンスのみ送信する
	 * @param screenName 画面名
	 * @param element ラベル
	 */
	public void sendMenuEvent(String screenName, String element){
		
		String category = mContext.getString(R.string.event_category_menu);
		
		sendEventWithLicense(category, screenName, element);
	}

	/**
	 * イベント送信<br>
	 * メニュー操作を送信<br>
	 * ライセンスとシリーズ識別IDを送信する
	 * @param screenName 画面名
	 * @param element ラベル
	 * @param serialHead シリーズ識別ID
	 */
	public void sendMenuEventWithSerialHead(String screenName, 
			String element, String serialHead){
		
		String category = mContext.getString(R.string.event_category_menu);
		
		sendEventWithSerialHead(category, screenName, element, serialHead);
	}

	/**
	 * イベント送信<br>
	 * ボタン操作を送信<br>
	 * ライセンスのみを送信する
	 * @param screenName 画面名
	 * @param element ラベル
	 */
	public void sendButtonEvent(String screenName, String element){
		
		String category = mContext.getString(R.string.event_category_button);
		
		sendEventWithLicense(category, screenName, element);
	}

	/**
	 * イベント送信<br>
	 * ボタン操作を送信<br>
	 * ライセンスとシリーズ識別IDを送信する
	 * @param screenName 画面名
	 * @param element ラベル
	 * @param serialHead シリーズ識別ID
	 */
	public void sendButtonEventWithSerialHead(String screenName, 
			String element, String serialHead){
		
		String category = mContext.getString(R.string.event_category_button);
		
		sendEventWithSerialHead(category, screenName, element, serialHead);
	}
	
	/**
	 * イベント送信<br>
	 * ボタン操作を送信<br>
	 * ライセンスとメインカテゴリ、サブカテゴリを送信する
	 * @param screenName 画面名
	 * @param element 詳細ボタン、お気に入りボタン、ダウンロードボタン、スタートボタン
	 * @param mainCategory メインカテゴリ
	 * @param subCategory サブカテゴリ
	 */
	public void sendButtonEventWithCategory(String screenName, 
			String element, String mainCategory, String subCategory){
		
		String category = mContext.getString(R.string.event_category_button);
		
		sendEventWithCategory(category, screenName, element, mainCategory, subCategory);
	}
	
	/**
	 * イベント送信<br>
	 * プッシュ配信を送信<br>
	 * カテゴリー、ラベル、メッセージID、ライセンスを送信する
	 * @param category カテゴリー
	 * @param name ラベル
	 * @param messageId メッセージID
	 */
	public void sendButtonEventWithMessageID(String category, 
			String name, String messageId){
		
		String pushAction = mContext.getString(R.string.event_action_delivery);
		
		sendEventWithMessageID(category, pushAction, name, messageId);
	}
	
	/**
	 * イベント送信<br>
	 * ライセンスのみ送信する
	 * @param category カテゴリー
	 * @param screenName 画面名
	 * @param element ラベル
	 */
	private void sendEventWithLicense(String category, 
			String screenName , String element){
		// ライセンス情報取得
		String licenseStr = licenseCacheLogic.getLicenseStrByCacheForGA();
		// トラッカー取得
		Tracker tracker = getTracker();
		
		tracker.send(new HitBuilders.EventBuilder()
			.setCategory(category)
			.setAction(screenName)
			.setLabel(element)
			.setCustomDimension(1, licenseStr)
			.build());
	}
	
	/**
	 * イベント送信<br>
	 * ライセンスとカスタムディメンジョン2を送信する<br>
	 * シリーズ識別IDを送信する
	 * @param category カテゴリー
	 * @param screenName 画面名
	 * @param element ラベル
	 * @param serialHead シリーズ識別ID
	 */
	private void sendEventWithSerialHead(String category, 
			String screenName , String element, String serialHead){
		// ライセンス情報取得
		String licenseStr = licenseCacheLogic.getLicenseStrByCacheForGA();
		// トラッカー取得
		Tracker tracker = getTracker();
		
		tracker.send(new HitBuilders.EventBuilder()
				.setCategory(category)
				.setAction(screenName)
				.setLabel(element)
				.setCustomDimension(1, licenseStr)
				.setCustomDimension(2, serialHead)
				.build());
	}
	
	/**
	 * イベント送信<br>
	 * ライセンスとカスタムディメンジョン1,3,4を送信する<br>
	 * ボタン操作を送信<br>
	 * ライセンスとメインカテゴリ、サブカテゴリを送信する
	 * @param category カテゴリー
	 * @param screenName 画面名
	 * @param element ラベル
	 * @param mainCategory メインカテゴリ
	 * @param subCategory サブカテゴリ
	 */
	private void sendEventWithCategory(String category, 
			String screenName , String element, String mainCategory, String subCategory){
		// ライセンス情報取得
		String licenseStr = licenseCacheLogic.getLicenseStrByCacheForGA();
		// トラッカー取得
		Tracker tracker = getTracker();
		
		tracker.send(new HitBuilders.EventBuilder()
				.setCategory(category)
				.setAction(screenName)
				.setLabel(element)
				.setCustomDimension(1, licenseStr)
				.setCustomDimension(3, mainCategory)
				.setCustomDimension(4, subCategory)
				.build());
	}
	
	/**
	 * イベント送信<br>
	 * ライセンスとカスタムディメンジョン1,5を送信する<br>
	 * プッシュ配信を送信<br>
	 * メッセージID、ライセンス、カテゴリーを送信する
	 * @param category カテゴリー
	 * @param screenName 画面名
	 * @param element ラベル
	 * @param messageID メッセージID
	 */
	private void sendEventWithMessageID(String category, 
			String screenName , String element, String messageID){
		// ライセンス情報取得
		String licenseStr = licenseCacheLogic.getLicenseStrByCacheForGA();
		// トラッカー取得
		Tracker tracker = getTracker();
		
		tracker.send(new HitBuilders.EventBuilder()
				.setCategory(category)
				.setAction(screenName)
				.setLabel(element)
				.setCustomDimension(1, licenseStr)
				.setCustomDimension(5, messageID)
				.build());
	}

}
