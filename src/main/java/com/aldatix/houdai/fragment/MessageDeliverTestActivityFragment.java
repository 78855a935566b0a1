/*
 * Provides a test screen where the user edits JavaScript and runs it against the message-action
 * bridge. onCreateView fills the editor with sample calls and wires the Execute button. The click
 * handler reads the editor, wraps the script with JavaScriptUtil.addJsFunction and runs it in a
 * loader; onComplete then writes the returned string into the result field. The script is given
 * the hosting Activity and an ActionUIMethod, whose dialog and notification hooks start
 * MessageActionUtil screens. The static mSerializeStr carries a serialized value from the last run
 * into those hooks, and every write and read of it happens while holding the static
 * messageLockObject.
 */
package com.aldatix.houdai.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.aldatix.houdai.R;
import com.aldatix.houdai.async.HodaiAsyncResult;
import com.aldatix.houdai.async.HodaiAsyncTaskLoader;
import com.aldatix.houdai.message.ActionUIThreadMethod;
import com.aldatix.houdai.message.MessageActionUtil;
import com.aldatix.snhodai.logic.lib.massage.MessageActionJavaScript;
import com.aldatix.snhodai.logic.lib.util.JavaScriptUtil;

import java.util.ArrayList;

/**
 * メッセージ配信テスト画面表示Fragmentクラス。
 *
 */
public class MessageDeliverTestActivityFragment extends HodaiAsyncFragment {

	/** TAG */
	private static final String TAG = MessageDeliverTestActivityFragment.class.getName();

	/** 改行 */
	private static final String BR = System.getProperty("line.separator");

	/** JavaScriptのサンプルコード */
	private static final String EXAMPLE_CODE = "/*sss.openDialog(false, \"シンプルなダイアログテスト。\", [\"閉じる\"], function(action) {\n"
	       + "               if(action === \"閉じる\") sss.closeDialog();\n"
	       + "            });*/" + BR
	       + BR
	       + "/*sss.openDialog(true, \"openBrowserテスト。\", [\"ページを開く\", \"閉じる\"], function(action) {\n"
	       + "               if(action === \"ページを開く\") sss.openBrowser(\"http://www.vendor.example\");\n"
	       + "               if(action === \"閉じる\") sss.closeDialog();\n"
	       + "            });*/" + BR
	       + BR
	       + "/*sss.openDialog(true, \"launchテスト。\\nおしゃべりタイマー(com.mobostudio.talkingclock.ch)がインストールされていること。\", [\"アプリを開く\", \"閉じる\"], function(action) {\n"
	       + "               if(action === \"アプリを開く\") {\n"
	       + "                  sss.launch(\"com.mobostudio.talkingclock.ch\");\n"
	       + "                  sss.closeDialog();\n" + "               }\n"
	       + "               if(action === \"閉じる\") sss.closeDialog();\n"
	       + "            });*/" + BR
	       + BR
	       + "/*sss.openDialog(true, \"openDetailテスト。\", [\"アプリ詳細を開く\", \"閉じる\"], function(action) {\n"
	       + "               if(action === \"アプリ詳細を開く\") {\n"
	       + "                  sss.openDetail(\"jp.mappleon.golfnavi_sn\");\n"
	       + "                  sss.closeDialog();\n" + "               }\n"
	       + "               if(action === \"閉じる\") sss.closeDialog();\n"
	       + "            });*/" + BR
	       + BR
	       + "/*sss.openDialog(true, \"gotoECテスト。\\nあらかじめストアアプリユーザ登録済みであること。\", [\"ログインページを開く\", \"閉じる\"], function(action) {\n"
	       + "               if(action === \"ログインページを開く\") sss.gotoEC(\"/r/p/appchouhodai/store/license/\");\n"
	       + "               if(action === \"閉じる\") sss.closeDialog();\n"
	       + "            });*/" + BR
	       + BR
	       + "/*sss.openDialog(true, \"ダイアログからダイアログを開くテスト。。\", [\"ダイアログを開く\", \"閉じる\"], function(action) {\n"
	       + "               if(action === \"ダイアログを開く\") {\n"
	       + "                  sss.openDialog(false, \"メッセージダイアログから開かれたダイアログです。\", [\"閉じる\"], function(action) {\n"
	       + "                     if(action === \"閉じる\") {\n"
	       + "                        sss.closeDialog();\n"
	       + "                     }\n"
	       + "                  });\n"
	       + "               }\n"
	       + "               if(action === \"閉じる\") {\n"
	       + "                  sss.closeDialog();\n"
	       + "               }\n" + "            });*/" + BR
	       + BR
	       + BR
	       + "/*sss.notify(\"URL\", \"通知テスト\", \"シンプルな通知テスト。押しても何も起こりません。\", function() {\n"
	       + "            });*/" + BR
	       + BR
	       + "/*sss.notify(\"URL\", \"通知テスト\",\"通知からダイアログを開くテスト。\", function() {\n"
	       + "               sss.openDialog(false, \"通知から開かれたダイアログです。\", [\"閉じる\"], function(action) {\n"
	       + "                     if(action === \"閉じる\") {\n"
	       + "                        sss.closeDialog();\n"
	       + "                     }\n" + "                  });\n"
	       + "            });*/" + BR
	       + BR
	       + "/*sss.notify(\"URL\", \"通知テスト\",\"通知からopenBrowserテスト。\", function() {\n"
	       + "               sss.openBrowser(\"http://www.vendor.example\");\n"
	       + "            });*/" + BR
	       + BR
	       + "/*sss.notify(\"URL\", \"通知テスト\",\"通知からlaunchテスト。「おしゃべりタイマー(com.mobostudio.talkingclock)」が起動。\", function() {\n"
	       + "               sss.launch(\"com.mobostudio.talkingclock.ch\");\n"
	       + "            });*/" + BR
	       + BR
	       + "/*sss.notify(\"URL\", \"通知テスト\",\"通知からopenDetailテスト。\", function() {\n"
	       + "               sss.openDetail(\"jp.mappleon.golfnavi_sn\");\n"
	       + "            });*/" + BR
	       + BR
	       + "/*sss.notify(\"URL\", \"通知テスト\",\"通知からgotoECテスト。\", function() {\n"
	       + "               sss.gotoEC(\"/r/p/appchouhodai/store/license/\");\n"
	       + "            });*/";

	/** 複製用オブジェクト */
	private static String mSerializeStr = "";

	/** ロックオブジェクト */
	private static Object messageLockObject = new Object();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                                                      Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.fragment_message_deliver_test,
		                                 container,
		                                 false);
		// Executeボタンの設定
		Button buttonExecute = (Button) rootView.findViewById(R.id.button_execute);
		// These null checks mean that if the layout lacks either id, the screen just has no
		// working button or no sample text instead of throwing.
		if (buttonExecute != null) {
			buttonExecute.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// JavaScript実行
					onClickJavaScriptExecute(v);
				}
			});
		}

		// JavaScriptを設定
		TextView textViewJavaScript = (TextView) rootView
		                                        .findViewById(R.id.editText_JavaScript);
		if (textViewJavaScript != null) {
			// Every sample in EXAMPLE_CODE sits inside a JavaScript block comment, so none of the
			// sample sss calls run until the user uncomments one in the editor.
			textViewJavaScript.setText(EXAMPLE_CODE);
		}

		// コンテンツフラグメントを返す。
		return rootView;
	}

	/**
	 * JavaScript実行押下イベント処理。
	 *
	 * @param v View
	 */
	public void onClickJavaScriptExecute(View v) {
		Log.d(TAG, "Start onClickJavaScriptExecute");

		// Starting from the empty string sends a missing editor view down the same path as an
		// empty editor: no loader is started and only the start and end log lines appear.
		String javaScript = "";
		EditText editTextJavaScript = (EditText) getView()
		                                         .findViewById(R.id.editText_JavaScript);
		if (editTextJavaScript != null) {
			javaScript = editTextJavaScript.getText().toString();
		}

		// Only the exact empty string is skipped; text made only of spaces or line breaks is still
		// wrapped and run.
		if (!javaScript.isEmpty()) {
			// javaScriptのメソッドを追加
			final String jsFunction = JavaScriptUtil.addJsFunction(javaScript);

			// Loader id 0 names this job for doAsyncProcess, and each press of Execute submits a
			// new callbacks object under that same id.
			doAsyncProcess(0, new HodaiAsyncLoaderCallbacksEx<String>(true, true) {

				@Override
				protected HodaiAsyncTaskLoader<String> getAsyncTaskLoader() {
					return new HodaiAsyncTaskLoader<String>(getActivity().getApplicationContext()) {
						@Override
						public HodaiAsyncResult<String> hodaiLoadInBackground() {
							Log.d(TAG, "Start hodaiLoadInBackground");
							// The lock is static, so it is shared by every instance of this
							// fragment. A run holds it for the whole script, which keeps the write
							// of mSerializeStr from interleaving with the reads in doOpenDialog
							// and doNotify on other threads.
							synchronized (messageLockObject) {
								Log.d(TAG, "Start java script");
								// 実行結果
								HodaiAsyncResult<String> result =
									new HodaiAsyncResult<String>();
								// 複製用オブジェクト
								ArrayList<String> serializeData = new ArrayList<String>();
								// Activityを渡したいので、オブジェクトを生成
								ActionUIMethod uiMethod = new ActionUIMethod();
								// 引数
								Object[] initArgs = new Object[] {
									getActivity(),
									"YOUR_MESSAGE_ACTION_KEY",
									uiMethod
								};

								// If the script throws, the exception is logged and jsResult
								// holds its description. onComplete then shows that text, and
								// onError is not called.
								String jsResult = "";
								try {
									// The call receives the MessageActionJavaScript class,
									// initArgs (the Activity, the action key and uiMethod), and
									// serializeData as a list it may add to; serializeData starts
									// empty here, so any entries in it come from this call.
									jsResult = JavaScriptUtil.doJavaScriptString(jsFunction,
									                                             MessageActionJavaScript.class,
									                                             initArgs,
									                                             serializeData);
								} catch (Exception e) {
									Log.e(TAG, "hodaiLoadInBackground JavaScript error", e);
									jsResult = e.toString();
								}
								// Only the first serialized entry is kept. If a run adds nothing,
								// mSerializeStr keeps the value from the previous run, so later
								// dialogs and notifications still receive that older string.
								if (!serializeData.isEmpty()) {
									mSerializeStr = serializeData.get(0);
								}
								Log.d(TAG, "End java script");

								// Whether the script returned normally or threw, the resulting
								// string (its return value or the exception text) becomes the
								// loader result.
								result.setResult(jsResult);
								return result;
							}
						}
					};
				}

				@Override
				protected void onComplete(String data) {
					Log.d(TAG, "Start onComplete");
					// The result field is looked up on each completion rather than cached, and its
					// text replaces whatever an earlier run displayed.
					EditText editTextResult = (EditText) getView()
							.findViewById(R.id.editText_Result);
					if (editTextResult != null) {
						editTextResult.setText(data);
					}
				}

				@Override
				protected void onError(Exception exception) {
					// Nothing is shown on screen here; the result field keeps the text from the
					// previous run.
					Log.e(TAG, "Error onError", exception);
				}

				@Override
				protected void onReset(HodaiAsyncTaskLoader<String> loader) {
					Log.d(TAG, "Start onReset");
				}
			});
		}

		Log.d(TAG, "End onClickJavaScriptExecute");
	}

	/**
	 * 通知からアクティビティを取得するためのオブジェクト。
	 *
	 */
	private class ActionUIMethod extends ActionUIThreadMethod {

		@Override
		protected Activity getActivityEx() {
			// The Activity is resolved from the enclosing fragment each time a hook runs, rather
			// than taken from a value stored in this object.
			return getActivity();
		}

		// CHECKSTYLE:OFF
		@Override
		protected void doOpenDialog(final boolean indicate,
		                            final String message,
		                            final String[] button,
		                            final String function,
		                            final String messageId) {

			Log.d(TAG, "Start doOpenDialog");
			// Holding the lock keeps this read of mSerializeStr from overlapping a script run that
			// writes it. Java monitors are reentrant, so if a script reaches this hook on its own
			// loader thread, the call does not block.
			synchronized (messageLockObject) {
				Log.d(TAG, "Start openDialog");
				// ダイアログ画面を開く
				Intent intent = MessageActionUtil.openDialog(getActivity(),
				                                             indicate,
				                                             message,
				                                             button,
				                                             function,
				                                             messageId,
				                                             mSerializeStr,
				                                             true);
				// The Intent returned by MessageActionUtil.openDialog is launched through the
				// fragment's own startActivity.
				startActivity(intent);
				Log.d(TAG, "End openDialog");
			}
		}
		// CHECKSTYLE:ON

		@Override
		protected void doCloseDialog() {
			Log.d(TAG, "Start doCloseDialog");

			// No lock is taken here because closing the dialog does not read mSerializeStr.
			MessageActionUtil.closeDialog(getActivity());
		}

		@Override
		protected void doNotify(final Bitmap largeIcon,
		                        final String title,
		                        final String message,
		                        final String function,
		                        final String messageId) {
			Log.d(TAG, "Start doNotify");
			// This takes the same lock as doOpenDialog for the same reason: the notification is
			// handed the current mSerializeStr, with the same trailing true flag that is passed
			// when opening a dialog.
			synchronized (messageLockObject) {
				Log.d(TAG, "Start notify");
				// 通知を開く
				MessageActionUtil.notify(getActivity(),
				                         largeIcon,
				                         title,
				                         message,
				                         function,
				                         messageId,
				                         mSerializeStr,
				                         true);

				Log.d(TAG, "End notify");
			}
		}
	}
}
