package com.aldatix.snhodai.logic.lib.massage;

import android.graphics.Bitmap;
import android.util.Log;

import com.aldatix.snhodai.logic.lib.util.IconUtil;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptableObject;

/**
 * メッセージアクションのスクリプトから "sss" として呼ばれるRhinoのホストオブジェクト.
 * 各 sss.xxx() は {@link MessageActionJavaScriptMethod} の同名メソッドに渡す.
 * スコープごとシリアライズされるため、コールバックはtransient.
 */
public class MessageActionJavaScript extends ScriptableObject {
	private static final long serialVersionUID = 1L;

	private static final String TAG = MessageActionJavaScript.class.getName();

	/**
	 * スクリプトから呼ばれる処理の実装.
	 */
	public interface MessageActionJavaScriptMethod {
		/**
		 * ダイアログを開く.
		 * 
		 * @param cancelable 再表示チェックボックス使用可否
		 * @param message 表示メッセージ
		 * @param button ボタン表示テキスト（nullでない）
		 * @param function ボタン押下時に実行するFunctionのソース
		 * @param messageId メッセージID
		 */
		void openDialog(boolean cancelable, String message, String[] button, String function, String messageId);

		/** ダイアログを閉じる. */
		void closeDialog();

		/**
		 * 通知する.
		 * 
		 * @param largeIcon アイコン（取得できなければnull）
		 * @param title 表示タイトル
		 * @param message 表示メッセージ
		 * @param function 通知押下時に実行するFunctionのソース
		 * @param messageId メッセージID
		 */
		void notify(Bitmap largeIcon, String title, String message, String function, String messageId);

		/** @param url ブラウザで開くURL */
		void openBrowser(String url);

		/** @param packageName 詳細を表示するアプリのパッケージ名 */
		void openDetail(String packageName);

		/** @param packageName 起動するアプリのパッケージ名 */
		void launch(String packageName);

		/** @param locationId ECページのロケーションID */
		void gotoEC(String locationId);

		/** @return 画面の拡大率 */
		float getScaledDensity();

		/** ユーザ登録画面を開く. */
		void openUserRegist();
	}

	/** メッセージID */
	private String mMessageId;
	/** 呼び出し先 */
	private transient MessageActionJavaScriptMethod mMethod;

	/**
	 * Rhino用のコンストラクタ.
	 */
	public MessageActionJavaScript() {
	}

	/**
	 * JavaScriptのコンストラクタ.
	 * 
	 * @param context Context（Activity/Service）
	 * @param messageId メッセージID
	 * @param method 呼び出し先
	 */
	public void jsConstructor(Object context, Object messageId, Object method) {
		mMessageId = (String) messageId;
		mMethod = (MessageActionJavaScriptMethod) method;
	}

	@Override
	public String getClassName() {
		return "MessageActionJavaScript";
	}

	/**
	 * sss.openDialog(cancelable, message, [buttons], function(action) {...})
	 */
	public void jsFunction_openDialog(boolean cancelable, String message, Object button, Object function) {
		Log.d(TAG, "openDialog");
		mMethod.openDialog(cancelable, message, toStringArray(button), toSource(function), mMessageId);
	}

	/**
	 * sss.closeDialog()
	 */
	public void jsFunction_closeDialog() {
		Log.d(TAG, "closeDialog");
		mMethod.closeDialog();
	}

	/**
	 * sss.notify(iconUrl, title, message, function() {...})
	 */
	public void jsFunction_notify(String iconUrl, String title, String message, Object function) {
		Log.d(TAG, "notify");
		Bitmap largeIcon = IconUtil.createLargeIcon(iconUrl, mMethod.getScaledDensity());
		mMethod.notify(largeIcon, title, message, toSource(function), mMessageId);
	}

	/**
	 * sss.openBrowser(url)
	 */
	public void jsFunction_openBrowser(String url) {
		mMethod.openBrowser(url);
	}

	/**
	 * sss.openDetail(packageName)
	 */
	public void jsFunction_openDetail(String packageName) {
		mMethod.openDetail(packageName);
	}

	/**
	 * sss.launch(packageName)
	 */
	public void jsFunction_launch(String packageName) {
		mMethod.launch(packageName);
	}

	/**
	 * sss.gotoEC(locationId)
	 */
	public void jsFunction_gotoEC(String locationId) {
		mMethod.gotoEC(locationId);
	}

	/**
	 * sss.getScaledDensity()
	 */
	public double jsFunction_getScaledDensity() {
		return mMethod.getScaledDensity();
	}

	/**
	 * sss.openUserRegist()
	 */
	public void jsFunction_openUserRegist() {
		mMethod.openUserRegist();
	}

	/**
	 * JavaScriptの配列をString[]にする（配列でなければ空）.
	 */
	private static String[] toStringArray(Object array) {
		if (!(array instanceof NativeArray)) {
			return new String[0];
		}
		NativeArray nativeArray = (NativeArray) array;
		String[] result = new String[(int) nativeArray.getLength()];
		for (int i = 0; i < result.length; i++) {
			result[i] = Context.toString(nativeArray.get(i, nativeArray));
		}
		return result;
	}

	/**
	 * Functionをソース文字列にする（後でJavaScriptUtilがcompileFunctionする）.
	 */
	private static String toSource(Object function) {
		if (!(function instanceof Function)) {
			return "";
		}
		return Context.toString(function);
	}
}
