/*
 * Registers a new my-page account by posting the user's email and password, each with its
 * confirmation, plus fixed field values to an XML endpoint. The outcome is wrapped in a
 * CreateMyPageResultModel. On success the returned DOM document is handed to the model; on failure
 * the model gets an error code and result 1.
 */
package com.aldatix.houdai.logic.impl;

import android.content.Context;
import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.aldatix.houdai.logic.CreateMyPageLogic;
import com.aldatix.houdai.util.NoNetworkCallback;
import com.aldatix.snhodai.logic.lib.wrapper.ApiWrapperResult;
import com.aldatix.snhodai.logic.lib.wrapper.XmlApiWrapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;

public class CreateMyPageLogicImpl implements CreateMyPageLogic {
	private static final String TAG = CreateMyPageLogicImpl.class.getName();
	/**
	 * Sent as both the last-name and the first-name field, since the caller supplies no name.
	 */
	private static final String PARAM_FIXED_NAME = "未入力";
	/**
	 * Fixed values for the c_kbn, is_dm and invoker request fields; every registration sends the
	 * same ones.
	 */
	private static final String PARAM_FIXED_KBN = "1";
	private static final String PARAM_FIXED_DM = "0";
	private static final String PARAM_FIXED_INVOKER = "01";
	private Context mContext;
	private String mUrl;

	@Inject
	public CreateMyPageLogicImpl(Context context,
			@Named("myPageRegUrl") String url) {
		mContext = context;
		mUrl = url;
	}

	@Override
	public CreateMyPageResultModel doCreateMyPage(String email,
			String emailConfirm, String password, String passwordConfirm,
			boolean isUserActivity) {
		Log.d(TAG, "Start doCreateMyPage");
		Log.d(TAG, String.format("mail: %s mailCheck: %s", email, emailConfirm));
		CreateMyPageResultModel createMyPageResultModel = new CreateMyPageResultModel();

		// Nine pairs: two name fields, email and password each with its confirmation, and the
		// three fixed fields. The confirmation values are forwarded as given and are not compared
		// in this method.
		List<NameValuePair> params = new ArrayList<NameValuePair>(9);
		params.add(new BasicNameValuePair("l_name", PARAM_FIXED_NAME));
		params.add(new BasicNameValuePair("f_name", PARAM_FIXED_NAME));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("email_confirm", emailConfirm));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("password_confirm", passwordConfirm));
		params.add(new BasicNameValuePair("c_kbn", PARAM_FIXED_KBN));
		params.add(new BasicNameValuePair("is_dm", PARAM_FIXED_DM));
		params.add(new BasicNameValuePair("invoker", PARAM_FIXED_INVOKER));

		XmlApiWrapper xmlApi = new XmlApiWrapper(mContext, 30000, 30000, mUrl,
				"post");
		// A NoNetworkCallback is attached only when isUserActivity is true; otherwise null is
		// passed.
		ApiWrapperResult<Document> apiResult = xmlApi.doXmlApi(params,
				isUserActivity ? new NoNetworkCallback(mContext) : null);

		// This relies on doXmlApi returning a non-null result, because getErrCode is called on it
		// directly.
		if (apiResult.getErrCode().equals(ApiWrapperResult.ApiWrapperResultCode.OK)) {
			Document doc = apiResult.getResultData();
			createMyPageResultModel.setCreateMyPageResult(doc);
		} else if (apiResult.getErrCode().equals(
				ApiWrapperResult.ApiWrapperResultCode.ERR_NO_NETWORK)) {
			createMyPageResultModel
					.setErrorCode(CreateMyPageResultCode.ERR_NO_NETWORK
							.toString());
			// Result 1 marks failure; the success branch sets no result value in this method.
			createMyPageResultModel.setResult(1);
		} else {
			// Any other wrapper code, whatever its cause, becomes E999.
			createMyPageResultModel
					.setErrorCode(CreateMyPageResultCode.E999.toString());
			createMyPageResultModel.setResult(1);
		}

		Log.d(TAG, "End doCreateMyPage");
		return createMyPageResultModel;
	}
}
