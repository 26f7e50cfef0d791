/*
 * Shared constants: two integer codes, the external-storage Backup folder path built with the
 * platform separator, and the storage-write permission to request.
 */
package com.callerix.backupapk;

import android.Manifest;
import android.os.Environment;

import java.io.File;

public class Constants {

    public static final int APPS = 4;
    public static final int PERSONAL = 5;
    private static final String BASE_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator;
    public static final String BACKUP_FOLDER = BASE_PATH + "Backup" + File.separator;
    public static String[] ALL_REQUIRED_PERMISSION = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

}
