/*
 * Runs each install request on the IntentService worker thread. It finds the APK named by the
 * "fileName" extra in the directory AppDownloadUtil gives for the "serialHead" extra, then hands
 * the APK to the system package installer through an ACTION_VIEW activity. A null intent, a
 * missing name, a null directory or an absent file is logged, and nothing is started.
 */
package com.aldatix.houdai.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.aldatix.houdai.util.AppDownloadUtil;

import java.io.File;

/**
 * ダウンロード済みAPKのインストールサービス.
 * APKをシステムのインストーラーに渡す。
 *
 */
public class AppInstallIntentService extends IntentService {

	/** DebugTag */
	private static final String TAG = AppInstallIntentService.class.getName();

	/**
	 * Constructor.
	 */
	public AppInstallIntentService() {
		super(AppInstallIntentService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d(TAG, "Start onHandleIntent");
		if (intent == null) {
			return;
		}
		// serialHeadがnullの場合はアプリ自身のアップデート
		final String serialHead = intent.getStringExtra("serialHead");
		final String fileName = intent.getStringExtra("fileName");
		if (fileName == null) {
			Log.w(TAG, "apk file not found");
			return;
		}
		final File saveDir = AppDownloadUtil.mkFileDirectory(this, serialHead);
		final File apkFile = new File(saveDir, fileName);
		if (saveDir == null || !apkFile.exists()) {
			Log.w(TAG, String.format("apk file not found: %s", apkFile.getPath()));
			return;
		}

		// targetSdkVersionが23のため、file: のUriをそのまま渡せる
		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		installIntent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// Needed because the activity is started from a Service context rather than from an
		// Activity.
		installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(installIntent);
		Log.d(TAG, "End onHandleIntent");
	}
}
