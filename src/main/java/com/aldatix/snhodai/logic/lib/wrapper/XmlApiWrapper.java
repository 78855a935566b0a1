package com.aldatix.snhodai.logic.lib.wrapper;

import android.content.Context;

import com.aldatix.snhodai.logic.lib.caller.HttpApiCaller;
import com.aldatix.snhodai.logic.lib.constants.ApiConst;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.w3c.dom.Document;

/**
 * XMLを返すAPIの呼び出しラッパー.
 */
public class XmlApiWrapper extends ApiWrapperBase {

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
	 */
	public XmlApiWrapper(Context context, int connectionTimeout, int soTimeout, String url, String method) {
		super(context, connectionTimeout, soTimeout, url, method);
	}

	/**
	 * APIを実行し、レスポンスをDocumentで返す.
	 * 
	 * @param params
	 *            parameters
	 * @param callback
	 *            ネットワーク未接続時のコールバック（null可）
	 * @return OKのとき結果データはnullでない
	 */
	public ApiWrapperResult<Document> doXmlApi(List<NameValuePair> params, ApiNoNetworkCallback callback) {
		return execute(params, callback, ApiConst.DEFAULT_CHARSET, new HttpApiCaller.XmlResponseProcessor<Document>() {
			@Override
			protected Document processXmlResponse(HttpResponse response, Document doc) {
				return doc;
			}

			@Override
			public Document processException(Exception e) {
				return null;
			}
		});
	}
}
