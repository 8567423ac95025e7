package com.obreno.apps.pregnancy.service;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

/**
 * Backs up user preferences
 */
public class CloudBackupAgent extends BackupAgentHelper {

    @Override
    public void onCreate() {
        // set up the helper with all the preferences of interest
        addHelper("prefs", new SharedPreferencesBackupHelper(this, "user_preferences"));
    }
}
