/*
 * Registers the app's default shared preferences file with Android's backup framework, so those
 * preferences take part in backup and restore under one helper key.
 */
package com.amazon.avod;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

public class AVODBackupAgent extends BackupAgentHelper {

    // A key to uniquely identify the set of backup data
    private static final String PREFERENCE_BACKUP_KEY = "avod_pref_backup";

    @Override
    public void onCreate() {
        // The default preferences file is named after the package plus "_preferences", which is
        // the name Android uses for default shared preferences.
        String defaultPreferenceFileName = getPackageName() + "_preferences";
        SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this, defaultPreferenceFileName);
        addHelper(PREFERENCE_BACKUP_KEY, helper);
    }
}
