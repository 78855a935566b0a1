/*
 * Declares the request to install a package under a serial, and the reply it yields. The reply
 * carries a raw result code, a URL, a version code and a licensing string, all as text.
 * getVersionCodeInt converts the version code to a number, and getEnumResultCode converts the
 * result code to a RequestInstallResultCode.
 */
package com.aldatix.houdai.logic;

import android.text.TextUtils;
import android.util.Log;

import com.aldatix.snhodai.logic.lib.model.ApiResultModel;

public interface RequestInstallLogic {

    public RequestInstallResultModel doRequestInstall(String serial, String packageName);


    static public class RequestInstallResultModel extends ApiResultModel {

        private String result_code;
        private String url;
        private String versioncode;
        private String licensing;

        public String getResult_code() {
            return result_code;
        }

        public void setResult_code(String result_code) {
            this.result_code = result_code;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getVersioncode() {
            return this.versioncode;
        }

        public void setVersioncode(String versioncode) {
            this.versioncode = versioncode;
        }

        /**
         * Returns 0 when the version code is null, empty or not a base-10 int. For example, "42"
         * gives 42, while "4.2" or "99999999999" (beyond int range) fails to parse, is logged and
         * yields 0.
         */
        public int getVersionCodeInt() {

            int nVersionCode = 0;
            if (!TextUtils.isEmpty(this.versioncode)) {

                try {

                    nVersionCode = Integer.parseInt(this.versioncode);

                } catch (NumberFormatException ex) {
                    // The parse failure is logged at debug level and swallowed, so the method
                    // returns the 0 it started with.
                    Log.d("RequestInstallResultModel", "versioncode parse error", ex);
                }
            }

            return nVersionCode;
        }

        // licensing
        public String getLicensing() {
            return this.licensing;
        }
        public void setLicensing(String licensing) {
            this.licensing = licensing;
        }

        public RequestInstallResultCode getEnumResultCode() {
            return getResultCode(RequestInstallResultCode.class, result_code, RequestInstallResultCode.ERR_UNKNOWN);
        }

    }

    static public enum RequestInstallResultCode {
        OK,
        API_FAILED_SERIAL_ISSUE,
        API_FAILED_RMS_ACTIVATION,
        API_FAILED_LOG_WRITE,
        WARN_NO_PERMISSION,
        WARN_REQUIRED_PARAM,
        WARN_BLOCK_MODEL,
        WARN_BLOCK_ANDROID_VERSION,
        WARN_BEFORE_PUBLIC,
        ERR_UNKNOWN,

    }

}
