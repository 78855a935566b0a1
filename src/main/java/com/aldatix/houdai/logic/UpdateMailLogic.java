/*
 * Declares a mail update that takes no arguments and reports one of four result codes.
 */
package com.aldatix.houdai.logic;

public interface UpdateMailLogic {

    UpdateMailResultCode doUpdateMail();

    public enum UpdateMailResultCode {
        OK,
        API_ERROR,
        NO_USER_DATA,
        RECENT_DATA
    }

}
