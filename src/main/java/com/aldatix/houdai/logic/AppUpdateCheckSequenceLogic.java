/*
 * Declares two update-check flags plus the update info text and URL.
 */
package com.aldatix.houdai.logic;

public interface AppUpdateCheckSequenceLogic {
	boolean checkAppUpdate();

	boolean checkUpdate();

	String getAppUpdateInfo();

	String getAppUpdateUrl();
}
