/*
 * Runs the shared steps before an app download and the cleanup after its install. downloadSequence
 * runs the pre-download check in a background loader. Its result either opens the licensing dialog
 * or is routed by result code to an error dialog or the license registration screen. Dialog
 * buttons come back through onDlgBtnClick: the licensing dialog's positive button calls the
 * subclass's startDownload, and the old-version dialog's positive button reopens the licensing
 * dialog. mApkUrl and mLicensing are set only when the loader completes, so those later steps
 * depend on a finished sequence.
 */
package com.aldatix.houdai.fragment;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.inject.Inject;
import com.aldatix.houdai.R;
import com.aldatix.houdai.activity.LicenseRegistActivity;
import com.aldatix.houdai.async.HodaiAsyncResult;
import com.aldatix.houdai.async.HodaiAsyncTaskLoader;
import com.aldatix.houdai.fragment.HodaiAsyncFragment.HodaiAsyncLoaderCallbacksEx;
import com.aldatix.houdai.logic.AppDownloadSequenceLogic;
import com.aldatix.houdai.logic.AppDownloadSequenceLogic.BeforeDownloadResultCode;
import com.aldatix.houdai.logic.AppDownloadSequenceLogic.BeforeDwonloadResultModel;
import com.aldatix.houdai.logic.RequestInstallLogic.RequestInstallResultCode;
import com.aldatix.houdai.util.AppDownloadUtil;
import com.aldatix.houdai.util.DownloadInfoDBUtil;
import com.aldatix.houdai.util.HodaiDlgUtil;
import com.aldatix.houdai.util.HodaiFragmentDlg.DlgBtnClickListener;

/**
 * アプリダウンロード、インストール周りの共通処理を行う親フラグメントクラス。
 */
abstract public class ProductDownloadFragment extends HodaiWebViewFragment
		implements DlgBtnClickListener {
	// タグ名
	private static final String TAG = ProductDownloadFragment.class.getName();

	// ダイアログ用のタグ
	private static final String DLG_OLD_APK_ERR = "old_apk_err";
	/**
	 * Public, unlike the other tags, and never shown by this class itself; onDlgBtnClick finishes
	 * the activity for any button pressed on a dialog with this tag.
	 */
	public static final String DLG_GET_DETAIL_ERR = "get_detail_dlg";
	private static final String DLG_SYSTEM_DATE_ERR = "system_date_err";
	private static final String DLG_ACTIVATION_ERR = "activation_err";
	private static final String DLG_INSTALL_ERR = "install_err";
	private static final String DLG_LICENSE = "license_dlg";

	// ダウンロードシーケンス用の非同期処理タスクID
	private static final int ASYNC_ID_DOWNLOAD_SEQUENCE = 99;

	// ダウンロード対象のアプリのURL
	protected String mApkUrl;

	// ライセンシング文章
	private String mLicensing;

	// アプリダウンロード用のユーティリティ
	protected AppDownloadUtil mAppDownloadUtil;

	// ダウンロードシーケンスのLogic
	@Inject
	private AppDownloadSequenceLogic appDownloadSequenceLogic;

	/**
	 * mAppDownloadUtil is created here, once getActivity() is available, so subclasses can use it
	 * from view creation onward; the returned view comes from the second super call.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mAppDownloadUtil = new AppDownloadUtil(getActivity());
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	// ****************************
	// ***以下、ボタン押下が原因の処理***
	// ****************************
	/**
	 * ライセンシングダイアログでOKが押された後に動くダウンロード処理。
	 */
	abstract protected void startDownload();

	/**
	 * ダウンロードシーケンス処理。
	 *
	 * @param serialHead
	 * @param apkVersionCode
	 */
	protected void downloadSequence(final String serialHead,
			final int apkVersionCode) {
		Log.d(TAG, "Start downloadSequence");

		// The loader runs AppDownloadSequenceLogic.beforeDownload off the UI thread, and the
		// callbacks react to its result; ASYNC_ID_DOWNLOAD_SEQUENCE identifies this task to
		// doAsyncProcess.
		doAsyncProcess(ASYNC_ID_DOWNLOAD_SEQUENCE,
				new HodaiAsyncLoaderCallbacksEx<BeforeDwonloadResultModel>() {

					@Override
					public HodaiAsyncTaskLoader<BeforeDwonloadResultModel> getAsyncTaskLoader() {
						// The loader is given the application context rather than the activity
						// itself.
						return new HodaiAsyncTaskLoader<BeforeDwonloadResultModel>(
								getActivity().getApplicationContext()) {

							@Override
							public HodaiAsyncResult<BeforeDwonloadResultModel> hodaiLoadInBackground() {
								Log.d(TAG, "Start loadInBackground");

								HodaiAsyncResult<BeforeDwonloadResultModel> result = new HodaiAsyncResult<BeforeDwonloadResultModel>();
								// The returned model carries the result code, the APK URL, the
								// licensing text and an error code, all of which onComplete and
								// downloadErrorSequence read.
								result.setResult(appDownloadSequenceLogic
										.beforeDownload(serialHead,
												apkVersionCode));

								return result;
							}
						};

					}

					@Override
					public void onComplete(
							BeforeDwonloadResultModel beforeDwonloadResultModel) {
						Log.d(TAG, "Start onComplete");
						// URL and licensing text are stored before the result code is checked, so
						// on OLD_VERSION_ERROR mLicensing already holds the text that the
						// old-version dialog's continue button shows later.
						mApkUrl = beforeDwonloadResultModel.getUrl();
						mLicensing = beforeDwonloadResultModel.getLicensing();

						// A null result code would throw a NullPointerException here, because
						// equals is called on it.
						if (beforeDwonloadResultModel.getResultCode().equals(
								BeforeDownloadResultCode.OK)) {
							// ダウンロード準備成功済みはライセンシングダイアログを表示
							mLicensing = beforeDwonloadResultModel
									.getLicensing();
							showLicensingDlg(mLicensing);
						} else {
							// それ以外はエラー処理
							downloadErrorSequence(beforeDwonloadResultModel,
									serialHead);
						}
					}

					@Override
					public void onError(Exception e) {
						// Loader failures are only logged: no dialog appears and mApkUrl and
						// mLicensing keep their previous values.
						Log.e(TAG, "Error onError", e);

					}

					@Override
					public void onReset(
							HodaiAsyncTaskLoader<BeforeDwonloadResultModel> loader) {
						Log.d(TAG, "Start onReset");
					}
				});

		Log.d(TAG, "End downloadSequence");
	}

	/**
	 * ダウンロード時のエラーシーケンス。
	 *
	 * @param beforeDwonloadResultModel
	 * @param serialHead
	 */
	private void downloadErrorSequence(
			final BeforeDwonloadResultModel beforeDwonloadResultModel,
			final String serialHead) {
		Log.d(TAG, "Start dwonloadErrorSequence");

		// The branches are tested in order, and a result code that matches none of them shows
		// nothing to the user.
		BeforeDownloadResultCode resultCode = beforeDwonloadResultModel
				.getResultCode();

		// ライセンス登録していない場合はライセンス登録画面を出す
		if (resultCode
				.equals(BeforeDownloadResultCode.NO_LICENSE_REGIST_ERROR)) {
			Log.d(TAG, "Move LicenseRegistActivity");
			startLicenseRegistActivity(serialHead);
		}
		// システム時刻が間違っているエラー
		else if (resultCode
				.equals(BeforeDownloadResultCode.SYSTEM_DATE_ERROR)) {
			Log.d(TAG, "System date error");

			// AlartDialogを出す
			String title = getActivity().getString(
					R.string.system_date_err_title);
			String message = getActivity().getString(
					R.string.system_date_err_message);

			// onDlgBtnClick has no branch for this tag, so pressing its button starts no further
			// step.
			HodaiDlgUtil.showSimpleCancelDlg(this, title, message,
					DLG_SYSTEM_DATE_ERR);

		}
		// ライセンス認証が失敗している場合
		else if (resultCode.equals(BeforeDownloadResultCode.ACTIVATION_ERROR)) {
			Log.d(TAG, "Activation error");

			// AlartDialogを出す
			String title = getActivity().getString(
					R.string.activation_err_title);
			// The model's error code is formatted into the message string.
			String message = getActivity().getString(
					R.string.activation_err_unknown,
					beforeDwonloadResultModel.getErrorCode());

			HodaiDlgUtil.showSimpleCancelDlg(this, title, message,
					DLG_ACTIVATION_ERR);

		}
		// インストール権限がないなどの理由でインストールが失敗していた場合
		else if (resultCode.equals(BeforeDownloadResultCode.INSTALL_ERROR)) {
			Log.d(TAG, "Install error");

			// The code is compared with the names of RequestInstallResultCode constants; a null
			// errCode would throw at the first equals call.
			String errCode = beforeDwonloadResultModel.getErrorCode();
			String title = getActivity().getString(
					R.string.install_improper_title);
			String message = "";
			if (errCode.equals(RequestInstallResultCode.WARN_NO_PERMISSION
					.toString())) {
				Log.d(TAG, "Install license error");
				message = getActivity().getString(
						R.string.install_improper_no_permission);
			} else if (errCode
					.equals(RequestInstallResultCode.WARN_BLOCK_MODEL
							.toString())) {
				Log.d(TAG, "Install model error");
				message = getActivity().getString(
						R.string.install_improper_model);
			} else if (errCode
					.equals(RequestInstallResultCode.WARN_BLOCK_ANDROID_VERSION
							.toString())) {
				Log.d(TAG, "Install android error");
				message = getActivity().getString(
						R.string.install_improper_android_version);
			} else {
				Log.d(TAG, "Install unknown error");
				// Codes not in the three known cases are shown verbatim inside the unknown-error
				// message.
				message = getActivity().getString(
						R.string.install_improper_unknown, errCode);
			}

			HodaiDlgUtil.showSimpleCancelDlg(this, title, message, DLG_INSTALL_ERR);

		}
		// 旧バージョンエラーの場合
		else if (resultCode.equals(BeforeDownloadResultCode.OLD_VERSION_ERROR)) {
			Log.d(TAG, "Old version error");

			// AlartDialogを出す
			String title = getActivity().getString(R.string.old_version_title);
			String message = getActivity()
					.getString(R.string.old_version_message);
			String cancel = getActivity().getString(
					R.string.old_version_cancel);
			String yes = getActivity().getString(R.string.old_version_yes);
			// cancel is passed in the negative position and yes in the positive one, the same
			// order showLicensingDlg uses; only the positive button is handled, in onDlgBtnClick.
			HodaiDlgUtil.showDlg(this, title, message, cancel, yes, null,
					DLG_OLD_APK_ERR);
		}
		Log.d(TAG, "End dwonloadErrorSequence");
	}

	/**
	 * ライセンス認証画面へ遷移する。
	 *
	 * @param serialHead
	 */
	private void startLicenseRegistActivity(String serialHead) {
		Log.d(TAG, "start LicenseRegistActivity");
		Intent intent = new Intent(getActivity(), LicenseRegistActivity.class);
		// The extras pass the product's serial head and a true flag under "productDetailActivity"
		// to the registration screen.
		intent.putExtra("serialHead", serialHead);
		intent.putExtra("productDetailActivity", true);

		getActivity().startActivity(intent);
	}

	/**
	 * ライセンシング画面+ 注意文章を結合してダイアログのメッセージを作成する。
	 *
	 * @param originalMessage
	 */
	protected String createLicensingDlgMessage(String originalMessage) {
		Log.d(TAG, "Start createLicensingDlgMessage");

		String licensingWarning = getResources().getString(
				R.string.licensing_dlg_common);

		// The common warning comes first with a blank line before the product text, e.g. "W" and
		// "L" give "W\n\nL"; a null originalMessage is rendered as "null".
		String licensingDlgMessage = String.format("%s\n\n%s", licensingWarning,
				originalMessage);
		Log.d(TAG, "End createLicensingDlgMessage");

		return licensingDlgMessage;
	}

	/**
	 * ライセンシング画面を表示する。
	 */
	private void showLicensingDlg(String message) {
		Log.d(TAG, "Start showLicensingDlg");

		// DlgのTitle, Messageを指定＆表示
		String title = getActivity().getString(R.string.licensing_title);
		String positive = getActivity().getString(
				R.string.licensing_button_positive);
		String negative = getActivity().getString(
				R.string.licensing_button_negative);

		String licensingDlgMessage = createLicensingDlgMessage(message);
		// The negative label goes before the positive one; onDlgBtnClick starts the download only
		// when the positive button is pressed with tag DLG_LICENSE.
		HodaiDlgUtil.showDlg(this, title, licensingDlgMessage, negative,
				positive, null, DLG_LICENSE);

		Log.d(TAG, "End showLicensingDlg");
	}

	/**
	 * ダイアログのボタン押下時のイベント。
	 *
	 * @param which
	 */
	@Override
	public void onDlgBtnClick(String tag, Dialog dialog, int which) {
		Log.d(TAG, "Start onDlgBtnClick");
		Log.d(TAG, String.format("tag: %s which: %d", tag, which));

		// OKボタンが押下された場合
		if (tag.equals(DLG_LICENSE) && which == Dialog.BUTTON_POSITIVE) {
			startDownload();
		}
		// 旧バージョンエラーダイアログで続行が押下された場合
		if (tag.equals(DLG_OLD_APK_ERR) && which == Dialog.BUTTON_POSITIVE) {
			showLicensingDlg(mLicensing);
		}
		// Any button, positive or not, closes the screen for this tag.
		if (tag.equals(DLG_GET_DETAIL_ERR)) {
			// 画面を閉じる
			getActivity().finish();
		}

	}

	/**
	 * ダウンロード前に通知IDを取得する。
	 *
	 * @param serialHead
	 * @return
	 */
	protected int notificationBeforeDownload(String serialHead) {
		Log.d(TAG, "Start notificationBeforeDownload");

		// シリアルからDB検索して通知IDを取得する
		DownloadInfoDBUtil downloadInfoDBUtil = new DownloadInfoDBUtil(
				getActivity());
		// Each call opens a new DownloadInfoDBUtil on the activity and looks up the id stored for
		// this serial head.
		int uniqueNotificationId = downloadInfoDBUtil
				.getUniqueNotificationId(serialHead);

		Log.d(TAG, "End notificationBeforeDownload");
		return uniqueNotificationId;
	}

	/**
	 * インストール後に通知を削除する。
	 *
	 * @param serialHead
	 */
	protected void notificationAfterInstall(String serialHead) {
		Log.d(TAG, "Start notificationAfterInstall");
		// 通知IDを捜索する
		DownloadInfoDBUtil downloadInfoDBUtil = new DownloadInfoDBUtil(
				getActivity());
		// The id must be read before deleteDownloadInfo removes the record for this serial head.
		int notificationId = downloadInfoDBUtil.getNotificationId(serialHead);

		// 通知ボックスから削除する。
		NotificationManager notifyManager = (NotificationManager) getActivity()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is cancelled first, then the database record is removed, so both the
		// status bar entry and the stored record for the serial head are gone after install.
		notifyManager.cancel(notificationId);

		// DBからも削除する。
		downloadInfoDBUtil.deleteDownloadInfo(serialHead);

		Log.d(TAG, "End notificationAfterInstall");
	}

}
