/*
 * Builds the alert dialog shown when there is no network connection. Its title, message and
 * settings-button label come from NetworkingStringProvider, and it has a Cancel button. The accept
 * action opens the system wireless settings screen from the calling activity.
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
 * Creates the no-connection dialog using the standard dialog builder.
 */
public class UnifiedDialogsUnavailableFactory implements UnifiedDialogsFactory {
    private final DialogBuilderFactory mDialogBuilderFactory;
    private final NetworkingStringProvider mNetworkingStringProvider;
    
    @Inject
    public UnifiedDialogsUnavailableFactory(final DialogBuilderFactory dialogBuilderFactory) {
        mDialogBuilderFactory = dialogBuilderFactory;
        // The string provider comes from its shared instance, so Dagger supplies only the builder
        // factory.
        mNetworkingStringProvider = NetworkingStringProvider.getInstance();
    }
    
    @Override
    public AlertDialog createNoConnectionDialog(final Activity activity) {
        // Returns the created dialog without showing it; the caller decides when to call show.
        return mDialogBuilderFactory.newBuilder(activity)
                .setTitle(mNetworkingStringProvider.getNoInternetDialogTitle())
                .setMessage(mNetworkingStringProvider.getNoInternetDialogMessage())
                .setAcceptButtonText(mNetworkingStringProvider.getNoInternetDialogSettingsButtonLabel())
                .setCancelButtonText(R.string.cancel)
                .setAcceptAction(new DialogClickAction() {
                    
                    @Override
                    public void executeAction(final DialogInterface dialogInterface) {
                        final Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                        // FLAG_ACTIVITY_NO_HISTORY keeps the settings screen out of the back stack
                        // once the user leaves it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        activity.startActivity(intent);
                    }
                })
                .create();
    }

}
