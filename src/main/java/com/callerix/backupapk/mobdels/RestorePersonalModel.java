package com.callerix.backupapk.mobdels;

/**
 * One kind of personal data whose backup can be restored: its title, icon resource and the
 * record count on the device.
 */
public class RestorePersonalModel extends BackupPersonalModel {

    public RestorePersonalModel(String appName, int icon, int nummber) {
        super(appName, icon, nummber);
    }
}
