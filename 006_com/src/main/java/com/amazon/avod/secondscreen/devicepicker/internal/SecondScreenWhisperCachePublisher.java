/*
 * Sends a cache command for one item to remote devices, gated by configuration. The UI-thread
 * entry method checks the config flag for the request's sub entry point. If that flag is on, it
 * hands a profiled runnable to the injected executor. The runnable casts each device to
 * ATVRemoteDevice and lets the device filter pick the targets. It then sends each target a cache
 * command for the item's ASIN, with a per-device outgoing metrics context, recording attempt and
 * failure events. The four collaborators are set once in the constructor and only read afterwards.
 */
package com.amazon.avod.secondscreen.devicepicker.internal;

import com.amazon.avod.core.Item;
import com.amazon.avod.messaging.ATVRemoteDevice;
import com.amazon.avod.messaging.metrics.context.MetricsContextManager;
import com.amazon.avod.messaging.metrics.perf.SecondScreenMetrics;
import com.amazon.avod.messaging.metrics.perf.SecondScreenProfiler;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.secondscreen.SecondScreenConfig;
import com.amazon.avod.secondscreen.whispercache.SecondScreenWhisperCacheSubEntryPoint;
import com.amazon.avod.secondscreen.whispercache.WhisperCacheDeviceFilter;
import com.amazon.avod.threading.ProfiledRunnable;
import com.amazon.avod.threading.ThreadUtils;
import com.amazon.avod.util.DLog;
import com.amazon.messaging.common.MessageContext;
import com.amazon.messaging.common.exception.ConnectionException;
import com.amazon.messaging.common.remotedevice.RemoteDevice;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Cache content on 0, 1 or more devices depending on predefined rules.
 */
public class SecondScreenWhisperCachePublisher {

    private final MetricsContextManager mMetricsContextManager;
    private final ExecutorService mExecutorService;
    /**
     * The filter and metrics manager are passed as arguments into the static runnable factory, so
     * the runnable holds no reference to this publisher.
     */
    private final WhisperCacheDeviceFilter mWhisperCacheDeviceFilter;
    private final SecondScreenConfig mSecondScreenConfig;

    /**
     * Create an instance to cache content on devices, if applicable.
     * @param metricsContextManager metrics context manager
     * @param executorService executor service where the caching operations will run
     * @param whisperCacheDeviceFilter filters out devices for whisper caching
     * @param ssConfig 2S configuration
     */
    public SecondScreenWhisperCachePublisher(@Nonnull final MetricsContextManager metricsContextManager,
            @Nonnull final ExecutorService executorService,
            @Nonnull final WhisperCacheDeviceFilter whisperCacheDeviceFilter,
            @Nonnull final SecondScreenConfig ssConfig) {
        // Each checkNotNull throws NullPointerException here, so a missing collaborator fails at
        // construction rather than when the first request runs.
        mMetricsContextManager = Preconditions.checkNotNull(metricsContextManager);
        mExecutorService = Preconditions.checkNotNull(executorService);
        mWhisperCacheDeviceFilter = Preconditions.checkNotNull(whisperCacheDeviceFilter);
        mSecondScreenConfig = Preconditions.checkNotNull(ssConfig);
    }

    /**
     * Request to cache an item on all the devices.
     * @param allDevices all known devices from a device picker
     * @param item item to cache on devices
     * @param subEntryPoint sub entry point where the content is cached
     * @param userWatchSessionId user watch session ID
     */
    public void whisperCacheInForeground(@Nonnull final Collection<RemoteDevice> allDevices,
            @Nonnull final Item item,
            @Nonnull final SecondScreenWhisperCacheSubEntryPoint subEntryPoint,
            @Nullable final String userWatchSessionId) {
        // Only the check and the enqueue happen on the UI thread; sending commands is left to the
        // executor.
        ThreadUtils.throwIfNotOnUIThread();

        // subEntryPoint is not checked here, but a null value would still throw
        // NullPointerException from the enum switch in checkIfSubEntryPointIsAllowed.
        Preconditions.checkNotNull(allDevices);
        Preconditions.checkNotNull(item);

        // A disabled sub entry point is only logged: nothing is queued and no metric event is
        // recorded.
        final boolean isSubEntryPointAllowed = checkIfSubEntryPointIsAllowed(subEntryPoint);
        if (!isSubEntryPointAllowed) {
            DLog.logf("Ignore whisper cache request for this item (%s) because sub entry point (%s) is not enabled.", item, subEntryPoint);
        } else {
            // allDevices is not copied, so it is iterated later on the executor thread.
            mExecutorService.execute(getWhisperCacheRunnable(allDevices, item, subEntryPoint,
                    userWatchSessionId, mWhisperCacheDeviceFilter, mMetricsContextManager));
        }
    }

    /**
     * Maps each sub entry point to its own config flag, for example DETAIL_PAGE to
     * isDetailPageWhisperCacheEnabled(). The result starts as false, so any value that reaches the
     * default branch is treated as disabled after a warning.
     */
    private boolean checkIfSubEntryPointIsAllowed(@Nonnull final SecondScreenWhisperCacheSubEntryPoint subEntryPoint) {
        boolean isAllowed = false;

        switch (subEntryPoint) {
            case COMPANION_MODE:
                isAllowed = mSecondScreenConfig.isCompanionModeWhisperCacheEnabled();
                break;
            case DETAIL_PAGE:
                isAllowed = mSecondScreenConfig.isDetailPageWhisperCacheEnabled();
                break;
            case PLAYBACK:
                isAllowed = mSecondScreenConfig.isPlaybackWhisperCacheEnabled();
                break;
            default:
                DLog.warnf("Sub entry point (%s) is unknown.", subEntryPoint);
                break;
        }

        return isAllowed;
    }

    /**
     * Package-visible for tests, and static, so the returned runnable captures only its
     * parameters.
     */
    @VisibleForTesting
    static Runnable getWhisperCacheRunnable(@Nonnull final Collection<RemoteDevice> allDevices,
            @Nonnull final Item item,
            @Nonnull final SecondScreenWhisperCacheSubEntryPoint subEntryPoint,
            @Nullable final String userWatchSessionId,
            @Nonnull final WhisperCacheDeviceFilter whisperCacheDeviceFilter,
            @Nonnull final MetricsContextManager metricsContextManager) {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Every device must be an ATVRemoteDevice. Any other RemoteDevice type throws
                // ClassCastException inside run, on the executor thread, before any command is
                // sent.
                final List<ATVRemoteDevice> atvDevices = Lists.newArrayList();
                for (final RemoteDevice d : allDevices) {
                    atvDevices.add((ATVRemoteDevice) d);
                }

                // The filter decides which devices get the command; an empty result means the loop
                // sends nothing.
                final Collection<ATVRemoteDevice> devicesToWhisperCache = whisperCacheDeviceFilter.getDevicesForWhisperCaching(atvDevices);
                // A single set holding the item's ASIN is built once and reused for every device's
                // command.
                final ImmutableSet<String> asins = ImmutableSet.of(item.getAsin());

                for (final ATVRemoteDevice atvDevice : devicesToWhisperCache) {
                    DLog.logf("Sending cache command to device (%s) for item (%s) ", atvDevice, item);
                    // An ATTEMPT event keyed by the device key is recorded before each send. A
                    // FAILURE event follows only when cache throws ConnectionException.
                    SecondScreenProfiler.onEvent(
                            SecondScreenMetrics.SecondScreenPerfEvent.CACHE_COMMAND,
                            SecondScreenMetrics.SecondScreenPerfEventType.ATTEMPT,
                            atvDevice.getDeviceKey());
                    // A new metrics context is built for each device because it is tied to that
                    // device's key and marked as outgoing.
                    final MetricsContextManager.MetricsContextBuilder metricsBuilder =
                            metricsContextManager.newMetricsContextBuilderForDevice(
                                    atvDevice.getDeviceKey(), MetricsContextManager.MessageDirection.OUTGOING);

                    // The session ID is optional; when it is null the context is built without it.
                    if (userWatchSessionId != null) {
                        metricsBuilder.setUserWatchSessionId(userWatchSessionId);
                    }
                    final MessageContext metricsContext = metricsBuilder.build();

                    // Catching per device lets one failed connection be logged without stopping
                    // the commands to the remaining devices. Exceptions other than
                    // ConnectionException are not caught here and end the loop.
                    try {
                        atvDevice.cache(asins, subEntryPoint.getSubEntryPoint(), metricsContext);
                    } catch (final ConnectionException e) {
                        SecondScreenProfiler.onEvent(
                                SecondScreenMetrics.SecondScreenPerfEvent.CACHE_COMMAND,
                                SecondScreenMetrics.SecondScreenPerfEventType.FAILURE,
                                atvDevice.getDeviceKey());
                        DLog.exceptionf(e,
                                "Failed to send cache command to device (%s) for the item (%s)", atvDevice, item);
                    }
                }
            }
        };

        // The work is wrapped in a ProfiledRunnable traced at DEBUG level, with a label that names
        // the item.
        return new ProfiledRunnable(runnable, Profiler.TraceLevel.DEBUG, "2S whisper cache for item (%s)", item);
    }
}
