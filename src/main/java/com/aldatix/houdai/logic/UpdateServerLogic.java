/*
 * Declares an update check for a version code whose reply reduces an XML node to a single true or
 * false flag.
 */
package com.aldatix.houdai.logic;

import com.aldatix.snhodai.logic.lib.util.DomUtil;

import org.w3c.dom.Node;

public interface UpdateServerLogic {

    public UpdateServerResultModel doAppStoreUpdate(int versioncode);

    static public class UpdateServerResultModel {

        private boolean bUpdate = false;

        public boolean isUpdate() {
            return bUpdate;
        }

        public void setUpdate(boolean bUpdate) {
            this.bUpdate = bUpdate;
        }

        /**
         * Reads the int under the Boolean element, passing 0 as the third argument. Only a value
         * of exactly 1 sets the flag; 0, 2 or -1 all give false and overwrite any value set
         * earlier through setUpdate.
         */
        public void setUpdateServerResult(Node is) {

            int nUpdate = DomUtil.getIntValueFromNodeList(is, "Boolean", 0);
            this.bUpdate = (nUpdate == 1);
        }
    }

}
