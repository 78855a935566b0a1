/*
 * Declares license activation. doActivation takes a serial and a mail address and returns the
 * parsed API result, and doActivationEx returns a wrapper that keeps the raw JSON text next to
 * that model. ActivationResultModel holds the server's result code, license and signature, and
 * converts the string code into ActivationResultCode.
 */
package com.aldatix.houdai.logic;

import com.google.gson.annotations.SerializedName;
import com.aldatix.snhodai.logic.lib.model.ApiResultModel;
import com.aldatix.snhodai.logic.lib.model.billing.ActivationLicense;

/**
 * ライセンス認証を実行する。
 * 
 */
public interface ActivationLogic {

	enum ActivationResultCode {
		OK,							// 成功
		API_FAILED_RMS_ACTIVATION,	// API failed %s(api_method)
		WARN_SIGNATURE_ERR,			// Signature Check failed
		WARN_REQUIRED_PARAM, 		// パラメータ不足(serial,mail)
		ERR_UNKNOWN,				// 未定義のエラー
		ERR_NETWORK;				// ネットワークに接続できない等
	}
	
	/**
	 * Gson fills these fields by name, with license bound explicitly to the "license" key, and
	 * result_code is kept as a raw string until it is converted.
	 */
	class ActivationResultModel extends ApiResultModel {
		private String result_code;
		@SerializedName("license")
		private ActivationLicense license;
		private String signature;

		public String getResult_code() {
			return result_code;
		}

		public void setResult_code(String result_code) {
			this.result_code = result_code;
		}

		public ActivationLicense getLicense() {
			return license;
		}

		public void setLicense(ActivationLicense license) {
			this.license = license;
		}

		public String getSignature() {
			return signature;
		}

		public void setSignature(String signature) {
			this.signature = signature;
		}

		@Override
		public ActivationResultCode getEnumResultCode() {
			// Passes ERR_UNKNOWN to getResultCode as the fallback constant.
			return getResultCode(ActivationResultCode.class, result_code, ActivationResultCode.ERR_UNKNOWN);
		}
	}
	
    public class ActivationResultCustomModel {
    	private static final String TAG = ActivationResultCustomModel.class.getName();
        /**
         * Both fields start null; getSignature reads through mActivationResultModel, so
         * setActivationResultModel must be called before it.
         */
        private String mJsonStr = null;
        private ActivationResultModel mActivationResultModel = null;

        public String getJsonStr() {
            return mJsonStr;
        }

        public void setJsonStr(String json) {
            mJsonStr = json;
        }

        public ActivationResultModel getActivationResultModel(){
            return mActivationResultModel;
        }

        public void setActivationResultModel( ActivationResultModel model){
            mActivationResultModel = model;
        }
        public String getSignature(){
            return mActivationResultModel.getSignature();
        }
        
    }
	
	ActivationResultModel doActivation(String serial, String mail);
	ActivationResultCustomModel doActivationEx(String serial, String mail);
}
