package com.aldatix.snhodai.logic.lib.wrapper;

import android.content.Context;

import com.aldatix.snhodai.logic.lib.caller.HttpApiCaller;
import com.aldatix.snhodai.logic.lib.constants.ApiConst;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.codehaus.jackson.JsonNode;

/**
 * JSONを返すAPIの呼び出しラッパー.
 */
public class JsonApiWrapper extends ApiWrapperBase {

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
	public JsonApiWrapper(Context context, int connectionTimeout, int soTimeout, String url, String method) {
		super(context, connectionTimeout, soTimeout, url, method);
	}

	/**
	 * APIを実行し、レスポンスをJsonNodeで返す.
	 * 
	 * @param params
	 *            parameters
	 * @param callback
	 *            ネットワーク未接続時のコールバック（null可）
	 * @return OKのとき結果データはnullでない
	 */
	public ApiWrapperResult<JsonNode> doJsonApi(List<NameValuePair> params, ApiNoNetworkCallback callback) {
		return execute(params, callback, ApiConst.DEFAULT_CHARSET, new HttpApiCaller.JsonResponseProcessor<JsonNode>() {
			@Override
			protected JsonNode processJsonResponse(HttpResponse response, JsonNode json) {
				// an empty body is read as a null node
				if (json == null || json.isNull() || json.isMissingNode()) {
					return null;
				}
				return json;
			}

			@Override
			public JsonNode processException(Exception e) {
				return null;
			}
		});
	}
}
