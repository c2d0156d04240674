package com.amazon.avod;

import static org.junit.Assert.assertArrayEquals;

import android.app.Application;
import android.app.backup.BackupAgentHelper;
import android.preference.PreferenceManager;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The manifest's backup agent backs up the preferences file that holds the user's settings. (The platform's file
 * backup is native code that Robolectric doesn't run, so the test reads what the agent hands it.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AVODBackupAgentTest {
    @Test
    public void theBackupAgentBacksUpTheUserSettings() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final String agentName = app.getApplicationInfo().backupAgentName;

        final BackupAgentHelper agent = (BackupAgentHelper) Robolectric.buildBackupAgent(
                Class.forName(agentName).asSubclass(BackupAgentHelper.class)).create().get();

        final Map<String, ?> helpers = ReflectionHelpers.getField(agent.getDispatcher(), "mHelpers");
        assertArrayEquals(new String[] {PreferenceManager.getDefaultSharedPreferencesName(app)},
                ReflectionHelpers.getField(helpers.get("avod_pref_backup"), "mPrefGroups"));
    }
}
