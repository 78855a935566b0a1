/*
 * Posts an already assembled multipart/form-data body and returns the response text read by
 * StringResponseProcessor. The body is encoded in ApiConst.DEFAULT_CHARSET. Unlike the
 * ApiWrapperBase wrappers, it makes no network check and uses the fixed ApiConst timeouts.
 */
package com.aldatix.snhodai.logic.lib.wrapper;

import com.aldatix.snhodai.logic.lib.caller.HttpApiCaller;
import com.aldatix.snhodai.logic.lib.constants.ApiConst;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

/**
 * 組み立て済みのmultipart/form-data本文をPOSTするラッパー.
 */
public class MultipartPostApiWrapper {

	/**
	 * 本文をUTF-8でPOSTし、レスポンス本文を返す.
	 * 
	 * @param url
	 *            api URL
	 * @param boundary
	 *            本文で使われている境界文字列
	 * @param body
	 *            multipart本文（"--" + boundary で区切られたもの）
	 * @return レスポンス本文。失敗時はnull
	 */
	public String requestPost(String url, String boundary, String body) {
		HttpPost post = new HttpPost(url);
		StringEntity entity = new StringEntity(body, ApiConst.DEFAULT_CHARSET);
		// The boundary goes only into this header; nothing checks that the body really uses the
		// same string.
		entity.setContentType("multipart/form-data; boundary=" + boundary);
		post.setEntity(entity);
		return new HttpApiCaller(ApiConst.API_TIMEOUT_CONNECTION, ApiConst.API_TIMEOUT_SO).request(post,
				new StringResponseProcessor(ApiConst.DEFAULT_CHARSET));
	}
}
