package com.aldatix.snhodai.logic.lib.caller;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;

/**
 * Class to call http post API.
 * 
 */
public class HttpPostApiCaller extends HttpApiCaller {
	private static final String TAG = HttpPostApiCaller.class.getName();

	/**
	 * Constructor.
	 * 
	 * @param connectionTimeout
	 *            Post request connection timeout in milliseconds
	 * @param soTimeout
	 *            Response read timeout in milliseconds
	 */
	public HttpPostApiCaller(int connectionTimeout, int soTimeout) {
		super(connectionTimeout, soTimeout);
	}

	/**
	 * Post method of api.
	 * 
	 * @param apiUrl
	 *            URL of api
	 * @param params
	 *            Parameter list to send
	 * @param processor
	 *            response processor class (xml or json)
	 * @return casted response to type T, null if error occurred
	 */
	public <T> T request(String apiUrl, List<NameValuePair> params, ResponseProcessor<T> processor) {
		return request(apiUrl, params, "UTF-8", processor);
	}

	/**
	 * Post method of api with the form body encoded in the given charset.
	 * 
	 * @param apiUrl
	 *            URL of api
	 * @param params
	 *            Parameter list to send
	 * @param charset
	 *            charset of the form-encoded body
	 * @param processor
	 *            response processor class (xml or json)
	 * @return casted response to type T, null if error occurred
	 */
	public <T> T request(String apiUrl, List<NameValuePair> params, String charset, ResponseProcessor<T> processor) {

		// Send post request to uri
		HttpPost httppost = new HttpPost(apiUrl);
		try {
			// Params are sent as a form-encoded body in the given charset.
			UrlEncodedFormEntity sendData = new UrlEncodedFormEntity(params, charset);
			httppost.setEntity(sendData);

			// The base request shuts the client down, so each instance can post only once.
			return request(httppost, processor);

		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "UnsupportedEncodingException", e);
			// Returns null without calling the processor, unlike failures inside request, which go
			// through processException.
			return null;
		}
	}
}
