/*
 * Gates RealAffiliateFragment's SIM read behind READ_PHONE_STATE.
 * getSimCardInfoNeedsPermissionWithCheck calls the reader at once when the permission is held, and
 * otherwise requests it under request code 0. onRequestPermissionsResult then calls either the
 * reader or deniedPermission.
 */
package com.aldatix.houdai.fragment;

import permissions.dispatcher.PermissionUtils;

@SuppressWarnings({"unused"})
final class RealAffiliateFragmentPermissionsDispatcher {
    // This request code is the only one onRequestPermissionsResult acts on.
    private static final int REQUEST_GETSIMCARDINFONEEDSPERMISSION = 0;

    private static final String[] PERMISSION_GETSIMCARDINFONEEDSPERMISSION = new String[] {"android.permission.READ_PHONE_STATE"};


    private RealAffiliateFragmentPermissionsDispatcher() {
    }

    static void getSimCardInfoNeedsPermissionWithCheck(RealAffiliateFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_GETSIMCARDINFONEEDSPERMISSION)) {
            target.getSimCardInfoNeedsPermission();
        } else {
            target.requestPermissions(PERMISSION_GETSIMCARDINFONEEDSPERMISSION, REQUEST_GETSIMCARDINFONEEDSPERMISSION);
        }
    }

    static void onRequestPermissionsResult(RealAffiliateFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_GETSIMCARDINFONEEDSPERMISSION:
                // With a target SDK below 23 the runtime grant results do not apply, so the actual
                // permission state is checked instead.
                if (PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_GETSIMCARDINFONEEDSPERMISSION)) {
                    target.deniedPermission();
                } else {
                    // The reader runs only when verifyPermissions reports the results as granted;
                    // any other outcome goes to deniedPermission.
                    if (PermissionUtils.verifyPermissions(grantResults)) {
                        target.getSimCardInfoNeedsPermission();
                    } else {
                        target.deniedPermission();
                    }
                }
                break;
            // Any other request code is ignored.
            default:
                break;
        }
    }
}
