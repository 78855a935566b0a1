/*
 * Lets the user redeem a point code and reports the outcome. The button handler reads the code
 * field and calls doAddPoint, which sends an analytics button event and starts a loader. The
 * loader runs addPoint, which checks the code, calls AddPointApiLogic with the stored master
 * serial, and maps the API result into an AddPointLogicResultModel. On completion, finishProcess
 * chooses one of six reactions: a success dialog, the no-network screen, or one of four error
 * dialogs. onDlgBtnClick acts only on the success dialog, moving on to the billing settings
 * screen.
 */
package com.aldatix.houdai.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.inject.Inject;
import com.aldatix.houdai.R;
import com.aldatix.houdai.activity.BillingSettingActivity;
import com.aldatix.houdai.activity.NoNetworkActivity;
import com.aldatix.houdai.async.HodaiAsyncResult;
import com.aldatix.houdai.async.HodaiAsyncTaskLoader;
import com.aldatix.houdai.util.GoogleAnalyticsUtil;
import com.aldatix.houdai.util.HodaiDlgUtil;
import com.aldatix.houdai.util.HodaiFragmentDlg;
import com.aldatix.snhodai.logic.lib.logic.AddPointApiLogic;

import java.text.NumberFormat;

/**
 * ポイントコード入力画面表示Fragmentクラス。
 *
 */
public class PointCodeFragment extends HodaiAsyncFragment implements HodaiFragmentDlg.DlgBtnClickListener {

	/** TAG */
	private static final String TAG = PointCodeFragment.class.getName();

	// ダイアログID
	/** コンプリートダイアログ */
	private static final String DLG_COMP_ADD_POINT = "dlgCompAddPoint";

	/** エラーダイアログ */
	private static final String DLG_ERROR_API = "dlgErrorApi";

	/** エラーダイアログ */
	private static final String DLG_ERROR_INVALID_CODE = "dlgErrorInvalidCode";

	/** エラーダイアログ */
	private static final String DLG_ERROR_USED_CODE = "dlgErrorUsedCode";

	/** エラーダイアログ */
	private static final String DLG_ERROR_EMPTY_CODE = "dlgErrorEmptyCode";

	// 非同期処理ID
	/** ポイント加算処理 */
	private static final int ASYNC_ID_ADD_POINT = 0;

	// @Injectアノテーション
	/** ポイント加算APIロジック */
	@Inject
	private AddPointApiLogic addPointApiLogic;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
	                                                      @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.fragment_point_code,
		                                 container,
		                                 false);
		// ボタンの設定
		Button buttonExecute = (Button) rootView.findViewById(R.id.button_point_code_dec);
		if (buttonExecute != null) {
			buttonExecute.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ポイントコードを取得
					String pointCode = "";
					// The field is read at click time, so the code sent is whatever is typed when
					// the button is pressed; if the field is missing, the empty string is sent and
					// addPoint rejects it.
					EditText editTextPointCode = (EditText) getView()
					                           .findViewById(R.id.editText_point_code);
					if (editTextPointCode != null) {
						pointCode = editTextPointCode.getText().toString();
					}

					// ポイント加算処理を実行
					doAddPoint(pointCode);
				}
			});
		}

		// コンテンツフラグメントを返す。
		return rootView;
	}

	/**
	 * ポイント加算処理。
	 *
	 * @param pointCode ポイントコード
	 */
	private void doAddPoint(final String pointCode) {
		Log.d(TAG, "Start doAddPoint");

		//GoogleAnalytics : 「ポイントコード」画面の「dec」のボタンイベント送信
		GoogleAnalyticsUtil gaUtil = new GoogleAnalyticsUtil(getActivity());
		// The analytics event is sent before any check of the code, so it is recorded even when
		// the field is empty.
		gaUtil.sendButtonEvent(getString(R.string.title_activity_point_code),
		                       getString(R.string.button_billing_dec));

		// addPoint runs inside this loader's hodaiLoadInBackground, and its model returns through
		// onComplete to finishProcess.
		doAsyncProcess(ASYNC_ID_ADD_POINT, new HodaiAsyncLoaderCallbacksEx<AddPointLogicResultModel>() {

			@Override
			public HodaiAsyncTaskLoader<AddPointLogicResultModel> getAsyncTaskLoader() {
				return new HodaiAsyncTaskLoader<AddPointLogicResultModel>(
					getActivity().getApplicationContext()) {
					@Override
					public HodaiAsyncResult<AddPointLogicResultModel> hodaiLoadInBackground() {
						Log.d(TAG, "Start loadInBackground");

						// 実行結果
						HodaiAsyncResult<AddPointLogicResultModel> result =
							new HodaiAsyncResult<AddPointLogicResultModel>();

						// ポイント加算実行
						AddPointLogicResultModel resultModel =
							addPoint(pointCode);

						// The model is returned as is; every failure the API reports is encoded in
						// its resultCode rather than thrown.
						result.setResult(resultModel);
						return result;
					}
				};
			}

			@Override
			public void onComplete(AddPointLogicResultModel data) {
				Log.d(TAG, "Start onComplete");
				finishProcess(data);
			}

			@Override
			public void onError(Exception exception) {
				// This only logs, so an exception thrown while loading leaves the screen with no
				// dialog.
				Log.e(TAG, "Error onError", exception);
			}

			@Override
			public void onReset(HodaiAsyncTaskLoader<AddPointLogicResultModel> loader) {
				Log.d(TAG, "Start onReset");
			}
		});

		Log.d(TAG, "End doAddPoint");
	}

	/**
	 * ポイント加算を実行。
	 *
	 * @param pointCode ポイントコード
	 * @return 実行結果
	 */
	private AddPointLogicResultModel addPoint(final String pointCode) {
		Log.d(TAG, "Start addPoint");
		// Every branch below sets resultCode explicitly, so the model's default RESULT_API_ERROR
		// is never returned unchanged.
		AddPointLogicResultModel resultModel = new AddPointLogicResultModel();
		// TextUtils.isEmpty treats null and "" alike. An empty code returns RESULT_CODE_EMPTY
		// without reading preferences or calling the API, while a code of only spaces passes this
		// check.
		if (TextUtils.isEmpty(pointCode)) {
			Log.d(TAG, "Point code is empty");

			resultModel.resultCode = AddPointLogicResultCode.RESULT_CODE_EMPTY;
		} else {
			// シリアル番号を取得
			SharedPreferences pref =
				getActivity().getSharedPreferences("SHODAI", Activity.MODE_PRIVATE);
			// The serial comes from the private "SHODAI" preferences; when "masterserial" is not
			// stored, the empty string is passed to doAddPointApi.
			String masterSerial = pref.getString("masterserial", "");
			// ポイント加算APIを実行
			AddPointApiLogic.AddPointResultModel apiResultModel =
				addPointApiLogic.doAddPointApi(masterSerial, pointCode);

			// API実行結果のチェック
			if (!apiResultModel.getEnumResultCode()
			                   .equals(AddPointApiLogic.AddPointResultCode.OK)) {
				// API失敗

				// エラー分岐
				if (apiResultModel.getEnumResultCode()
				                  .equals(AddPointApiLogic.AddPointResultCode.ERR_NO_NETWORK)) {
					// ネットワークエラー
					resultModel.resultCode = AddPointLogicResultCode.RESULT_NO_NETWORK;
				} else if (apiResultModel.getEnumResultCode()
				                         .equals(
					                            AddPointApiLogic.AddPointResultCode.INFO_ALREADY_USED)) {
					// ポイントコード使用済み
					resultModel.resultCode = AddPointLogicResultCode.RESULT_ALREADY_USED;
				} else if (apiResultModel.getEnumResultCode()
				                         .equals(
					                            AddPointApiLogic.AddPointResultCode.INFO_INVALID_SERIAL)) {
					// 無効ポイントコード
					resultModel.resultCode = AddPointLogicResultCode.RESULT_INVALID_SERIAL;
				} else {
					// 復旧の可能性がないエラー
					resultModel.resultCode =
						AddPointLogicResultCode.RESULT_API_ERROR;
					// Only this catch-all branch fills errorCode. It uses the enum constant's
					// toString, which for an enum without an override is the constant's name, and
					// finishProcess inserts it into the API error message.
					resultModel.errorCode = apiResultModel.getEnumResultCode().toString();
				}
			} else {
				// API成功

				// API実行結果を設定
				resultModel.resultCode = AddPointLogicResultCode.RESULT_OK;
				// On success, the granted amount from getAdded is stored and errorCode stays null.
				resultModel.addPoint = apiResultModel.getAdded();
			}

			Log.d(TAG, "End addPoint");
		}
		return resultModel;
	}

	/**
	 * ポイント加算後処理。
	 *
	 * @param resultModel ポイント加算結果
	 */
	private void finishProcess(final AddPointLogicResultModel resultModel) {
		Log.d(TAG, "Start finishProcess");
		// Each of the six result codes is checked in turn, and each leads to exactly one visible
		// reaction: a dialog or the no-network screen.
		if (resultModel.resultCode
		          .equals(AddPointLogicResultCode.RESULT_OK)) {
			// ポイント加算完了
			NumberFormat numberFormat = NumberFormat.getInstance();
			// NumberFormat.getInstance follows the default locale, so an addPoint of 12345 appears
			// as "12,345" in an English or Japanese locale before it is inserted into the
			// completion message.
			String addedPoint = numberFormat.format(resultModel.addPoint);
			// Only this branch shows an OK dialog, and it is tagged DLG_COMP_ADD_POINT, the one id
			// that onDlgBtnClick acts on.
			HodaiDlgUtil.showSimpleOkDlg(PointCodeFragment.this,
			                             getString(R.string.dialog_title_comp_add_point),
			                             getString(R.string.dialog_message_comp_add_point, addedPoint),
			                             DLG_COMP_ADD_POINT);
		}
		else if (resultModel.resultCode
		          .equals(AddPointLogicResultCode.RESULT_NO_NETWORK)) {
			// ネットワークエラー
			Intent intent =
				new Intent(getActivity(), NoNetworkActivity.class);
			// FLAG_ACTIVITY_SINGLE_TOP prevents a second NoNetworkActivity from being stacked when
			// one is already at the top.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		} else if (resultModel.resultCode
				      .equals(AddPointLogicResultCode.RESULT_CODE_EMPTY)) {
			// ポイントコード未入力
			HodaiDlgUtil.showSimpleCancelDlg(PointCodeFragment.this,
					                         getString(R.string.dialog_title_error_add_point),
					                         getString(R.string.dialog_message_empty_code),
					                         DLG_ERROR_EMPTY_CODE);
		}
		else if (resultModel.resultCode
		          .equals(AddPointLogicResultCode.RESULT_ALREADY_USED)) {
			// ポイント使用済みエラー
			HodaiDlgUtil.showSimpleCancelDlg(PointCodeFragment.this,
			                             getString(R.string.dialog_title_error_add_point),
			                             getString(R.string.dialog_message_used_code),
			                             DLG_ERROR_USED_CODE);
		}
		else if (resultModel.resultCode
		          .equals(AddPointLogicResultCode.RESULT_INVALID_SERIAL)) {
			// ポイントコードエラー
			HodaiDlgUtil.showSimpleCancelDlg(PointCodeFragment.this,
			                             getString(R.string.dialog_title_error_add_point),
			                             getString(R.string.dialog_message_invalid_code),
			                             DLG_ERROR_INVALID_CODE);

		}
		else if (resultModel.resultCode
		          .equals(AddPointLogicResultCode.RESULT_API_ERROR)) {
			// 復旧の可能性がないAPIエラー
			HodaiDlgUtil.showSimpleCancelDlg(PointCodeFragment.this,
			                             getString(R.string.dialog_title_error_add_point),
			                             getString(R.string.dialog_message_add_point_api_error,
			                             	       resultModel.errorCode),
			                             DLG_ERROR_API);
		}
		Log.d(TAG, "End finishProcess");
	}

	/**
	 * ロジック処理結果コード。
	 *
	 */
	private enum AddPointLogicResultCode {
		/** 成功 */
		RESULT_OK,
		/** ネットワークエラー */
		RESULT_NO_NETWORK,
		/** ポイントコード空エラー */
		RESULT_CODE_EMPTY,
		/** ポイントコード使用済みエラー */
		RESULT_ALREADY_USED,
		/** ポイントコードが無効 */
		RESULT_INVALID_SERIAL,
		/** 復旧の可能性がないAPIエラー */
		RESULT_API_ERROR
	}

	/**
	 * ロジック処理結果モデル。
	 *
	 */
	private class AddPointLogicResultModel {
		/** 実行結果コード */
		public AddPointLogicResultCode resultCode = AddPointLogicResultCode.RESULT_API_ERROR;
		/** エラーコード（復旧の可能性がないAPIエラー時にのみ設定） */
		public String errorCode = null;
		/** 追加ポイント */
		public long addPoint = 0;
	}

	@Override
	public void onDlgBtnClick(String id, Dialog dialog, int which) {
		Log.d(TAG, "Start onDlgBtnClick");
		// Error dialog ids fall through with no action, so closing them leaves the user on this
		// screen. The button index in which is not checked, so any button of the completion dialog
		// opens billing settings.
		if (id.equals(DLG_COMP_ADD_POINT)) {
			// ポイント加算完了ダイアログ
			Log.d(TAG, "Complete dialog");

			// 課金設定画面を開く。
			Intent intent =
				new Intent(getActivity(), BillingSettingActivity.class);
			// フラグを設定
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// With FLAG_ACTIVITY_CLEAR_TOP, an existing BillingSettingActivity in the task is
			// reused, and the activities above it, including the one hosting this screen, are
			// finished.
			startActivity(intent);
		}

		Log.d(TAG, "End onDlgBtnClick");
	}
}
