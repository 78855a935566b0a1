/*
 * Turns a base URL plus named parameters into a REST-style GET path and sends it through the
 * inherited request, which executes it and passes the response to the given processor. The
 * "category" parameter chooses which of six path layouts to use. The other recognised values are
 * URL-encoded and placed as path segments. Parameters are scanned once into local strings, so a
 * repeated name keeps its last value, and unknown names are ignored.
 */
package com.aldatix.snhodai.logic.lib.caller;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;

/**
 * Class to call http get API.
 * 
 */
public class HttpGetApiCaller extends HttpApiCaller {
	private static final String TAG = HttpGetApiCaller.class.getName();

	/**
	 * Category values, each selecting one URL layout below.
	 */
	public static final String HTTP_GET_CATEGORY_ALL_LIST = "allList";
	public static final String HTTP_GET_CATEGORY_LIST = "list";
	public static final String HTTP_GET_CATEGORY_DETAIL = "detail";
	public static final String HTTP_GET_CATEGORY_AUTO_REGISTER = "autoRegister";
	public static final String HTTP_GET_CATEGORY_PLAN_INFO = "getPlanInfoByLicense";
	public static final String HTTP_GET_CATEGORY_GET_SKU_DETAILS = "getSkuDetails";
	/**
	 * Parameter names that request looks for, with category unencoded and the rest URL-encoded.
	 */
	public static final String HTTP_GET_PARAM_CATEGORY = "category";
	public static final String HTTP_GET_PARAM_MODEL = "model";
	public static final String HTTP_GET_PARAM_VERSION = "version";
	public static final String HTTP_GET_PARAM_LICENSE = "license";
	public static final String HTTP_GET_PARAM_SERIAL_HEAD = "serialHead";
	public static final String HTTP_GET_PARAM_PACKAGE_NAME = "packageName";
	public static final String HTTP_GET_PARAM_PRODUCT_IDS = "productIds";

	/**
	 * Constructor.
	 * 
	 * @param connectionTimeout
	 *            Post request connection timeout in milliseconds
	 * @param soTimeout
	 *            Response read timeout in milliseconds
	 */
	public HttpGetApiCaller(int connectionTimeout, int soTimeout) {
		super(connectionTimeout, soTimeout);
	}

	/**
	 * Get method of api.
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
		// Each value defaults to empty, so a missing parameter leaves an empty segment. For
		// example, "list" without a version gives base/model//license.
		String url = "";
		String model = "";
		String version = "";
		String license = "";
		String serialHead = "";
		String category = "";
		String packageName = "";
		String productIds = "";
		// A null or empty list sends the base URL unchanged. If params are present but the
		// category matches none of the six, url stays empty.
		if (params != null && !params.isEmpty()) { // with parameters
			try {
				for (NameValuePair param : params) {
					String name = param.getName();
					if (name.equals(HTTP_GET_PARAM_MODEL)) {
						String value = param.getValue();
						// URLEncoder uses form encoding. A space becomes "+", and "/" becomes
						// "%2F", so a value cannot add path segments. For example, "Pixel 3"
						// becomes "Pixel+3".
						model = URLEncoder.encode(value, "UTF-8");
					} else if (name.equals(HTTP_GET_PARAM_VERSION)) {
						String value = param.getValue();
						version = URLEncoder.encode(value, "UTF-8");
					} else if (name.equals(HTTP_GET_PARAM_LICENSE)) {
						String value = param.getValue();
						license = URLEncoder.encode(value, "UTF-8");
					} else if (name.equals(HTTP_GET_PARAM_SERIAL_HEAD)) {
						String value = param.getValue();
						serialHead = URLEncoder.encode(value, "UTF-8");
					} else if (name.equals(HTTP_GET_PARAM_PACKAGE_NAME)) {
						String value = param.getValue();
						packageName = URLEncoder.encode(value, "UTF-8");
					} else if (name.equals(HTTP_GET_PARAM_PRODUCT_IDS)) {
						String value = param.getValue();
						productIds = URLEncoder.encode(value, "UTF-8");
					} else if (name.equals(HTTP_GET_PARAM_CATEGORY)) {
						// Category is only compared, never placed in the URL, so it is left
						// unencoded.
						category = param.getValue();
					}
				}
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG, "UnsupportedEncodingException", e);
				// Every Java platform must support UTF-8, so this return is not expected to be
				// reached.
				return null;
			}
			// Make URL to Get request
			if (category.equals(HTTP_GET_CATEGORY_ALL_LIST)) {
				url = apiUrl + "/" + license;
			} else if (category.equals(HTTP_GET_CATEGORY_LIST)) {
				// For example, model "Pixel 3", version "10" and license "L1" give
				// base/Pixel+3/10/L1.
				url = apiUrl + "/" + model + "/" + version + "/" + license;
			} else if (category.equals(HTTP_GET_CATEGORY_DETAIL)) {
				url = apiUrl + "/" + serialHead + "/" + license;
			} else if (category.equals(HTTP_GET_CATEGORY_AUTO_REGISTER)) {
				url = apiUrl + "/" + model;
			} else if (category.equals(HTTP_GET_CATEGORY_PLAN_INFO)) {
				url = apiUrl + "/" + license;
			} else if (category.equals(HTTP_GET_CATEGORY_GET_SKU_DETAILS)) {
				// This is the only layout with a trailing slash.
				url = apiUrl + "/" + packageName + "/" + productIds + "/";
			}
		} else {
			// no parameters
			url = apiUrl;
		}

		HttpGet httpGet = new HttpGet(url);
		// Log only the base URL so that the license is not written to the log
		Log.i(TAG, String.format("request url = %s", apiUrl));

		// The inherited request shuts the client's connection manager down when it finishes, so
		// later calls on this same instance use a shut-down client.
		return request(httpGet, processor);
	}

}
