/*
 * Downloads one APK per queued intent on the IntentService worker thread, broadcasting progress
 * and errors keyed by serialHead and mirroring progress in a notification. onStartCommand records
 * every non-null request in mPendingIntents before queueing it, so onDestroy can report each
 * request still outstanding when the service is stopped. The worker and onDestroy share
 * mPendingIntents, mCurrentTempFile and mCancelled and touch them under the mPendingIntents lock;
 * mCancelled is also volatile, so the read loop notices a stop without taking that lock. A request
 * leaves the list when it succeeds, when it fails, or when onDestroy clears the list.
 */
package com.aldatix.houdai.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.aldatix.houdai.util.AppDownloadUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * APKのダウンロードサービス.
 * ダウンロード中は「<fileName>.download」に書き込み、完了時に fileName へ名前を変えてから
 * 完了(progress 100)を通知する。stopServiceで止められた場合は途中のファイルを消してエラーを通知する。
 *
 */
public class AppDownloadIntentService extends IntentService {

	/** DebugTag */
	private static final String TAG = AppDownloadIntentService.class.getName();

	/** 進捗通知のAction */
	private static final String DOWNLOAD_PROGRESS_ACTION = "DOWNLOAD_PROGRESS_ACTION";
	/** エラー通知のAction */
	private static final String DOWNLOAD_ERROR_ACTION = "DOWNLOAD_ERROR_ACTION";
	/** 進捗・エラー通知を受けるReceiverが送信元に求める権限(このアプリだけが持つ) */
	public static final String DOWNLOAD_PERMISSION = "com.aldatix.houdai.permission.DOWNLOAD";

	/** ダウンロード中ファイルの接尾辞 */
	private static final String TEMP_SUFFIX = ".download";
	/**
	 * Used as both the connect and the read timeout in milliseconds, so a stalled read fails after
	 * 30 seconds.
	 */
	private static final int TIMEOUT = 30000;
	private static final int BUFFER_SIZE = 8192;

	/** 受け付けたまま完了していない要求 */
	private final List<Intent> mPendingIntents = new ArrayList<Intent>();
	/** 処理中の要求とそのダウンロード中ファイル */
	private Intent mCurrentIntent = null;
	private File mCurrentTempFile = null;
	/** サービス停止済み */
	private volatile boolean mCancelled = false;

	/**
	 * Constructor.
	 */
	public AppDownloadIntentService() {
		super(AppDownloadIntentService.class.getSimpleName());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			synchronized (mPendingIntents) {
				mPendingIntents.add(intent);
			}
		}
		// The superclass queues the intent for onHandleIntent, so the request is already listed by
		// the time the worker picks it up.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d(TAG, "Start onHandleIntent");
		if (intent == null) {
			return;
		}
		final String url = intent.getStringExtra("url");
		final String name = intent.getStringExtra("name");
		final String serialHead = intent.getStringExtra("serialHead");
		final String fileName = intent.getStringExtra("fileName");
		// Requests that carry no id all share notification 0.
		final int notificationId = intent.getIntExtra("id", 0);

		final File saveDir = AppDownloadUtil.mkFileDirectory(this, serialHead);
		// A missing directory, URL or file name fails the request at once: it is removed from the
		// pending list and an error is broadcast.
		if (saveDir == null || TextUtils.isEmpty(url) || TextUtils.isEmpty(fileName)) {
			Log.e(TAG, "Invalid download request");
			finishWithError(intent, serialHead, notificationId);
			return;
		}
		final File tempFile = new File(saveDir, fileName + TEMP_SUFFIX);
		final File apkFile = new File(saveDir, fileName);

		// Checked under the lock so a request that onDestroy has already reported as failed does
		// not begin downloading.
		synchronized (mPendingIntents) {
			if (mCancelled) {
				return;
			}
			mCurrentIntent = intent;
			mCurrentTempFile = tempFile;
		}

		// ディレクトリには1つのAPKだけを置く
		String[] oldFiles = saveDir.list();
		// list returns null when saveDir cannot be read, and then nothing is deleted.
		if (oldFiles != null) {
			for (String oldFile : oldFiles) {
				new File(saveDir, oldFile).delete();
			}
		}

		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		long totalByte = 0;
		long currentByte = 0;
		boolean success = false;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// Any status other than 200 becomes an IOException, which the catch below logs before
			// the request fails.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException(String.format("HTTP status %d", conn.getResponseCode()));
			}
			// getContentLength returns -1 when no length is sent, which turns off the percentage
			// updates below and the length check on success.
			totalByte = conn.getContentLength();
			in = conn.getInputStream();
			out = new FileOutputStream(tempFile);

			byte[] buffer = new byte[BUFFER_SIZE];
			int lastProgress = -1;
			int length;
			// mCancelled is checked before each read, so a stop ends the loop after at most one
			// more buffer of up to 8192 bytes.
			while (!mCancelled && (length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
				currentByte += length;
				// 完了の通知はファイル名の変更後に行う
				if (totalByte > 0 && currentByte < totalByte) {
					// For example, 4,500,000 of 9,000,000 bytes gives 50; the long arithmetic
					// keeps currentByte * 100 from overflowing.
					int progress = (int) (currentByte * 100 / totalByte);
					// Broadcasts and notifications go out only when the whole percent changes, so
					// there are at most 100 of them per download.
					if (progress != lastProgress) {
						lastProgress = progress;
						synchronized (mPendingIntents) {
							if (!mCancelled) {
								sendProgress(serialHead, progress, totalByte, currentByte);
								notifyProgress(notificationId, serialHead, name, progress, false);
							}
						}
					}
				}
			}
			// Success needs no stop and, when a length was sent, exactly that many bytes; without
			// a length, any stream that ends cleanly counts.
			success = !mCancelled && (totalByte <= 0 || currentByte == totalByte);
		} catch (IOException e) {
			Log.e(TAG, "Download failed", e);
		} finally {
			// The output is closed first so the file is complete before it is renamed.
			closeQuietly(out);
			closeQuietly(in);
			if (conn != null) {
				conn.disconnect();
			}
		}

		synchronized (mPendingIntents) {
			mCurrentIntent = null;
			mCurrentTempFile = null;
			if (mCancelled) {
				// onDestroyでエラー通知済み
				tempFile.delete();
				return;
			}
			// The rename and the removal from the list happen under the lock, so onDestroy cannot
			// report a just-finished request as failed.
			if (success && tempFile.renameTo(apkFile)) {
				mPendingIntents.remove(intent);
				notifyProgress(notificationId, serialHead, name, 100, true);
				// Both byte counts are the bytes read, so a download that sent no length still
				// reports equal totals at 100.
				sendProgress(serialHead, 100, currentByte, currentByte);
				Log.d(TAG, "End onHandleIntent");
				return;
			}
		}
		// Reached after any failure or failed rename; the temp file is dropped before the error is
		// reported.
		tempFile.delete();
		finishWithError(intent, serialHead, notificationId);
		Log.d(TAG, "End onHandleIntent");
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "Start onDestroy");
		// stopServiceで止められた場合、処理中・処理待ちの要求をすべてエラーとする
		synchronized (mPendingIntents) {
			// Setting the flag under the lock means the worker sees it at its next check and skips
			// its own reporting.
			mCancelled = true;
			if (mCurrentTempFile != null) {
				mCurrentTempFile.delete();
			}
			for (Intent intent : mPendingIntents) {
				Log.d(TAG, String.format("Download cancelled: %s", intent.getStringExtra("serialHead")));
				cancelNotification(intent.getStringExtra("serialHead"), intent.getIntExtra("id", 0));
				sendError(intent.getStringExtra("serialHead"));
			}
			mPendingIntents.clear();
		}
		super.onDestroy();
	}

	/**
	 * 要求をエラーで終了する.
	 */
	private void finishWithError(Intent intent, String serialHead, int notificationId) {
		synchronized (mPendingIntents) {
			mPendingIntents.remove(intent);
		}
		// Skips requests without serialHead, which matches notifyProgress never posting a
		// notification for them.
		cancelNotification(serialHead, notificationId);
		sendError(serialHead);
	}

	private void sendProgress(String serialHead, int progress, long totalByte, long currentByte) {
		// Receivers tell downloads apart by the serialHead extra; progress is a whole percent from
		// 0 to 100.
		Intent intent = new Intent(DOWNLOAD_PROGRESS_ACTION);
		intent.putExtra("serialHead", serialHead);
		intent.putExtra("progress", progress);
		intent.putExtra("totalByte", totalByte);
		intent.putExtra("currentByte", currentByte);
		sendBroadcast(intent);
	}

	private void sendError(String serialHead) {
		Intent intent = new Intent(DOWNLOAD_ERROR_ACTION);
		intent.putExtra("serialHead", serialHead);
		sendBroadcast(intent);
	}

	/**
	 * 商品アプリのダウンロード状況を通知バーに表示する. 通知は画面側がインストール後に消す。
	 * アプリ自身のアップデートは画面に進捗を表示するため通知しない。
	 */
	private void notifyProgress(int notificationId, String serialHead, String name, int progress,
			boolean complete) {
		if (TextUtils.isEmpty(serialHead)) {
			return;
		}
		Notification.Builder builder = new Notification.Builder(this)
				.setContentTitle(name)
				.setOnlyAlertOnce(true);
		// The finished notification is not ongoing and has no progress bar, so the user can
		// dismiss it.
		if (complete) {
			builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
		} else {
			builder.setSmallIcon(android.R.drawable.stat_sys_download)
					.setOngoing(true)
					.setProgress(100, progress, false);
		}
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Reusing notificationId replaces the earlier progress notification instead of adding
		// another.
		manager.notify(notificationId, builder.build());
	}

	private void cancelNotification(String serialHead, int notificationId) {
		if (TextUtils.isEmpty(serialHead)) {
			return;
		}
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(notificationId);
	}

	/**
	 * A failed close is only logged, so cleanup in finally never replaces the download's own
	 * result.
	 */
	private static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				Log.d(TAG, "Close failed", e);
			}
		}
	}
}
