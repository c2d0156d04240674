/*
 * Builds the no-internet-connection AlertDialog for big-screen devices through the injected
 * DialogBuilderFactory. Title, message and accept label come from the NetworkingStringProvider
 * shared instance, and the cancel label comes from resources. Accepting the dialog opens the
 * system Wi-Fi settings screen from the calling activity.
 */
package com.amazon.avod.client.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.amazon.avod.R;

import javax.inject.Inject;

/**
 * Provides Big Screen-style {@link android.app.AlertDialog}s for unified dialogs, such as the
 * No Internet Connection dialog.
 */
public class BigScreenUnifiedDialogsUnavailableFactory implements UnifiedDialogsFactory {
    private final DialogBuilderFactory mDialogBuilderFactory;
    private final NetworkingStringProvider mNetworkingStringProvider;

    @Inject
    public BigScreenUnifiedDialogsUnavailableFactory(final DialogBuilderFactory dialogBuilderFactory) {
        mDialogBuilderFactory = dialogBuilderFactory;
        // Only the builder factory comes through injection; the string provider is fetched from
        // its shared instance here.
        mNetworkingStringProvider = NetworkingStringProvider.getInstance();
    }

    /**
     * @return The no connection dialog.
     */
    @Override
    public AlertDialog createNoConnectionDialog(final Activity activity) {
        return mDialogBuilderFactory.newBuilder(activity)
                .setTitle(mNetworkingStringProvider.getNoInternetDialogTitle())
                .setMessage(mNetworkingStringProvider.getNoInternetDialogMessage())
                .setAcceptButtonText(mNetworkingStringProvider.getNoInternetDialogSettingsButtonLabel())
                .setCancelButtonText(R.string.cancel)
                .setAcceptAction(new DialogClickAction() {
                    @Override
                    public void executeAction(final DialogInterface dialog) {
                        final Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        // FLAG_ACTIVITY_NO_HISTORY keeps the settings screen off the back stack
                        // once the user leaves it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        activity.startActivity(intent);
                    }
                })
                .create();
    }
}
