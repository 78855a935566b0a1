/*
 * Declares a serial-input activation step that takes no arguments and returns a plain result
 * holder. A new holder starts with resultCode OK and null errorCode and planName. A caller reading
 * a holder that no setter has touched therefore sees success with no plan name.
 */
package com.aldatix.houdai.logic;

public interface SerialInputActivationLogic {

    public SerialInputActivationResult doSerialActivation();

    static public class SerialInputActivationResult {

        private SerialInputActivationResultCode resultCode = SerialInputActivationResultCode.OK;
        private String errorCode = null;
        private String planName = null;

        public SerialInputActivationResultCode getResultCode() {
            return resultCode;
        }

        public void setResultCode(SerialInputActivationResultCode res) {
            this.resultCode = res;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(String code) {
            this.errorCode = code;
        }

        public String getPlanName() {
            return planName;
        }

        public void setPlanName(String str) {
            this.planName = str;
        }

    }

    static public enum SerialInputActivationResultCode {
        OK,
        ACTIVATION_UNKNOWN
    }

}
