/*
 * Builds the restore list from APK files stored directly in the backup folder, parsing each
 * archive through PackageManager to load its icon. Subfolders are not searched. Files that are
 * empty, lack a lowercase .apk ending, or cannot be parsed are left out.
 */
package com.callerix.backupapk.commons;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.callerix.backupapk.Constants;
import com.callerix.backupapk.mobdels.RestoreAppModel;

import java.io.File;
import java.util.ArrayList;

public class Utils {


    public static ArrayList<RestoreAppModel> loadBackupAPK(Context context) {
        ArrayList<RestoreAppModel> mAppsList = new ArrayList<>();
        File f = new File(Constants.BACKUP_FOLDER);
        // listFiles() returns null if the directory cannot be read; that too gives an empty list.
        File[] files = f.listFiles();
        if (f.exists() && f.isDirectory() && files != null) {
            for (File file : files) {
                if (file.length() > 0 && file.getPath().endsWith(".apk")) {
                    String filePath = file.getPath();
                    PackageManager packageManager = context.getPackageManager();
                    // getPackageArchiveInfo returns null for a file it cannot parse, and that file
                    // is skipped.
                    PackageInfo packageInfo = packageManager.getPackageArchiveInfo(filePath,
                            PackageManager.GET_ACTIVITIES);
                    if (packageInfo != null) {
                        final ApplicationInfo appInfo = packageInfo.applicationInfo;
                        // Pointing both source paths at the archive lets loadIcon read the icon
                        // from the APK file itself rather than from an installed copy.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                            appInfo.sourceDir = filePath;
                            appInfo.publicSourceDir = filePath;
                        }
                        Drawable icon = appInfo.loadIcon(context.getPackageManager());
                        RestoreAppModel restoreAppsModel = new RestoreAppModel();
                        restoreAppsModel.setIcon(icon);
                        restoreAppsModel.setFile(file);
                        restoreAppsModel.setPath(filePath);
                        // The display name is the file name, such as app.apk, not the label stored
                        // in the package.
                        restoreAppsModel.setAppname(file.getName());
                        restoreAppsModel.setDate(file.lastModified());
                        mAppsList.add(restoreAppsModel);
                    }
                }
            }
        }
        return mAppsList;

    }
}
