/*
 * Simulates a connected TV playback device inside the app. Each command (start, seek, play, pause,
 * stop) first drives a time-based player and then raises device status events built from that
 * player's position and duration, plus one fixed 1920x1080 resolution. The public no-arg
 * constructor supplies mock details with a LOCAL route, a no-op connection, an idle initial status
 * and singleton-provided settings, then chains down to the package-private constructor that tests
 * call. The asin given to start is shared state that every later event carries. The device always
 * reports itself connected and every feature supported.
 */
package com.amazon.avod.secondscreen.internal.debug;

import com.amazon.avod.core.constants.UrlType;
import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.messaging.ATVRemoteDevice;
import com.amazon.avod.messaging.ATVRemoteDeviceMessageContextCreator;
import com.amazon.avod.messaging.event.BufferingDeviceStatusEventBuilder;
import com.amazon.avod.messaging.event.IdleDeviceStatusEventBuilder;
import com.amazon.avod.messaging.event.PausedDeviceStatusEventBuilder;
import com.amazon.avod.messaging.event.PlayingDeviceStatusEventBuilder;
import com.amazon.avod.messaging.event.StoppedDeviceStatusEventBuilder;
import com.amazon.avod.messaging.internal.NoOpConnection;
import com.amazon.avod.messaging.metrics.context.MetricsContextManager;
import com.amazon.avod.playback.PlaybackBufferEventType;
import com.amazon.avod.secondscreen.SecondScreenConfig;
import com.amazon.avod.secondscreen.SecondScreenManager;
import com.amazon.avod.secondscreen.internal.playback.player.TimeBasedVideoPlayer;
import com.amazon.avod.secondscreen.internal.util.PlaybackBufferEventTypeHelper;
import com.amazon.messaging.common.DeviceStatusEvent;
import com.amazon.messaging.common.MessageContext;
import com.amazon.messaging.common.internal.Connection;
import com.amazon.messaging.common.internal.DefaultRemoteDevice;
import com.amazon.messaging.common.internal.MessageContextCreator;
import com.amazon.messaging.common.internal.SequenceNumberResolver;
import com.amazon.messaging.common.remotedevice.RemoteDeviceDetails;
import com.amazon.messaging.common.remotedevice.RemoteDeviceKey;
import com.amazon.messaging.common.remotedevice.Route;
import com.google.common.annotations.VisibleForTesting;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * A local proxy Android TV device for dev test purposes during second screen development.
 */
public class LocalProxyATVRemoteDevice extends DefaultRemoteDevice implements ATVRemoteDevice {

    private static final String MOCK_DEVICE_NAME = "Local Proxy Device";
    private static final String MOCK_DEVICE_ID = "mockDeviceId";
    private static final String MOCK_DEVICE_TYPE_ID = "mockDeviceTypeId";
    @VisibleForTesting
    static final long TEST_DURATION = TimeUnit.HOURS.toMillis(3);
    /**
     * This is the only resolution offered. Every event reports it both as the current resolution
     * and as the single entry in the available list.
     */
    private static final VideoResolution MOCK_CURRENT_RESOLUTION = new VideoResolution(1920, 1080);
    private static final VideoResolution[] MOCK_AVAILABLE_RESOLUTIONS = {LocalProxyATVRemoteDevice.MOCK_CURRENT_RESOLUTION};
    /**
     * Supplies the timecodes that play, pause and stop report, read from its current position
     * after each command acts on it.
     */
    private final TimeBasedVideoPlayer mTimeBasedVideoPlayer;
    /**
     * Set only by start and null until then. Events raised by play, pause, seek or stop before any
     * start therefore carry a null asin.
     */
    private String mAsin;

    /**
     * Returns a player that's ready to test against.
     */
    @VisibleForTesting
    static TimeBasedVideoPlayer getTestPlayer() {
        final TimeBasedVideoPlayer player = new TimeBasedVideoPlayer();
        // Without this duration the events would not report the three-hour length.
        player.setDuration(TEST_DURATION);
        return player;
    }

    public LocalProxyATVRemoteDevice() {
        // Mock identity on Route.LOCAL, which is the route RouteAddingDeviceListFilter appends to
        // the name. The connection is a no-op, and the device starts with an idle status.
        this(new RemoteDeviceDetails(new RemoteDeviceKey(MOCK_DEVICE_ID, MOCK_DEVICE_TYPE_ID), MOCK_DEVICE_NAME,
                        Route.LOCAL),
                new NoOpConnection(),
                new IdleDeviceStatusEventBuilder().buildWithStandardSequenceNumber(),
                SecondScreenManager.getInstance(), SecondScreenConfig.getInstance(), getTestPlayer());
    }

    private LocalProxyATVRemoteDevice(
            final RemoteDeviceDetails remoteDetails,
            final Connection connection,
            final DeviceStatusEvent initialStatusEvent,
            final SecondScreenManager secondScreenManager,
            final SecondScreenConfig secondScreenConfig,
            final TimeBasedVideoPlayer timeBasedVideoPlayer) {
        // The sequence number resolver is built from the manager's scheduled executor and the
        // configured retry count and retry interval. The message context creator is bound to the
        // metrics singleton.
        this(remoteDetails,
                connection,
                initialStatusEvent,
                timeBasedVideoPlayer,
                new SequenceNumberResolver(secondScreenManager.getScheduledExecutor(),
                        secondScreenConfig.getRequestSequenceNumberMaxRetries(),
                        secondScreenConfig.getRequestSequenceNumberRetryIntervalMillis()),
                new ATVRemoteDeviceMessageContextCreator(MetricsContextManager.getInstance()));
    }

    @VisibleForTesting
    LocalProxyATVRemoteDevice(
            final RemoteDeviceDetails remoteDetails,
            final Connection connection,
            final DeviceStatusEvent initialStatusEvent,
            final TimeBasedVideoPlayer timeBasedVideoPlayer,
            @Nonnull final SequenceNumberResolver sequenceNumberResolver,
            @Nonnull final MessageContextCreator messageContextCreator) {
        // Everything except the player goes to DefaultRemoteDevice. The player stays local to this
        // class.
        super(remoteDetails, connection, initialStatusEvent, sequenceNumberResolver, messageContextCreator);
        mTimeBasedVideoPlayer = timeBasedVideoPlayer;
    }

    @Override
    public boolean isConnected() {
        // Reports connected regardless of the no-op connection, so callers never see this device
        // as disconnected.
        return true;
    }

    @Override
    public void requestStatus(@Nonnull final MessageContext messageContext) {
        // Raises the last known status again under the new message context, rather than reading
        // fresh state from the player.
        raiseStatusEvent(getLastKnownStatus(), messageContext);
    }

    public void start(@Nonnull final String asin, final int timecodeMillis, @Nonnull final UrlType urlType,
            @Nonnull final MessageContext messageContext) {
        // Stored before the events are built so that both events below carry it.
        mAsin = asin;

        // The player seeks only for content URL types; otherwise it keeps its current position.
        // The playing event below still reports timecodeMillis either way.
        if (UrlType.isContent(urlType)) {
            mTimeBasedVideoPlayer.seekTo(timecodeMillis);
        }

        mTimeBasedVideoPlayer.start();

        // Raises two events back to back: buffering with INITIAL_LOADING at timecode 0, then
        // playing at the requested timecode. For example, start at 60,000 ms with the test player
        // gives buffering at 0, then playing at 60,000, both with duration 10,800,000.
        final BufferingDeviceStatusEventBuilder bufferingStatusEventBuilder = new BufferingDeviceStatusEventBuilder();
        bufferingStatusEventBuilder
                .setPlaybackBufferEventType(PlaybackBufferEventTypeHelper.valueOf(PlaybackBufferEventType.INITIAL_LOADING))
                .setAsin(mAsin)
                .setTimecode(0)
                .setVideoDuration(mTimeBasedVideoPlayer.getDuration())
                .setCurrentResolution(MOCK_CURRENT_RESOLUTION)
                .setAvailableResolutions(MOCK_AVAILABLE_RESOLUTIONS);
        this.raiseStatusEvent(bufferingStatusEventBuilder.buildWithStandardSequenceNumber(), messageContext);

        final PlayingDeviceStatusEventBuilder playingStatusEventBuilder = new PlayingDeviceStatusEventBuilder();
        playingStatusEventBuilder
                .setAsin(mAsin)
                .setTimecode(timecodeMillis)
                .setVideoDuration(mTimeBasedVideoPlayer.getDuration())
                .setCurrentResolution(MOCK_CURRENT_RESOLUTION)
                .setAvailableResolutions(MOCK_AVAILABLE_RESOLUTIONS);

        this.raiseStatusEvent(playingStatusEventBuilder.buildWithStandardSequenceNumber(), messageContext);
    }

    @Override
    public void seek(final int timecodeMillis, @Nonnull final MessageContext messageContext) {
        // Seeking also resumes playback, so a paused player is playing again after a seek.
        mTimeBasedVideoPlayer.seekTo(timecodeMillis);
        mTimeBasedVideoPlayer.start();

        // A buffering event of type SEEK at the target timecode, followed by a playing event at
        // that same timecode. Both use the argument, not a value read back from the player.
        final BufferingDeviceStatusEventBuilder bufferingStatusEventBuilder = new BufferingDeviceStatusEventBuilder();
        bufferingStatusEventBuilder
                .setPlaybackBufferEventType(PlaybackBufferEventTypeHelper.valueOf(PlaybackBufferEventType.SEEK))
                .setAsin(mAsin)
                .setTimecode(timecodeMillis)
                .setVideoDuration(mTimeBasedVideoPlayer.getDuration())
                .setCurrentResolution(MOCK_CURRENT_RESOLUTION)
                .setAvailableResolutions(MOCK_AVAILABLE_RESOLUTIONS);
        this.raiseStatusEvent(bufferingStatusEventBuilder.buildWithStandardSequenceNumber(), messageContext);

        final PlayingDeviceStatusEventBuilder playingStatusEventBuilder = new PlayingDeviceStatusEventBuilder();
        playingStatusEventBuilder
                .setAsin(mAsin)
                .setTimecode(timecodeMillis)
                .setVideoDuration(mTimeBasedVideoPlayer.getDuration())
                .setCurrentResolution(MOCK_CURRENT_RESOLUTION)
                .setAvailableResolutions(MOCK_AVAILABLE_RESOLUTIONS);

        this.raiseStatusEvent(playingStatusEventBuilder.buildWithStandardSequenceNumber(), messageContext);
    }

    @Override
    public void play(@Nonnull final MessageContext messageContext) {
        mTimeBasedVideoPlayer.start();
        final PlayingDeviceStatusEventBuilder playingStatusEventBuilder = new PlayingDeviceStatusEventBuilder();
        playingStatusEventBuilder
                .setAsin(mAsin)
                .setTimecode(mTimeBasedVideoPlayer.getCurrentPosition())
                .setVideoDuration(mTimeBasedVideoPlayer.getDuration())
                .setCurrentResolution(MOCK_CURRENT_RESOLUTION)
                .setAvailableResolutions(MOCK_AVAILABLE_RESOLUTIONS);

        this.raiseStatusEvent(playingStatusEventBuilder.buildWithStandardSequenceNumber(), messageContext);
    }

    @Override
    public void pause(@Nonnull final MessageContext messageContext) {
        // The player is paused before the event is built, so the reported timecode is the position
        // at which it stopped advancing.
        mTimeBasedVideoPlayer.pause();
        final PausedDeviceStatusEventBuilder pausedStatusEventBuilder = new PausedDeviceStatusEventBuilder();
        pausedStatusEventBuilder
                .setAsin(mAsin)
                .setTimecode(mTimeBasedVideoPlayer.getCurrentPosition())
                .setVideoDuration(mTimeBasedVideoPlayer.getDuration())
                .setCurrentResolution(MOCK_CURRENT_RESOLUTION)
                .setAvailableResolutions(MOCK_AVAILABLE_RESOLUTIONS);
        this.raiseStatusEvent(pausedStatusEventBuilder.buildWithStandardSequenceNumber(), messageContext);
    }

    public void stop(@Nonnull final MessageContext messageContext) {
        // Stop only pauses the player and does not reset it to zero. The stopped event reports the
        // current position, and a later play reports its position from the same player.
        mTimeBasedVideoPlayer.pause();
        final StoppedDeviceStatusEventBuilder stoppedStatusEventBuilder = new StoppedDeviceStatusEventBuilder();
        stoppedStatusEventBuilder
                .setAsin(mAsin)
                .setTimecode(mTimeBasedVideoPlayer.getCurrentPosition())
                .setVideoDuration(mTimeBasedVideoPlayer.getDuration())
                .setCurrentResolution(MOCK_CURRENT_RESOLUTION)
                .setAvailableResolutions(MOCK_AVAILABLE_RESOLUTIONS);
        this.raiseStatusEvent(stoppedStatusEventBuilder.buildWithStandardSequenceNumber(), messageContext);
    }

    /**
     * Ignores all arguments and raises no status event.
     */
    public void cache(@Nonnull final Set<String> asins,
            @Nonnull final String subEntryPoint,
            @Nonnull final MessageContext messageContext) {
        // This does nothing on a local device
    }

    @Override
    public boolean supportsFeature(@Nonnull final DeviceFeature feature) {
        // The local proxy device reports every feature as supported.
        return true;
    }
}
