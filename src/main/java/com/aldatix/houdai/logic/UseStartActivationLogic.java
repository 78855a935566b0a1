/*
 * Declares a use-start activation step that takes no arguments and returns a plain result holder.
 * A new holder reports OK with null errorCode and planName. ACTIVATION_ERROR and LICENSE_EXPIRE
 * are the only other outcomes the enum allows.
 */
package com.aldatix.houdai.logic;

public interface UseStartActivationLogic {

    public UseStartActivationResult doUseStartActivation();

    static public class UseStartActivationResult {

        private UseStartActivationResultCode resultCode = UseStartActivationResultCode.OK;
        private String errorCode = null;
        private String planName = null;
        public UseStartActivationResultCode getResultCode() {
            return resultCode;
        }
        public void setResultCode(UseStartActivationResultCode res ) {
            this.resultCode = res;
        }
        public String getErrorCode( ) {
            return errorCode;
        }
        public void setErrorCode( String code ) {
            this.errorCode = code;
        }
        public String getPlanName( ) {
            return planName;
        }
        public void setPlanName( String str ) {
            this.planName = str;
        }
    }

    static public enum UseStartActivationResultCode {
        OK,
        ACTIVATION_ERROR,
        LICENSE_EXPIRE
    }

}
