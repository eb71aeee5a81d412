/*
 * Small null-tolerant checks for strings and lists, plus a lookup of the app's own versionCode
 * from the package manager.
 */
package com.dalvitec.tseven.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;

public class Utils {

    public static boolean isStringEmpty(String str) {
        // trim() makes a whitespace-only string count as empty, so "  " returns true just like
        // null.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isListNoData(List<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * 版本号 versionCode，取不到时为0
     */
    public static int getVersion(Context context) {
        try {
            // Queries this app's own package with no extra flags; versionCode is the integer build
            // number.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
