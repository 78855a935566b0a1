/*
 * Looks up installed package versions through PackageManager and decides whether an update exists
 * by comparing an installed version with a product version. It compares either integer version
 * codes or dotted version names. The lookups return -1 or null when the package is not installed.
 */
package com.aldatix.houdai.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class VersionCheckUtil {

    private static final String TAG = VersionCheckUtil.class.getName();

    private Context mContext;

    public VersionCheckUtil(Context context) {
        mContext = context;
    }

    public int getInstallPackageVersionCode(String installPackageName) {
        PackageManager packageManager = mContext.getPackageManager();
        PackageInfo info;
        try {
            info = packageManager.getPackageInfo(installPackageName,
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, String.format("%s is not installed", installPackageName));
            // The -1 sentinel is below any real version code, so getUpdateExistsByVersionCode(-1,
            // 5) reports an update.
            return -1;
        }

        return info.versionCode;
    }

    public String getInstallPackageVersionName(String installPackageName) {
        PackageManager packageManager = mContext.getPackageManager();
        PackageInfo info;
        try {
            info = packageManager.getPackageInfo(installPackageName,
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, String.format("%s is not installed", installPackageName));
            return null;
        }

        return info.versionName;
    }

    public boolean getUpdateExistsByVersionCode(int installVersionCode, int productVersionCode) {
        // True only when the installed code is strictly lower. Equal codes, such as 7 vs 7, give
        // false.
        if (installVersionCode < productVersionCode) {
            return true;
        }

        return false;
    }

    /**
     * Compares dot-separated segments, numerically when both are digits and otherwise as strings,
     * left to right, stopping at the first difference.
     * Example: "1.2" vs "1.3" gives true. When the shorter one is a prefix of the other, as in
     * "1.2" vs "1.2.1", the result is false.
     */
    public boolean getUpdateExistsByVersionName(String installVersionName, String productVersionName) {

        // "." は正規表現のためエスケープして区切る
        String[] install = installVersionName.split("\\.");
        String[] product = productVersionName.split("\\.");

        int len;
        // Only the segments the two names have in common are compared, so the length of the
        // shorter split sets the loop bound.
        if (install.length <= product.length) {
            len = install.length;
        } else {
            len = product.length;
        }


        for(int i = 0; i < len; i++){

            int result = compareSegment(install[i], product[i]);
            if(result < 0){
                return true;
            }
            if(result > 0){
                return false;
            }
        }
        return false;
    }

    private static int compareSegment(String a, String b) {
        // Both segments must be all digits to be compared as numbers. A segment such as "1a" falls
        // back to comparing the strings character by character.
        if (a.matches("\\d+") && b.matches("\\d+")) {
            // Strips leading zeros but keeps one digit, so "007" becomes "7" and "0" stays "0".
            // Comparing by length and then by text avoids parsing and overflow for very long
            // numbers.
            String x = a.replaceFirst("^0+(?=\\d)", "");
            String y = b.replaceFirst("^0+(?=\\d)", "");
            // A longer digit string is the larger number. For example, "010" vs "9" becomes "10"
            // vs "9", lengths 2 and 1, giving 1.
            if (x.length() != y.length()) {
                return x.length() - y.length();
            }
            return x.compareTo(y);
        }
        return a.compareTo(b);
    }
}
