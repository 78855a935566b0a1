/*
 * Declares a license cache update for a single device ID that returns an UpdateLicenseCacheModel.
 */
package com.aldatix.houdai.logic;

import com.aldatix.houdai.model.UpdateLicenseCacheModel;

public interface UpdateLicenseCacheLogic {

    UpdateLicenseCacheModel updateLicenseCache(String deviceId);

}
