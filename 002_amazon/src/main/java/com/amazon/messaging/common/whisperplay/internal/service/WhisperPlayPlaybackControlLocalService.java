/*
 * Android bound service hosting WhisperPlay playback control. The default constructor supplies one
 * WhisperPlayPlaybackControlService as the only processor, and onBind returns a LocalBinder
 * through which in-process callers get this instance. Unlike the messaging service, it has no
 * initialize step.
 */
package com.amazon.messaging.common.whisperplay.internal.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.amazon.whisperlink.services.WPProcessor;
import com.amazon.whisperlink.services.android.DefaultAndroidWhisperPlayService;
import com.google.common.annotations.VisibleForTesting;

public class WhisperPlayPlaybackControlLocalService extends DefaultAndroidWhisperPlayService {
    private final WPProcessor[] mWpProcessors;
    private final IBinder mBinder;

    public WhisperPlayPlaybackControlLocalService() {
        this(new WPProcessor[] {new WhisperPlayPlaybackControlService()});
    }

    @VisibleForTesting
    WhisperPlayPlaybackControlLocalService(final WPProcessor[] wpProcessors) {
        // The array is kept as passed, not copied, and getProcessors returns it as is.
        mWpProcessors = wpProcessors;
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

    public class LocalBinder extends Binder {

        public WhisperPlayPlaybackControlLocalService getService() {
            return WhisperPlayPlaybackControlLocalService.this;
        }
    }
}
