/*
 * Declares the serial authentication call and its result: a mutable holder for a result code plus
 * an optional error code, and the codes that sort failures into an extension group and a
 * new-registration group, each with its own unknown case.
 */
package com.aldatix.houdai.logic;

public interface SerialInputAuthLogic {

    /**
     * Takes the entered serial as it is; the interface sets no rule for null or format.
     */
    public SerialInputAuthResult doSerialInputAuth(String serial);

    /**
     * A fresh result already reads as OK with a null errorCode; the success path sets no code.
     */
    static public class SerialInputAuthResult {

        private SerialInputAuthResultCode resultCode = SerialInputAuthResultCode.OK;
        private String errorCode = null;

        public SerialInputAuthResultCode getResultCode() {
            return resultCode;
        }

        public void setResultCode(SerialInputAuthResultCode res) {
            this.resultCode = res;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(String code) {
            this.errorCode = code;
        }

    }

    static public enum SerialInputAuthResultCode {
        OK,
        SERIAL_CHECK,
        EXTEND_ALREADY_USED,
        EXTEND_INVALID_SERIAL,
        EXTEND_NOT_EXPIRED,
        EXTEND_UNKNOWN,
        NEW_REGIST_ALREADY_USED,
        NEW_REGIST_INVALID_SERIAL,
        NEW_REGIST_REGISTERED_USER,
        NEW_REGIST_UNKNOWN
    }

}
