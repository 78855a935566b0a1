/*
 * Runs the checks required before an app download and, if all pass, obtains the download URL and
 * licensing data. beforeDownload reads the master serial from the "SHODAI" preferences and
 * refreshes the license cache with it. It then requires, in order, an OK activation code, a
 * passing system time check and the hodai license flag; the first failure sets the result code and
 * ends the sequence. Only after all three pass does it request installation with the master serial
 * and serial head. It then copies the URL and licensing text into the result and compares the
 * caller's version code with the one the API returns.
 */
package com.aldatix.houdai.logic.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.inject.Inject;
import com.aldatix.houdai.logic.ActivationLogic.ActivationResultCode;
import com.aldatix.houdai.logic.AppDownloadSequenceLogic;
import com.aldatix.houdai.logic.RequestInstallLogic;
import com.aldatix.houdai.logic.RequestInstallLogic.RequestInstallResultCode;
import com.aldatix.houdai.logic.RequestInstallLogic.RequestInstallResultModel;
import com.aldatix.houdai.logic.UpdateLicenseCacheLogic;
import com.aldatix.houdai.model.UpdateLicenseCacheModel;
import com.aldatix.snhodai.logic.lib.logic.LicenseCacheLogic;

public class AppDownloadSequenceLogicImpl implements AppDownloadSequenceLogic {

	private static final String TAG = AppDownloadSequenceLogicImpl.class.getName();
	
	@Inject
    private UpdateLicenseCacheLogic updateLicenseCacheLogic; 
	
	@Inject
    private RequestInstallLogic requestInstallLogic;
	
	@Inject
    private LicenseCacheLogic licenseCacheLogic;
	
    /**
     * コンテキスト
     */
    private Context mContext;
    
    @Inject
    public AppDownloadSequenceLogicImpl(Context context) {
    	mContext = context;
    }
	
	@Override
	public BeforeDwonloadResultModel beforeDownload(String serialHead, int apkVerCode) {
        Log.d(TAG, "Start beforeDownload");

        BeforeDwonloadResultModel beforeDownloadResultModel = new BeforeDwonloadResultModel();
		
        //先にマスターシリアルの有無を調べる
        SharedPreferences settings = mContext.getSharedPreferences("SHODAI", Context.MODE_PRIVATE);
        // A missing key yields "", so an absent serial and an empty stored serial both end in
        // NO_LICENSE_REGIST_ERROR. That is the same code used for a non-hodai license.
        String masterSerial = settings.getString("masterserial","");
        
        if(masterSerial.isEmpty()) { //マスターシリアルが無い場合
        	beforeDownloadResultModel.setResultCode(BeforeDownloadResultCode.NO_LICENSE_REGIST_ERROR);
        	Log.d(TAG, "Master serial not exist");
        } else { //ライセンスキャッシュを更新
            // The license cache is refreshed only when a master serial exists; every check below
            // reads the model returned from this call.
            UpdateLicenseCacheModel updateLicenseCacheModel = updateLicenseCacheLogic.updateLicenseCache(masterSerial);
            ActivationResultCode resultCode = updateLicenseCacheModel.getApiResultCode();//アクティベーションのステータス
            
            if (!resultCode.equals(ActivationResultCode.OK)) { //アクティベーション失敗時
            	beforeDownloadResultModel.setResultCode(BeforeDownloadResultCode.ACTIVATION_ERROR);
            	// The error code carries the activation code's text so the caller can show which
            	// activation failure happened.
            	beforeDownloadResultModel.setErrorCode(resultCode.toString());
            	Log.d(TAG, "Activation error");
            } else if (!updateLicenseCacheModel.isSystemTimeCheck()) { //システム日付チェック失敗時
            	beforeDownloadResultModel.setResultCode(BeforeDownloadResultCode.SYSTEM_DATE_ERROR);
            	Log.d(TAG, "System time error");
            } else if (!updateLicenseCacheModel.isHodaiLicense()) { //放題対象ライセンスチェック失敗時
            	beforeDownloadResultModel.setResultCode(BeforeDownloadResultCode.NO_LICENSE_REGIST_ERROR);
        		Log.d(TAG, "No hodai user error");
            } else  {   //アクティベーション成功時
            	//インストール要求
            	RequestInstallResultModel requestInstallResultModel = requestInstallLogic.doRequestInstall(masterSerial, serialHead);
            	
                RequestInstallResultCode installResultCode = requestInstallResultModel.getEnumResultCode();
                
                if(!installResultCode.equals(RequestInstallResultCode.OK)) {
                	beforeDownloadResultModel.setResultCode(BeforeDownloadResultCode.INSTALL_ERROR);
                	// As with activation, the install result code's text is kept as the error code
                	// for display.
                	beforeDownloadResultModel.setErrorCode(installResultCode.toString());
                	Log.d(TAG, String.format("Request api failed: %s", installResultCode.toString()));
                } else { //成功時
                    String url = requestInstallResultModel.getUrl();
                    // The URL and licensing text are stored before the version comparison, so a
                    // result marked OLD_VERSION_ERROR still carries them.
                    beforeDownloadResultModel.setUrl(url);
                    String licensing = requestInstallResultModel.getLicensing();
                    beforeDownloadResultModel.setLicensing(licensing);
                    
                    int apiApkVerCode = requestInstallResultModel.getVersionCodeInt(); //APIから返ってきたバージョン
                    // Example: a caller version of 12 against an API version of 10 gives
                    // OLD_VERSION_ERROR. An equal or lower caller version leaves the result code
                    // untouched.
                    if (apkVerCode > apiApkVerCode) { //インストールしようとしているapk自体が古い場合
                    	Log.d(TAG, "Old apk version error");
                    	beforeDownloadResultModel.setResultCode(BeforeDownloadResultCode.OLD_VERSION_ERROR);
                    } 
                	Log.d(TAG, "End beforeDownload");
                }
            }
        }
		return beforeDownloadResultModel;
	}

}
