package com.callerix.backupapk.mobdels;

/**
 * One kind of personal data offered for backup: its title, icon resource and record count.
 */
public class BackupPersonalModel {
    private String appName;
    private int icon;
    private int nummber;

    public BackupPersonalModel(String appName, int icon, int nummber) {
        this.appName = appName;
        this.icon = icon;
        this.nummber = nummber;
    }

    public String getAppName() {
        return appName;
    }

    public int getIcon() {
        return icon;
    }

    public int getNummber() {
        return nummber;
    }
}
