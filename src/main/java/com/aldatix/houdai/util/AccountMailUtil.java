/*
 * Picks one email address from the device's accounts, preferring Google accounts and otherwise
 * falling back to any account. getTerminalMail asks getGoogleMails first and calls
 * getAllAccountMails only if that finds nothing. Both keep just the account names that
 * isValidEmail accepts. The result is the first match, or an empty string when none qualifies.
 */
package com.aldatix.houdai.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.List;

/**
 * 端末情報からメールアドレス取得するUtilクラス.
 *
 */
public class AccountMailUtil {

	/** DebugTag */
	private static final String TAG = AccountMailUtil.class.getName();

	/**
	 * 端末からメールアドレスを取得.
	 *
	 * <pre>
	 * アカウント一覧からGmailアドレスを取得する
	 * 一つも存在しない場合、Gmail以外のメールアドレスを取得する
	 * </pre>
	 *
	 * @param context コンテクスト
	 * @return 端末メールアドレス
	 */
	public static String getTerminalMail(Context context) {
		Log.d(TAG, "Start complementMail");
		List<String> mails = getGoogleMails(context);
		String retMail = "";
		// Order follows the array from AccountManager; the first valid Google address wins even
		// when several exist.
		if (mails.size() != 0) {
			retMail = mails.get(0);
		} else {
			// The full list includes the Google accounts too, but all of them were already
			// rejected above, so only other account types can match here.
			mails = getAllAccountMails(context);
			if (mails.size() != 0) {
				retMail = mails.get(0);
			}
		}
		Log.d(TAG, String.format("Get mail: %s", retMail));
		Log.d(TAG, "End complementMail");
		return retMail;
	}

	/**
	 * 端末のアカウント一覧からGmailリストの取得.
	 *
	 * @param context コンテクスト
	 * @return Gmailリスト
	 */
	private static List<String> getGoogleMails(Context context) {
		Log.d(TAG, "Start getGoogleMails");
		AccountManager accountManager = AccountManager.get(context);
		// "com.google" is the account type under which Android registers Google accounts.
		final Account[] accounts = accountManager.getAccountsByType("com.google");
		final List<String> gmails = new ArrayList<String>();

		for (final Account account : accounts) {
			Log.d(TAG, String.format("Account mail: %s", account.name));
			// Account names that are not email addresses, such as plain user names, are dropped.
			if (isValidEmail(account.name)) {
				gmails.add(account.name);
			}
		}

		Log.d(TAG, String.format("Google mail list size: %d", gmails.size()));
		Log.d(TAG, "End getGoogleMails");
		return gmails;
	}

	/**
	 * 端末のアカウント一覧からメールアドレスの取得.
	 *
	 * @param context コンテクスト
	 * @return 端末のメールアドレスリスト
	 */
	private static List<String> getAllAccountMails(Context context) {
		Log.d(TAG, "Start getAllAccountMails");
		AccountManager accountManager = AccountManager.get(context);
		final Account[] accounts = accountManager.getAccounts();
		final List<String> mails = new ArrayList<String>();

		for (final Account account : accounts) {
			Log.d(TAG, String.format("Account mail: %s", account.name));
			if (isValidEmail(account.name)) {
				mails.add(account.name);
			}
		}

		Log.d(TAG, String.format("All account mail list size: %d", mails.size()));
		Log.d(TAG, "End getAllAccountMails");
		return mails;
	}

	/**
	 * メールアドレス形式かチェックする.
	 *
	 * @param target チェック対象文字列
	 * @return true:メールアドレス形式文字列
	 */
	private static boolean isValidEmail(CharSequence target) {
		Log.d(TAG, "Start isValidEmail");
		boolean ret = false;
		// Null or empty input returns false without running the pattern.
		if (!TextUtils.isEmpty(target)) {
			ret = Patterns.EMAIL_ADDRESS.matcher(target).matches();
			Log.d(TAG, String.format("E-mail address \"%s\" is %svalid.", target, (ret) ? ""
					: "not "));
		}
		Log.d(TAG, "End isValidEmail");
		return ret;
	}

}
