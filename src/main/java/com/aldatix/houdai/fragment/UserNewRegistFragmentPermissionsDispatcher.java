/*
 * Routes the GET_ACCOUNTS check for UserNewRegistFragment. complementMailWithCheck fills the email
 * fields at once when the permission is held, or else requests it under REQUEST_COMPLEMENTMAIL.
 * onRequestPermissionsResult later calls complementMail or deniedPermission depending on the
 * answer.
 */
package com.aldatix.houdai.fragment;

import permissions.dispatcher.PermissionUtils;

final class UserNewRegistFragmentPermissionsDispatcher {
  private static final int REQUEST_COMPLEMENTMAIL = 1;

  private static final String[] PERMISSION_COMPLEMENTMAIL = new String[] {"android.permission.GET_ACCOUNTS"};

  private UserNewRegistFragmentPermissionsDispatcher() {
  }

  static void complementMailWithCheck(UserNewRegistFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_COMPLEMENTMAIL)) {
      target.complementMail();
    } else {
      target.requestPermissions(PERMISSION_COMPLEMENTMAIL, REQUEST_COMPLEMENTMAIL);
    }
  }

  static void onRequestPermissionsResult(UserNewRegistFragment target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_COMPLEMENTMAIL:
        // When the target SDK is below 23 and the permission is not actually held, the denial path
        // runs without looking at grantResults. Otherwise the grant results decide.
        if (PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_COMPLEMENTMAIL)) {
          target.deniedPermission();
        } else {
          if (PermissionUtils.verifyPermissions(grantResults)) {
            target.complementMail();
          } else {
            target.deniedPermission();
          }
        }
        break;
      // Results for any other request code are ignored.
      default:
        break;
    }
  }
}
