/*
 * Declares the registration operation and the data it returns. The inputs are a mail address, a
 * password and a paid flag; the longer overloads add a dialog flag and a map of extra string
 * parameters. The result model holds the raw result code, a license string and m_serial, and
 * getEnumResultCode turns the raw code into a RegisterResultCode.
 */
package com.aldatix.houdai.logic;

import com.aldatix.snhodai.logic.lib.model.ApiResultModel;

import java.util.Map;

public interface RegisterLogic {

    public RegisterResultModel doRegister(String mailaddress, String password, boolean isPaid);
    public RegisterResultModel doRegister(String mailaddress, String password, boolean isPaid, boolean registDialog);
    public RegisterResultModel doRegister(String mailaddress, String password, boolean isPaid, boolean registDialog, Map<String, String> param );


    static public class RegisterResultModel extends ApiResultModel {

        /**
         * Raw text of the code; getEnumResultCode converts it again on each call rather than
         * storing the enum.
         */
        private String result_code;
        private String license_str;
        private String m_serial;

        public String getResult_code() {
            return result_code;
        }

        public void setResult_code(String result_code) {
            this.result_code = result_code;
        }

        public String getLicense_str() {
            return license_str;
        }

        public void setLicense_str(String license_str) {
            this.license_str = license_str;
        }

        public String getM_serial() {
            return m_serial;
        }

        public void setM_serial(String m_serial) {
            this.m_serial = m_serial;
        }

        /**
         * Hands the enum type, the raw result_code and ERR_UNKNOWN to the inherited getResultCode,
         * so callers can compare enum constants instead of strings.
         */
        public RegisterResultCode getEnumResultCode() {
            return getResultCode(RegisterResultCode.class, result_code, RegisterResultCode.ERR_UNKNOWN);
        }
    }

    static public enum RegisterResultCode {
        OK,
        INFO_ALREADY_USED,
        INFO_INVALID_SERIAL,
        INFO_REGISTERED_USER,
        API_FAILED_MASTERSERIAL_ISSUE,
        API_FAILED_RMS_ACTIVATION,
        API_FAILED_RMS_LICMANAGE,
        API_FAILED_RMS_SETEXPIRATION,
        WARN_E_SERIAL_INFO_NOT_FOUND,
        WARN_REQUIRED_PARAM,
        WARN_SIMCARD_PARAM,
        ERR_NO_NETWORK,
        ERR_UNKNOWN,
    }

}
