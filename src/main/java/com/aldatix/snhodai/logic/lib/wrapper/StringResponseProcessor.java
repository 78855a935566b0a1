package com.aldatix.snhodai.logic.lib.wrapper;

import com.aldatix.snhodai.logic.lib.caller.HttpApiCaller;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;

/**
 * Reads the response body as text in the given charset; null on HTTP >= 300, no body or failure.
 */
class StringResponseProcessor implements HttpApiCaller.ResponseProcessor<String> {
	private final String mCharset;

	StringResponseProcessor(String charset) {
		mCharset = charset;
	}

	@Override
	public String processResponse(HttpResponse response) throws Exception {
		HttpEntity entity = response.getEntity();
		if (response.getStatusLine().getStatusCode() >= HttpStatus.SC_MULTIPLE_CHOICES || entity == null) {
			return null;
		}
		return EntityUtils.toString(entity, mCharset);
	}

	@Override
	public String processException(Exception e) {
		return null;
	}
}
