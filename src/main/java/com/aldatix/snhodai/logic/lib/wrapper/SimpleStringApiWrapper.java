package com.aldatix.snhodai.logic.lib.wrapper;

import android.content.Context;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * レスポンスを文字列のまま返すAPIの呼び出しラッパー.
 * 送信するフォームと受信する本文は指定の文字コードで扱う.
 */
public class SimpleStringApiWrapper extends ApiWrapperBase {

	/** 文字コード */
	private final String mCharset;

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            context
	 * @param connectionTimeout
	 *            connection timeout in milliseconds
	 * @param soTimeout
	 *            read timeout in milliseconds
	 * @param url
	 *            api URL
	 * @param method
	 *            "get" or "post"
	 * @param charset
	 *            文字コード（例: "Shift-JIS"）
	 */
	public SimpleStringApiWrapper(Context context, int connectionTimeout, int soTimeout, String url, String method,
			String charset) {
		super(context, connectionTimeout, soTimeout, url, method);
		mCharset = charset;
	}

	/**
	 * APIを実行し、レスポンス本文を返す.
	 * 
	 * @param params
	 *            parameters
	 * @param callback
	 *            ネットワーク未接続時のコールバック（null可）
	 * @return OKのとき結果データはnullでない
	 */
	public ApiWrapperResult<String> doUpdateApi(List<NameValuePair> params, ApiNoNetworkCallback callback) {
		return execute(params, callback, mCharset, new StringResponseProcessor(mCharset));
	}
}
