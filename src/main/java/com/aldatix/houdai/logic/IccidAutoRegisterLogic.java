/*
 * Declares the contract for registering a SIM's ICCID with a remote service. doAutoRegister sends
 * device and carrier details and returns a result model that stores the raw result code as a
 * string and turns it into IccidAutoRegisterResultCode on demand. The implementation fills the
 * model from the service's JSON response, and callers branch on the enum value.
 */
package com.aldatix.houdai.logic;

import com.aldatix.snhodai.logic.lib.model.ApiResultModel;

public interface IccidAutoRegisterLogic {

    public enum IccidAutoRegisterResultCode {

        OK,

        INFO_INVALID_ICCID,

        INFO_ALREADY_USED,

        ERR_INVALID_SERIAL,

        API_FAILED_EXTSERIAL_ISSUE,

        API_FAILED_MASTERSERIAL_ISSUE,

        API_FAILED_RMS_ACTIVATION,

        API_FAILED_RMS_LICMANAGE,

        API_FAILED_RMS_SETEXPIRATION,

        API_FAILED_RMS_REGISTERED_USER,

        WARN_REQUIRED_PARAM,

        ERR_NO_NETWORK,

        ERR_UNKNOWN
    }

    public class IccidAutoRegisterResultModel extends ApiResultModel {


        /**
         * These field names match the JSON keys because the implementation maps the response with
         * Gson by field name. Renaming result_code, m_serial or license_str would leave them unset
         * after parsing.
         */
        private String result_code;

        private String m_serial;

        private String license_str;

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

        public String getResult_code() {
            return result_code;
        }

        public void setResult_code(String result_code) {
            this.result_code = result_code;
        }

        @Override
        public IccidAutoRegisterResultCode getEnumResultCode() {

            // The enum is re-derived from the stored string on every call, passing ERR_UNKNOWN as
            // the default enum value.
            return getResultCode(IccidAutoRegisterResultCode.class,
                                 result_code,
                                 IccidAutoRegisterResultCode.ERR_UNKNOWN);

        }

    }

    IccidAutoRegisterResultModel doAutoRegister(String androidId,
                                                String tel,
                                                String iccid,
                                                String carrierName,
                                                String carrierNumber);

}
