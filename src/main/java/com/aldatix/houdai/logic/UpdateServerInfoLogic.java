/*
 * Declares a lookup of update information for a version code. The reply holds a single string that
 * starts as an empty string rather than null.
 */
package com.aldatix.houdai.logic;

public interface UpdateServerInfoLogic {

    public UpdateServerInfoModel doAppStoreUpdateInfo(int versioncode);

    static public class UpdateServerInfoModel {

        private String updateInfo = "";

        public String getUpdateInfo() {
            return updateInfo;
        }

        public void setUpdateInfo(String updateInfo) {
            this.updateInfo = updateInfo;
        }
    }



}
