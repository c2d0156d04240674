/*
 * Android bound service that hosts a single WhisperPlayMessagingService as its only WhisperPlay
 * processor. Binding returns a LocalBinder whose getService gives in-process callers this
 * instance. Callers use that instance to call initialize, which hands the message handler and
 * executor to the messaging service. Until that happens, incoming messages wait up to five seconds
 * and are then dropped.
 */
package com.amazon.messaging.common.whisperplay.internal.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.amazon.messaging.common.IncomingMessageHandler;
import com.amazon.whisperlink.services.WPProcessor;
import com.amazon.whisperlink.services.android.DefaultAndroidWhisperPlayService;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;

/**
 * This class contains only logic related to the WhisperPlay service lifecycle.
 * Actual message processing related logic is contained within
 * {@link com.amazon.messaging.common.whisperplay.internal.service.WhisperPlayMessagingService}
 *
 */
public class WhisperPlayMessagingLocalService extends DefaultAndroidWhisperPlayService {
    private final WPProcessor[] mWpProcessors;
    private final WhisperPlayMessagingService mWhisperPlayMessagingService;
    private final IBinder mBinder;

    public WhisperPlayMessagingLocalService() {
        this(new WhisperPlayMessagingService());
    }

    @VisibleForTesting
    WhisperPlayMessagingLocalService(@Nonnull final WhisperPlayMessagingService whisperPlayMessagingService) {
        mWhisperPlayMessagingService = Preconditions.checkNotNull(whisperPlayMessagingService);
        // The array is built once, and every getProcessors call returns this same instance.
        mWpProcessors = new WPProcessor[] {mWhisperPlayMessagingService};
        mBinder = new LocalBinder();
    }

    @Override
    protected WPProcessor[] getProcessors() {
        return mWpProcessors;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return mBinder;
    }

    //set necessary dependencies for the whisperplay
    //processor.
    public void initialize(@Nonnull final IncomingMessageHandler messageHandler,
                           @Nonnull final ExecutorService executorService) {
        // Forwards to the messaging service, which throws IllegalStateException on a second call,
        // so this must run exactly once per instance.
        mWhisperPlayMessagingService.initialize(messageHandler, executorService);
    }

    public class LocalBinder extends Binder {

        public WhisperPlayMessagingLocalService getService() {
            return WhisperPlayMessagingLocalService.this;
        }
    }

}
