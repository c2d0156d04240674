/*
 * Keeps one activity view registered with the device's activity registrar while playback is
 * active, driven by status events that have already been published. A PLAYING event registers the
 * key, and a STOPPED or IDLE event deregisters it; any other event leaves the registration as it
 * is. The flag changes only after the registrar call returns. A failed call is logged and
 * swallowed, so the state stays as it was and the next matching event tries again.
 */
package com.amazon.messaging.common.whisperplay.internal.wpen;

import com.amazon.avod.messaging.event.ATVDeviceStatusEvent;
import com.amazon.avod.messaging.whisperplay.AIVActivityKey;
import com.amazon.avod.util.DLog;
import com.amazon.whisperlink.services.activity.ActivityRegistrarUtil;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

/**
 * This class registers/deregisters the AIVActivityView to the activity manager on the device
 */
public class ActivityViewRegistrationDelegate {

    /**
     * Records whether the last registerActivity call succeeded, so repeated PLAYING events do not
     * register twice and repeated STOPPED or IDLE events do not deregister twice.
     */
    private final AtomicBoolean mIsActivityViewRegistered = new AtomicBoolean(false);

    @Nonnull
    private final AIVActivityKey mActivityKey;

    private final ActivityRegistrarUtil mActivityRegistrarUtil;

    @VisibleForTesting
    ActivityViewRegistrationDelegate(@Nonnull final ActivityRegistrarUtil activityRegistrarUtil) {
        // One key is created per delegate and used for both registering and deregistering, so
        // deregistration targets the same entry that registration added.
        mActivityKey = new AIVActivityKey();
        mActivityRegistrarUtil = Preconditions.checkNotNull(activityRegistrarUtil);
    }

    public ActivityViewRegistrationDelegate() {
        // The production path uses the registrar's shared instance, while the package-private
        // constructor lets tests pass their own registrar.
        this(ActivityRegistrarUtil.getInstance());
    }

    /**
     * Register or deregister the activity view based on the published event.
     *
     * @param statusEvent cannot be null
     */
    public void onSuccessfullyPublishedEvent(@Nonnull final ATVDeviceStatusEvent statusEvent) {
        Preconditions.checkNotNull(statusEvent);

        final ATVDeviceStatusEvent.StatusEventName eventName =
                ATVDeviceStatusEvent.StatusEventName.fromString(statusEvent.getEventName());

        switch (eventName) {
        case PLAYING:
            if (!mIsActivityViewRegistered.get()) {
                try {
                    mActivityRegistrarUtil.registerActivity(mActivityKey);
                    // Set only after registerActivity returns; if it throws, the flag stays false
                    // and the next PLAYING event retries.
                    mIsActivityViewRegistered.set(true);
                } catch (final RuntimeException ex) {
                    DLog.exception(ex, "Exception when calling ActivityRegistrarUtil#registerActivity(" + mActivityKey + ")");
                }
            }
            break;
        case STOPPED:
        case IDLE:
            if (mIsActivityViewRegistered.get()) {
                try {
                    mActivityRegistrarUtil.deregisterActivity(mActivityKey);
                    // Cleared only after deregisterActivity returns, so a failed deregistration is
                    // retried on the next STOPPED or IDLE event.
                    mIsActivityViewRegistered.set(false);
                } catch (final RuntimeException ex) {
                    DLog.exception(ex, "Exception when calling ActivityRegistrarUtil#deregisterActivity(" + mActivityKey + ")");
                }
            }
            break;
        // Other events, such as BUFFERING or PAUSED, keep whatever registration is current.
        default:
            break;
        }
    }
}
