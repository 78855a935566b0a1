/*
 * Defines the start-of-use authentication step and the result it hands back. The result carries a
 * status enum, plus the master serial and license string on success, or a raw error code when the
 * reason is not one of the named cases.
 */
package com.aldatix.houdai.logic;

public interface UseStartAuthLogic {

    public enum UseStartResultCode {

        OK,

        ERR_PHONE_PERMISSION,


        ERR_GET_ICCID,


        ERR_NO_NETWORK,

        INFO_INVALID_ICCID,

        INFO_ALREADY_USED,

        ERR_UNKNOWN
    }

    public class UseStartResult{


        private UseStartResultCode resultCode;


        /**
         * Holds the service's raw result code only when the status is ERR_UNKNOWN; in every other
         * case it stays empty.
         */
        private String errorCode;

        private String masterSerial;


        private String licenseStr;

        /**
         * A result starts as ERR_UNKNOWN with empty strings, so one whose code is never set reads
         * as an unknown failure.
         */
        public UseStartResult() {
            resultCode = UseStartResultCode.ERR_UNKNOWN;
            errorCode = "";
            masterSerial = "";
            licenseStr ="";
        }

        public String getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(String errorCode) {
            this.errorCode = errorCode;
        }

        public String getMasterSerial() {
            return masterSerial;
        }

        public void setMasterSerial(String masterSerial) {
            this.masterSerial = masterSerial;
        }

        public UseStartResultCode getResultCode() {
            return resultCode;
        }

        public void setResultCode(UseStartResultCode resultCode) {
            this.resultCode = resultCode;
        }

        public String getLicenseStr() {
            return licenseStr;
        }

        public void setLicenseStr(String licenseStr) {
            this.licenseStr = licenseStr;
        }
    }

    UseStartResult doUseStartAuth();
}
