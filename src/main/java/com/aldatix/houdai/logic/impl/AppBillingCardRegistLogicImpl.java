/*
 * Validates credit card input from a dialog and, when it passes, registers the card through the
 * injected registration API logic, returning a dialog result model. cardRegistProcess normalizes
 * the fields and calls validateParams. validateParams runs the number, month and year checks in
 * that order and returns the first failure as a localized message. Only when that message is empty
 * does it build the expiry text with getCardExpire and call the API. An API result of 1 goes to
 * createApiError, which picks a localized message per result code and falls back to an
 * unknown-error result carrying the code's text.
 */
package com.aldatix.houdai.logic.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.inject.Inject;
import com.aldatix.houdai.R;
import com.aldatix.houdai.logic.AppBillingCardRegistLogic;
import com.aldatix.houdai.logic.RegistCardInfoApiLogic;
import com.aldatix.houdai.logic.RegistCardInfoApiLogic.RegistCardInfoResultCode;
import com.aldatix.houdai.logic.RegistCardInfoApiLogic.RegistCardInfoResultModel;

public class AppBillingCardRegistLogicImpl implements AppBillingCardRegistLogic {

	private static final String TAG = AppBillingCardRegistLogicImpl.class.getName();
	
	/**
	 * Apiロジック
	 */
	@Inject
	private RegistCardInfoApiLogic registCardInfoApiLogic;
	
	/**
	 * コンテキスト
	 */
	private Context mContext;
	
	/**
	 * Only the Context comes through the constructor; registCardInfoApiLogic is field-injected by
	 * Guice after construction, so it cannot be used inside this constructor.
	 */
	@Inject
	public AppBillingCardRegistLogicImpl(Context context) {
		mContext = context;
	}

	/**
	 * クレジットカード登録処理
	 */
	@Override
	public RegistCardInfoDlgResultModel cardRegistProcess(String snId, String password, String cardNum,
			String cardMonth, String cardYear) {
		Log.d(TAG,"Start cardRegistProcess");
		
		RegistCardInfoDlgResultModel resultModel = new RegistCardInfoDlgResultModel();
		
		// Spaces are stripped anywhere in the number, so "1234 5678 9012 3456" becomes 16
		// characters, while month and year are only trimmed. A null argument throws
		// NullPointerException here before any check runs.
		String mCardNum = cardNum.trim().replace(" ", "");
		String mCardMonth = cardMonth.trim();
		String mCardYear = cardYear.trim();
		
		// validateParams signals success with an empty string, so emptiness alone decides between
		// the error branch and the API call.
		String errMsg = validateParams(mCardNum, mCardMonth, mCardYear);
		if (!TextUtils.isEmpty(errMsg)) {
			// エラーの場合
			Log.d(TAG, "Parameter error");
			// On a validation failure no API request is made and the message names the first field
			// that failed.
			resultModel.result = RegistCardInfoDlgResult.RESULT_ERROR;
			resultModel.errorMessage = errMsg;
		} else {
			// エラーではない場合
			// Api叩く準備をする
			String cardExpire = getCardExpire(mCardMonth, mCardYear);
			
			// Apiを叩く
			RegistCardInfoResultModel registCardInfoResultModel = 
					registCardInfoApiLogic.doRegistCardInfo(snId, password, mCardNum, "", cardExpire, false);
			// Only a result of exactly 1 is treated as failure; any other value is reported as
			// RESULT_OK.
			if(registCardInfoResultModel.getResult() == 1) {
				// エラー結果
				createApiError(registCardInfoResultModel, resultModel);
			} else {
				// 正常結果
				resultModel.result = RegistCardInfoDlgResult.RESULT_OK;
			}
			Log.d(TAG,"End cardRegistProcess");
		}
		return resultModel;
	}
	
	/**
	 * 入力チェック
	 * @param cardNum
	 * @param cardMonth
	 * @param cardYear
	 * @return エラーメッセージ。エラーがない場合は空文字
	 */
	private String validateParams(String cardNum, String cardMonth, String cardYear) {
		Log.d(TAG,"Start validateParams");
		
		String errMsg = "";

		// The else-if chain reports just one field: with both a bad number and a bad month, only
		// the number message is returned.
		if(!checkCardNum(cardNum)) {
			Log.d(TAG, "Card number param error");
			errMsg = mContext.getResources().getString(
					R.string.billing_param_not_correct,
					mContext.getResources().getString(R.string.card_info_number));
		} else if (!checkCardMonth(cardMonth)) {
			Log.d(TAG, "Card expire month param error");
			errMsg = mContext.getResources().getString(
					R.string.billing_param_not_correct,
					mContext.getResources().getString(R.string.card_info_month));
		} else if (!checkCardYear(cardYear)) {
			Log.d(TAG, "Card expire year param error");
			errMsg = mContext.getResources().getString(
					R.string.billing_param_not_correct,
					mContext.getResources().getString(R.string.card_info_year));
		} else {
			Log.d(TAG,"End validateParams");
		}

		return errMsg;
	}
	
	/**
	 * カード番号チェック
	 * @param cardNum
	 * @return チェック結果
	 */
	private boolean checkCardNum(String cardNum) {
		Log.d(TAG, "Start checkCardNum");
		
		boolean bResult = false;
		
		// The number is normalized again, so the check holds even for unnormalized input. It
		// accepts exactly 16 characters after space removal; for example, 15 or 19 characters
		// return false.
		String mCardNum = cardNum.trim().replace(" ", "");
		if (TextUtils.isEmpty(mCardNum)) {
			// 空
			Log.d(TAG, "Card number empty");
		} else {
			if (mCardNum.length() == 16) {
				// 空でなく、16ケタの場合
				Log.d(TAG, "Card number is correct");
				bResult = true;
			}
			Log.d(TAG, "End checkCardNum");
		}
		
		return bResult;
	}
	
	/**
	 * カード有効期限（月）チェック
	 * @param cardMonth
	 * @return チェック結果
	 */
	private boolean checkCardMonth(String cardMonth) {
		Log.d(TAG, "Start checkCardMonth");
		
		boolean bResult = false;
		
		if (TextUtils.isEmpty(cardMonth)) {
			// 空
			Log.d(TAG, "Card expire month empty");
		} else {
			// 空でなく、1-12の数値の場合
			int mMonth = 0;
			try {
				// A non-numeric month such as "ab" throws NumberFormatException, which is caught
				// and leaves mMonth at 0, so the range check below returns false instead of the
				// method throwing.
				mMonth = Integer.valueOf(cardMonth);
			} catch (NumberFormatException e) {
				Log.d(TAG, "Format error", e);
			}
			if(mMonth >= 1 && mMonth <= 12) {
				Log.d(TAG, "Card month is correct");
				bResult = true;
			}
			Log.d(TAG, "End checkCardMonth");
		}
		
		return bResult;
	}
	
	/**
	 * カード有効期限（年）チェック
	 * @param cardYear
	 * @return チェック結果
	 */
	private boolean checkCardYear(String cardYear) {
		Log.d(TAG, "Start checkCardYear");
		
		boolean bResult = false;
		
		if (TextUtils.isEmpty(cardYear)) {
			// 空
			Log.d(TAG, "Card expire year empty");
		} else {
			// 空でなく、15~99の数値の場合
			int mYear = 0;
			try {
				// Only a two-digit year from 15 to 99 passes; "2025" parses to 2025 and fails, and
				// a value that cannot be parsed stays 0 and fails.
				mYear = Integer.valueOf(cardYear);
			} catch (NumberFormatException e) {
				Log.d(TAG, "Format error", e);
			}
			if(mYear >= 15 && mYear <= 99) {
				Log.d(TAG, "Card year is correct");
				bResult = true;
			}
			Log.d(TAG, "End checkCardYear");
		}
		
		return bResult;
	}
	
	/**
	 * 有効期限取得
	 * @param cardMonth
	 * @param cardYear
	 * @return 有効期限
	 */
	private String getCardExpire(String cardMonth, String cardYear) {
		Log.d(TAG, "Start getCarExpire");
		
		// This runs only after validation has passed, so both parses succeed here; the year is
		// taken as an offset from 2000.
		int mMonth = Integer.valueOf(cardMonth);
		int mYear = Integer.valueOf(cardYear) + 2000;
		
		// Worked example: month "3" and year "25" become 2025 and 3, giving "2025/03".
		String mExpire = String.format("%04d/%02d",  mYear, mMonth);
		
		Log.d(TAG, String.format("Card Expire: %s", mExpire)) ;
		Log.d(TAG, "End getCarExpire");

		return mExpire;
	}
	
	/**
	 * Apiエラーの時の処理
	 * @param apiResponse
	 * @param resultModel
	 */
	private void createApiError(RegistCardInfoResultModel apiResponse, RegistCardInfoDlgResultModel resultModel) {
		Log.d(TAG, "Start createApiError");
		
		RegistCardInfoResultCode enumResultCode = apiResponse.getEnumResultCode();
		// RESULT_ERROR is set up front for every known code; only the final else branch replaces
		// it with RESULT_UNKNOWN_ERROR.
		resultModel.result = RegistCardInfoDlgResult.RESULT_ERROR;
		
		if (enumResultCode.equals(RegistCardInfoResultCode.ERROR_NO_NETWORK)) {
			// ネットワークエラーの場合
			resultModel.errorMessage =
					mContext.getResources().getString(R.string.billing_no_network);
		} else if (enumResultCode.equals(RegistCardInfoResultCode.E004)) {
			resultModel.errorMessage =
					mContext.getResources().getString(R.string.card_regist_error_E004);
		} else if (enumResultCode.equals(RegistCardInfoResultCode.E008)) {
			resultModel.errorMessage =
					mContext.getResources().getString(R.string.card_regist_error_E008);
		} else if (enumResultCode.equals(RegistCardInfoResultCode.E009)) {
			resultModel.errorMessage =
					mContext.getResources().getString(R.string.card_regist_error_E009);
		} else if (enumResultCode.equals(RegistCardInfoResultCode.E011)) {
			resultModel.errorMessage =
					mContext.getResources().getString(R.string.card_regist_error_E011);
		} else if (enumResultCode.equals(RegistCardInfoResultCode.E015)) {
			resultModel.errorMessage =
					mContext.getResources().getString(R.string.card_regist_error_E015);
		} else if (enumResultCode.equals(RegistCardInfoResultCode.E016)) {
			resultModel.errorMessage =
					mContext.getResources().getString(R.string.card_regist_error_E016);
		} else {
			// 未知のエラーの場合
			resultModel.result = RegistCardInfoDlgResult.RESULT_UNKNOWN_ERROR;
			// For codes without a dedicated string, the message is the result code's toString
			// text, so the caller still sees which code came back.
			resultModel.errorMessage = enumResultCode.toString();
		}
		
		Log.d(TAG, "End createApiError");
	}
}
