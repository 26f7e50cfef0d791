/*
 * Holds one installed app for the Backup list. The adapter reads the app's name, version and icon,
 * and the APK copy reads its file and name. The date and the package name have setters but no
 * getters here.
 */
package com.callerix.backupapk.mobdels;

import android.graphics.drawable.Drawable;

import java.io.File;
import java.util.Date;

/**
 * An installed app offered for backup; file is its APK.
 */
public class BackupAppsModel {
    private String appname;
    private Date date;
    private String packageName;
    private String versionName;
    /**
     * This is the APK that gets copied; ListBackupActivity names the copy after appname.
     */
    private File file;
    private Drawable icon;

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
