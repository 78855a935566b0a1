package com.aldatix.snhodai.logic.lib.wrapper;

import android.content.Context;
import android.util.Log;

import com.aldatix.snhodai.logic.lib.caller.HttpApiCaller.ResponseProcessor;
import com.aldatix.snhodai.logic.lib.caller.HttpGetApiCaller;
import com.aldatix.snhodai.logic.lib.caller.HttpPostApiCaller;
import com.aldatix.snhodai.logic.lib.constants.ApiConst;
import com.aldatix.snhodai.logic.lib.util.NetworkCheckUtil;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Common part of the Json/Xml/SimpleString wrappers: network check, then one request through
 * HttpGetApiCaller ("get") or HttpPostApiCaller (any other method).
 */
abstract class ApiWrapperBase {
	private static final String TAG = ApiWrapperBase.class.getName();

	protected final Context mContext;
	protected final int mConnectionTimeout;
	protected final int mSoTimeout;
	protected final String mUrl;
	protected final String mMethod;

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
	protected ApiWrapperBase(Context context, int connectionTimeout, int soTimeout, String url, String method) {
		mContext = context;
		mConnectionTimeout = connectionTimeout;
		mSoTimeout = soTimeout;
		mUrl = url;
		mMethod = method;
	}

	/**
	 * Runs the request. The processor returns null on HTTP >= 300, a missing body or a parse
	 * failure, which becomes ERR_UNKNOWN. Never returns null.
	 * 
	 * @param params
	 *            parameters
	 * @param callback
	 *            called when there is no network (may be null)
	 * @param charset
	 *            charset of the POST form body
	 * @param processor
	 *            response processor
	 * @return result
	 */
	protected <T> ApiWrapperResult<T> execute(List<NameValuePair> params, ApiNoNetworkCallback callback,
			String charset, ResponseProcessor<T> processor) {
		if (!new NetworkCheckUtil(mContext).checkNetwork()) {
			Log.d(TAG, "no network");
			if (callback != null) {
				callback.doNoNetworkError();
			}
			return new ApiWrapperResult<T>(ApiWrapperResult.ApiWrapperResultCode.ERR_NO_NETWORK, null);
		}

		T data;
		if (ApiConst.API_METHOD_GET.equals(mMethod)) {
			data = new HttpGetApiCaller(mConnectionTimeout, mSoTimeout).request(mUrl, params, processor);
		} else {
			data = new HttpPostApiCaller(mConnectionTimeout, mSoTimeout).request(mUrl, params, charset, processor);
		}

		if (data == null) {
			return new ApiWrapperResult<T>(ApiWrapperResult.ApiWrapperResultCode.ERR_UNKNOWN, null);
		}
		return new ApiWrapperResult<T>(ApiWrapperResult.ApiWrapperResultCode.OK, data);
	}
}
