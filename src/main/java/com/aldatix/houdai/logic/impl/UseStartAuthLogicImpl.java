/*
 * Runs the start-of-use check: it confirms phone-state permission, reads ICCID, phone number and
 * carrier details from the SIM, and registers them through the injected IccidAutoRegisterLogic.
 * The registration result is folded into the smaller UseStartResultCode set, and on success the
 * master serial and license string are copied across. A failed check ends the sequence, so the
 * network call happens only once permission and SIM data are present.
 */
package com.aldatix.houdai.logic.impl;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.util.Log;

import com.google.inject.Inject;
import com.aldatix.houdai.MHApp;
import com.aldatix.houdai.logic.IccidAutoRegisterLogic;
import com.aldatix.houdai.logic.UseStartAuthLogic;
import com.aldatix.houdai.util.SimCardInfoUtil;

import java.util.Map;

public class UseStartAuthLogicImpl implements UseStartAuthLogic{

    private final static String TAG = UseStartAuthLogicImpl.class.getName();

    private  Context mContext;

    /**
     * Guice injects this field after the constructor runs, so doUseStartAuth relies on the
     * instance having come from the injector.
     */
    @Inject
    private IccidAutoRegisterLogic iccidAutoRegisterLogic;

    @Inject
    public UseStartAuthLogicImpl(Context context) {
        this.mContext = context;
    }

    @Override
    public UseStartResult doUseStartAuth(){
        Log.d(TAG,"Start doUseStartAuth");
        UseStartResult result = new UseStartResult();

        //check permission for getting phone info
        if(PermissionChecker.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED){
            Log.d(TAG,"Phone permission is not granted");
            result.setResultCode(UseStartResultCode.ERR_PHONE_PERMISSION);
        }else{ // permission is granted
            Map<String, String> simInfo = SimCardInfoUtil.getSimCardInfo(mContext);

            // MUST be retrieved successfully.
            if(TextUtils.isEmpty(simInfo.get("iccid")) || TextUtils.isEmpty(simInfo.get("tel"))){
                Log.d(TAG,"SIM info is empty");
                result.setResultCode(UseStartResultCode.ERR_GET_ICCID);
            }else{
                // Call api to register iccid
                IccidAutoRegisterLogic.IccidAutoRegisterResultModel apiResult = iccidAutoRegisterLogic.doAutoRegister(MHApp.getAndroidId(),simInfo.get("tel"),simInfo.get("iccid"),simInfo.get("carrier_name"),simInfo.get("carrier_number"));

                if(!apiResult.getEnumResultCode().equals(IccidAutoRegisterLogic.IccidAutoRegisterResultCode.OK)){
                    if(apiResult.getEnumResultCode().equals(IccidAutoRegisterLogic.IccidAutoRegisterResultCode.ERR_NO_NETWORK)){
                        Log.d(TAG,"No network");
                        result.setResultCode(UseStartResultCode.ERR_NO_NETWORK);
                    }else if(apiResult.getEnumResultCode().equals(IccidAutoRegisterLogic.IccidAutoRegisterResultCode.INFO_INVALID_ICCID)){
                        Log.d(TAG,"Invalid ICCID");
                        result.setResultCode(UseStartResultCode.INFO_INVALID_ICCID);
                    }else if(apiResult.getEnumResultCode().equals(IccidAutoRegisterLogic.IccidAutoRegisterResultCode.INFO_ALREADY_USED)){
                        Log.d(TAG,"Already used");
                        result.setResultCode(UseStartResultCode.INFO_ALREADY_USED);
                    }else{
                        // error unknown
                        Log.d(TAG,"Error unknown");
                        // Codes without their own UseStartResultCode collapse into ERR_UNKNOWN
                        // here, while errorCode keeps the raw string. For example, a result_code
                        // of API_FAILED_RMS_ACTIVATION yields ERR_UNKNOWN with errorCode
                        // API_FAILED_RMS_ACTIVATION.
                        result.setResultCode(UseStartResultCode.ERR_UNKNOWN);
                        result.setErrorCode(apiResult.getResult_code());
                    }
                }else{
                    Log.d(TAG,"doUseStartAuth success");
                    // Serial and license are set only on the OK path; every other outcome leaves
                    // them as the empty strings from the constructor.
                    result.setResultCode(UseStartResultCode.OK);
                    result.setMasterSerial(apiResult.getM_serial());
                    result.setLicenseStr(apiResult.getLicense_str());
                }
            }

        }

        return result;
    }
}
