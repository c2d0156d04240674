package com.amazon.avod.util;

import amazon.android.config.ConfigBase;
import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.amazon.avod.R;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

/**
 * Checks for new client versions.
 */
public class ClientUpdateManager {
    /** The extension for APK files. */
    private static final String APK_EXTENSION = ".apk";
    /**
     * Used whenever the configured update URL is missing or does not name an APK.
     */
    private static final String ANDROID_MARKET_AVOD_URI = "market://details?id=com.amazon.avod";

    /**
     * A simple static singleton holder
     */
    private static final class SingletonHolder {

        /**
         * The instance of the client update manager.
         */
        public static final ClientUpdateManager INSTANCE = new ClientUpdateManager();
    }

    /**
     * @return The singleton instance.
     */
    public static ClientUpdateManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /** The configuration for this component.*/
    private final ClientUpdateManagerConfig mConfig;

    /**
     * Creates a new {@link ClientUpdateManager} instance.
     */
    private ClientUpdateManager() {
        this(new ClientUpdateManagerConfig());
    }

    /**
     * Creates a new {@link ClientUpdateManager} instance.
     * @param config The configuration for this component
     */
    @VisibleForTesting
    ClientUpdateManager(final ClientUpdateManagerConfig config) {
        mConfig = config;
    }

    private PackageManager mPackageManager;
    private String mPackageName;

    /**
     * Must be called before isUpdateRequired
     * @param context The context to initialize the class. The package manager and package name
     * are taken from it.
     */
    public void initialize(final Context context) {
        // Must be called before isUpdateRequired or showUpdateDialogIfNecessary. Otherwise the
        // checkState calls there throw IllegalStateException.
        Preconditions.checkNotNull(context);
        mPackageManager = Preconditions.checkNotNull(context.getPackageManager());
        mPackageName = Preconditions.checkNotNull(context.getPackageName());
    }

    /**
     * @return True if the application version is lower than the minimum required version.
     * False, otherwise.
     */
    public boolean isUpdateRequired() {
        Preconditions.checkState(mPackageManager != null);
        Preconditions.checkState(mPackageName != null);

        // Server-supplied, with a default of 0. With the default, no non-negative versionCode is
        // below it, so no update is required.
        int minRequiredAppVersion = mConfig.getMinRequiredAppVersion();

        try {
            final PackageInfo packageInfo = mPackageManager.getPackageInfo(mPackageName, 0);
            final int currentPackageVersion = packageInfo.versionCode;
            // A strict comparison: a client whose versionCode equals the minimum is not forced to
            // update.
            return currentPackageVersion < minRequiredAppVersion;
        } catch (final PackageManager.NameNotFoundException e) {
            // Unlikely.
            DLog.exception(e, "couldn't read application version");
        }

        // If the package cannot be read, the method reports that no update is needed, so the app
        // is not blocked.
        return false;
    }

    /**
     * Notifies the user that an update is required. This will forward the user to
     * the update location once the dialog is accepted.
     * @param activity An activity to parent the dialog to.
     */
    public void showUpdateDialogIfNecessary(final Activity activity) {
        Preconditions.checkNotNull(activity);

        // Ensure we have an activity that can display a modal dialog.
        if ((!activity.isFinishing()) && isUpdateRequired()) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            builder.setTitle(R.string.force_upgrade_message_header);
            builder.setMessage(R.string.force_upgrade_message);
            builder.setPositiveButton(R.string.upgrade_ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            onUpdateButtonClicked(activity);
                        }
                    });
            // Not cancelable, so back or an outside tap cannot dismiss it. The only way out is the
            // update button, which always finishes the activity.
            builder.setCancelable(false);
            builder.show();
        }
    }

    /**
     * Runs when the update button is clicked.
     * @param activity The activity that created the dialog
     */
    private void onUpdateButtonClicked(final Activity activity) {
        Uri appUpgradeUri = Uri.parse(getUpdateUri());
        DLog.log("Updating app from ", DLog.sanitize(appUpgradeUri));

        final Intent appUpgradeIntent = new Intent(Intent.ACTION_VIEW);
        appUpgradeIntent.setData(appUpgradeUri);
        try {
            // Throws ActivityNotFoundException when nothing can open the URI, for example a
            // market: link with no store installed. It is logged, and the activity still finishes
            // below.
            activity.startActivity(appUpgradeIntent);
        } catch (ActivityNotFoundException e) {
            // No activity can handle the update URI.
            DLog.error("Cannot fire app update intent");
        }
        // Runs whether or not the intent started, so the user cannot continue in this activity
        // below the required version.
        activity.finish();
    }

    /**
     * Get the uri for which the user will be taken in order to upgrade.
     * This is either an apk uri or the market uri of the app
     * @return the Uri to redirect to
     */
    private String getUpdateUri() {
        String appUpdateUrl = mConfig.getAppUpdateURL();
        // The check is a substring match on ".apk" anywhere in the URL, not only at the end. A
        // null or non-APK URL falls back to the market URI.
        if (appUpdateUrl == null || !appUpdateUrl.contains(APK_EXTENSION)) {
            appUpdateUrl = ANDROID_MARKET_AVOD_URI;
        }
        return appUpdateUrl;
    }

    /**
     * Configuration class for the client update manager.
     */
    @VisibleForTesting
    static class ClientUpdateManagerConfig extends ConfigBase {
        /** The minimum required app version. */
        private final ConfigurationValue<Integer> mMinRequiredAppVersion = newIntConfigValue(
                "minimumRequiredVersion", 0, ConfigType.SERVER);

        /** The URL for directing a user to make a client update. */
        private final ConfigurationValue<String> mAppUpdateURL = newStringConfigValue(
                "appUpdateUrl", null, ConfigType.SERVER);

        /** The latest version. */
        private final ConfigurationValue<Integer> mLatestVersion = newIntConfigValue(
                "latestVersion", 0, ConfigType.SERVER);

        /**
         * Creates a new {@link ClientUpdateManagerConfig} instance.
         */
        protected ClientUpdateManagerConfig() {
            super(null);
        }

        /**
         * @return The minimum required application version.
         */
        public int getMinRequiredAppVersion() {
            return mMinRequiredAppVersion.getValue();
        }

        /**
         * @return The URL at which the client can be updated.
         */
        public String getAppUpdateURL() {
            return mAppUpdateURL.getValue();
        }

        /**
         * @return The latest version.
         */
        public int getLatestVersion() {
            return mLatestVersion.getValue();
        }
    }
}
