package com.amazon.avod.secondscreen.activity.intent;

import android.content.Context;
import android.content.Intent;

import com.amazon.avod.secondscreen.SecondScreenIntentHelper;
import com.amazon.avod.secondscreen.SecondScreenManager;
import com.amazon.messaging.common.registry.RemoteDeviceRegistry;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Basic factory to create appropriate {@link CompanionModeIntentTransformer} objects for a given {@link Intent}
 */
public class CompanionModeIntentTransformerFactory {
    private final Context mContext;
    private final RemoteDeviceRegistry mRemoteDeviceRegistry;
    private final SecondScreenManager mSecondScreenManager;

    /**
     * @param context the application {@link Context}
     * @param remoteDeviceRegistry the {@link RemoteDeviceRegistry}
     * @param secondScreenManager the {@link SecondScreenManager}
     */
    public CompanionModeIntentTransformerFactory(@Nonnull final Context context, 
            @Nonnull final RemoteDeviceRegistry remoteDeviceRegistry,
            @Nonnull final SecondScreenManager secondScreenManager) {
        this.mContext = Preconditions.checkNotNull(context, "context");
        this.mRemoteDeviceRegistry = Preconditions.checkNotNull(remoteDeviceRegistry, "registry");
        this.mSecondScreenManager = Preconditions.checkNotNull(secondScreenManager, "ssManager");
    }

    /**
     * Creates a transformer for the given {@link Intent}
     * @param intentToTransform the {@link Intent} to transform
     */
    @Nonnull
    public CompanionModeIntentTransformer createIntentTransformerForIntent(@Nonnull final Intent intentToTransform) {
        final CompanionModeIntentTransformer intentTransformer;
        // External intents are checked before WhisperPlay ones, so an intent that passes both
        // checks gets the external transformer. An intent matching neither gets a no-op
        // transformer rather than null, so this method always returns a transformer.
        if (SecondScreenIntentHelper.isExternalIntent(intentToTransform)) {
            intentTransformer = new ExternalIntentTransformer(mRemoteDeviceRegistry, mContext);
        } else if (SecondScreenIntentHelper.isWhisperPlayIntent(intentToTransform)) {
            intentTransformer = new WhisperPlayIntentTransformer(mContext, mRemoteDeviceRegistry, mSecondScreenManager);
        } else {
            intentTransformer = new NoOpIntentTransformer();
        }
        return intentTransformer;
    }
}
