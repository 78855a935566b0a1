/*
 * Declares activation of one serial for a given Android ID and package name, and the reply model
 * it returns. The model holds the raw result code, an ActivationLicense object and a signature
 * string. Gson's @SerializedName ties the license field to the JSON key license, and
 * getEnumResultCode turns the raw code into a SingletonActivationResultCode.
 */
package com.aldatix.houdai.logic;

import com.google.gson.annotations.SerializedName;
import com.aldatix.snhodai.logic.lib.model.ApiResultModel;
import com.aldatix.snhodai.logic.lib.model.billing.ActivationLicense;

public interface SingletonActivationLogic {

    public SingletonActivationResultModel doSingletonActivation(String serial, String androidId, String packageName);


    static public class SingletonActivationResultModel extends ApiResultModel {

        private String result_code;
        /**
         * The JSON key is named explicitly, so renaming the Java field does not change which key
         * fills it.
         */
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

        public SingletonActivationResultCode getEnumResultCode() {
            return getResultCode(SingletonActivationResultCode.class, result_code, SingletonActivationResultCode.ERR_UNKNOWN);
        }

    }

    static public enum SingletonActivationResultCode {
        OK,
        API_FAILED_RMS_ACTIVATION,
        API_FAILED_RMS_MASTERSERIAL,
        API_FAILED_RMS_LICENSE_CONTROL,
        API_FAILED_RMS_LICENSEINFO,
        WARN_SIGNATURE_ERR,
        WARN_REQUIRED_PARAM,
        ERR_UNKNOWN
    }

}
