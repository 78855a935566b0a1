/*
 * Declares a lookup of the update URL for a version code, with a reply that reads the URL from an
 * XML node. The URL starts as an empty string and the result code starts as OK. The model has no
 * setter for the code, so it stays OK.
 */
package com.aldatix.houdai.logic;

import com.aldatix.snhodai.logic.lib.util.DomUtil;

import org.w3c.dom.Node;

public interface UpdateServerUrlLogic {

    public UpdateServerUrlModel doAppStoreUpdateUrl(int versioncode);

    static public class UpdateServerUrlModel {

        private String updateUrl = "";

        private UpdateServerUrlResultCode resultCode = UpdateServerUrlResultCode.OK;

        public UpdateServerUrlResultCode getResultCode() {
            return this.resultCode;
        }

        public String getUpdateUrl() {
            return this.updateUrl;
        }

        public void setUpdateUrl(String updateUrl) {
            this.updateUrl = updateUrl;
        }

        /**
         * Overwrites any URL stored earlier through setUpdateUrl with the text under the String
         * element.
         */
        public void setUpdateServerInfo(Node is) {

            String strUpdateUrl = DomUtil.getStringValueFromNodeList(is, "String", "");
            this.updateUrl = strUpdateUrl;
        }

    }

    static public enum UpdateServerUrlResultCode {
        OK,
        ERR_NO_NETWORK
    }

}
