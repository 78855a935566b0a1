package com.aldatix.houdai.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;

import com.aldatix.houdai.R;

/**
 * ダイアログ生成用ユーティリティ
 *
 */
public class HodaiDlgUtil {

	private static final String TAG = HodaiDlgUtil.class.getName();

	/**
	 * キャンセルボタンだけのダイアログを表示する
	 * @param fragment ダイアログクリックリスナー
	 * @param title タイトル
	 * @param message メッセージ
	 * @param tag タグ
	 */
	public static void showSimpleCancelDlg(Fragment fragment, String title, String message, String tag) {
		Log.d(TAG, "Start showSimpleCancelDlg");

		Log.d(TAG, String.format("title: %s message: %s tag: %s", title, message, tag));
	
		Bundle args = new Bundle();
		args.putString(HodaiFragmentDlg.DLG_TITLE, title);
		args.putString(HodaiFragmentDlg.DLG_MESSAGE, message);
		args.putInt(HodaiFragmentDlg.DLG_NEGATIVE_BTN, R.string.dialog_cancel);
		
		showDlg(fragment, args, tag);

		Log.d(TAG, "End showSimpleCancelDlg");
	}

	/**
	 * キャンセルボタンだけのダイアログを表示する
	 * @param fragment ダイアログクリックリスナー
	 * @param args Bundle
	 * @param tag タグ
	 */
	public static void showSimpleCancelDlg(Fragment fragment, Bundle args, String tag) {
		Log.d(TAG, "Start showSimpleCancelDlg");

		args.putInt(HodaiFragmentDlg.DLG_NEGATIVE_BTN, R.string.dialog_cancel);
		showDlg(fragment, args, tag);

		Log.d(TAG, "End showSimpleCancelDlg");
	}

	
	/**
	 * OKボタンだけのダイアログを表示する
	 * @param fragment ダイアログクリックリスナー
	 * @param title タイトル
	 * @param message メッセージ
	 * @param tag タグ
	 */
	public static void showSimpleOkDlg(Fragment fragment, String title, String message, String tag) {
		Log.d(TAG, "Start showSimpleOkDlg");

		Log.d(TAG, String.format("title: %s message: %s tag: %s", title, message, tag));
	
		Bundle args = new Bundle();
		args.putString(HodaiFragmentDlg.DLG_TITLE, title);
		args.putString(HodaiFragmentDlg.DLG_MESSAGE, message);
		args.putInt(HodaiFragmentDlg.DLG_POSITIVE_BTN, R.string.dialog_ok);
		
		showDlg(fragment, args, tag);

		Log.d(TAG, "End showSimpleOkDlg");
	}

	/**
	 * OKボタンだけのダイアログを表示する
	 * @param fragment ダイアログクリックリスナー
	 * @param args Bundle
	 * @param tag タグ
	 */
	public static void showSimpleOkDlg(Fragment fragment, Bundle args, String tag) {
		Log.d(TAG, "Start showSimpleOkDlg");

		args.putInt(HodaiFragmentDlg.DLG_POSITIVE_BTN, R.string.dialog_ok);
		showDlg(fragment, args, tag);

		Log.d(TAG, "End showSimpleOkDlg");
	}

	
	/**
	 * ボタンが選択可能なダイアログを表示する
	 * @param fragment ダイアログクリックリスナー
	 * @param title タイトル
	 * @param message 本文
	 * @param negativeBtn ネガティブボタンのテキスト
	 * @param positiveBtn ポジティブボタンのテキスト
	 * @param neutralBtn 中立ボタンのテキスト
	 * @param tag タグ
	 */
	public static void showDlg(Fragment fragment, String title, String message, String negativeBtn, String positiveBtn, String neutralBtn, String tag) {
		Log.d(TAG, "Start showDlg");
	
		Bundle args = new Bundle();
		args.putString(HodaiFragmentDlg.DLG_TITLE, title);
		args.putString(HodaiFragmentDlg.DLG_MESSAGE, message);
		
		if ( !TextUtils.isEmpty(negativeBtn) ) {
			args.putString(HodaiFragmentDlg.DLG_NEGATIVE_BTN, negativeBtn);
		}
	
		if ( !TextUtils.isEmpty(positiveBtn) ) {
			args.putString(HodaiFragmentDlg.DLG_POSITIVE_BTN, positiveBtn);
		}
	
		if ( !TextUtils.isEmpty(neutralBtn) ) {
			args.putString(HodaiFragmentDlg.DLG_NEUTRAL_BTN, neutralBtn);
		}
	
		showDlg(fragment, args, tag);

		Log.d(TAG, "End showDlg");
	}


	/**
	 * ダイアログを表示する
	 * @param fragment ダイアログクリックリスナー
	 * @param args Bundle
	 * @param tag tag
	 */
	public static void showDlg(Fragment fragment, Bundle args, String tag) {

		Log.d(TAG, "Start showDlg");
	
		try {
			HodaiFragmentDlg errorDlg = HodaiFragmentDlg.newInstance(fragment, args);
			errorDlg.setCancelable(false);
			FragmentTransaction fragmentTransaction = fragment.getActivity().getSupportFragmentManager().beginTransaction();
			fragmentTransaction.add(errorDlg, tag);
			fragmentTransaction.commitAllowingStateLoss();
		}
		catch ( ClassCastException e ) {
			Log.d( TAG, "Failed FragmentActivity cast", e );
		}
		Log.d(TAG, "End showDlg");
	}
	
}
