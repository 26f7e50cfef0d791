/*
 * Reports whether every permission in Constants.ALL_REQUIRED_PERMISSION is granted to the given
 * activity. Below API 23 it always reports true, because permissions there are granted at install.
 */
package com.callerix.backupapk.commons;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.callerix.backupapk.Constants;

public abstract class PermissionUtil {

    public static boolean isAllPermissionGranted(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and up, an empty permission list counts as not granted.
            if (Constants.ALL_REQUIRED_PERMISSION.length == 0) {
                return false;
            }
            for (String p : Constants.ALL_REQUIRED_PERMISSION) {
                if (ActivityCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
}
