/*
 * Sends ICCID registration data as a POST to the injected URL and turns the reply into an
 * IccidAutoRegisterResultModel. doAutoRegister builds the form parameters and calls
 * JsonApiWrapper. Transport failures become ERR_NO_NETWORK or ERR_UNKNOWN. A successful call hands
 * the JSON body to getIccidAutoregisterResultByJson, which maps it onto the model with Gson.
 */
package com.aldatix.houdai.logic.impl;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.aldatix.houdai.logic.IccidAutoRegisterLogic;
import com.aldatix.snhodai.logic.lib.wrapper.ApiWrapperResult;
import com.aldatix.snhodai.logic.lib.wrapper.JsonApiWrapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;

public class IccidAutoRegisterLogicImpl implements IccidAutoRegisterLogic {
    private final static String TAG = IccidAutoRegisterLogicImpl.class.getName();

    private Context mContext;

    private String mUrl;

    @Inject
    public IccidAutoRegisterLogicImpl(Context context,
                                      @Named("iccidAutoRegister") String url) {
        this.mContext = context;
        this.mUrl = url;
    }

    @Override
    public IccidAutoRegisterResultModel doAutoRegister(String androidId,
                                                       String tel,
                                                       String iccid,
                                                       String carrierName,
                                                       String carrierNumber) {
        Log.d(TAG,"Start doAutoRegister");
        IccidAutoRegisterResultModel resultModel;

        // All five parameters are always sent. A null argument becomes an empty string, so a
        // missing carrier name is posted as an empty carrier_name rather than omitted.
        List<NameValuePair> urlParams = new ArrayList<NameValuePair>(5);
        urlParams.add(new BasicNameValuePair("androidid", androidId!=null?androidId:""));
        urlParams.add(new BasicNameValuePair("tel",tel!=null?tel:""));
        urlParams.add(new BasicNameValuePair("iccid",iccid!=null?iccid:""));
        urlParams.add(new BasicNameValuePair("carrier_name",carrierName!=null?carrierName:""));
        urlParams.add(new BasicNameValuePair("carrier_number",carrierNumber!=null?carrierNumber:""));

        ApiWrapperResult<JsonNode> apiResult = new JsonApiWrapper(mContext,30000,30000,mUrl,"post").doJsonApi(urlParams,null);

        // Only two wrapper failures are told apart here. ERR_NO_NETWORK keeps its meaning, and
        // every other wrapper error is reported as ERR_UNKNOWN with no other fields set.
        if(!apiResult.getErrCode().equals(ApiWrapperResult.ApiWrapperResultCode.OK)){
            Log.d(TAG,"Api result error");
            resultModel = new IccidAutoRegisterResultModel();
            if(apiResult.getErrCode().equals(ApiWrapperResult.ApiWrapperResultCode.ERR_NO_NETWORK)){
                Log.d(TAG,"No network");
                resultModel.setResult_code(IccidAutoRegisterResultCode.ERR_NO_NETWORK.toString());
            }else{
                Log.d(TAG,"Error unknown");
                resultModel.setResult_code(IccidAutoRegisterResultCode.ERR_UNKNOWN.toString());
            }
        }else{
            JsonNode jsonNodeResult = apiResult.getResultData();
            resultModel = getIccidAutoregisterResultByJson(jsonNodeResult);
        }
        return resultModel;
    }

    /**
     * Converts the Jackson node back to JSON text and lets Gson fill a fresh model, so the
     * service's result_code, m_serial and license_str keys land directly in the model's fields.
     */
    private IccidAutoRegisterResultModel getIccidAutoregisterResultByJson(JsonNode jsonNodeResult) {
        Log.d(TAG,"Start getIccidAutoregisterResultByJson");
        IccidAutoRegisterResultModel apiResultModel = new IccidAutoRegisterResultModel();

        if(jsonNodeResult!=null) {

            try {
                // Map json string to IccidAutoRegisterResultModel
                Gson gson = new Gson();
                apiResultModel = gson.fromJson(((ObjectNode) jsonNodeResult).toString(), IccidAutoRegisterResultModel.class);

            } catch (JsonSyntaxException e) {
                // If parsing fails the assignment never happens, so the empty model created above
                // is the one that gets ERR_UNKNOWN.
                Log.d(TAG, "Json error", e);
                apiResultModel.setResult_code(IccidAutoRegisterResultCode.ERR_UNKNOWN.toString());
            }

        }
        else{
            // A successful call with no body is also treated as an unknown error.
            apiResultModel.setResult_code(IccidAutoRegisterResultCode.ERR_UNKNOWN.toString());
        }
        return apiResultModel;
    }

}
