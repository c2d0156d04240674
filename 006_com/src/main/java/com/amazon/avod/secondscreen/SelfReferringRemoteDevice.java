/*
 * Lets the local device stand in as a remote target for second screen playback commands, so code
 * that drives remote devices can also drive local playback. start either launches local playback
 * or, when the same title is already playing, sends the current status back to the device that
 * sent the command. seek, play, pause and stop become broadcast intents for the local player, and
 * cache becomes a content URI broadcast. All of these depend on shared state that
 * markLocalPlaybackStarted sets and markLocalPlaybackStopped clears: the playing ASIN and two
 * session ids. Status comes from the playback event publisher rather than from a connection.
 */
package com.amazon.avod.secondscreen;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;

import com.amazon.avod.R;
import com.amazon.avod.core.constants.UrlType;
import com.amazon.avod.messaging.ATVRemoteDevice;
import com.amazon.avod.messaging.ATVRemoteDeviceMessageContextCreator;
import com.amazon.avod.messaging.event.ATVDeviceStatusEvent;
import com.amazon.avod.messaging.event.IdleDeviceStatusEventBuilder;
import com.amazon.avod.messaging.internal.NoOpConnection;
import com.amazon.avod.messaging.metrics.context.ATVRemoteDeviceMetricsContext;
import com.amazon.avod.messaging.metrics.context.MetricsContextManager;
import com.amazon.avod.playbackclient.PlaybackInitiator;
import com.amazon.avod.playbackclient.activity.dispatch.playback.VideoDispatchIntent;
import com.amazon.avod.playbackclient.reactivecache.ReactiveCacheEntryPoint;
import com.amazon.avod.playbackclient.sdk.PlaybackIntentBuilder;
import com.amazon.avod.playbackclient.secondscreen.IntentAction;
import com.amazon.avod.playbackclient.secondscreen.PlaybackCommand;
import com.amazon.avod.secondscreen.playback.publisher.SecondScreenPlaybackEventPublisher;
import com.amazon.avod.util.DLog;
import com.amazon.messaging.common.DeviceStatusEvent;
import com.amazon.messaging.common.MessageContext;
import com.amazon.messaging.common.exception.ConnectionException;
import com.amazon.messaging.common.internal.Connection;
import com.amazon.messaging.common.internal.DefaultRemoteDevice;
import com.amazon.messaging.common.internal.SequenceNumberResolver;
import com.amazon.messaging.common.registry.RemoteDeviceRegistry;
import com.amazon.messaging.common.remotedevice.RemoteDevice;
import com.amazon.messaging.common.remotedevice.RemoteDeviceDetails;
import com.amazon.messaging.common.remotedevice.RemoteDeviceKey;
import com.amazon.messaging.common.whisperplay.internal.MessageContextWithDeviceCredentials;
import com.amazon.messaging.common.whisperplay.internal.wpen.WPENPlaybackEventPublisher;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Represents the local device as a remote device that playback commands can be sent to.
 */
public class SelfReferringRemoteDevice extends DefaultRemoteDevice implements ATVRemoteDevice {

    /**
     * Held in a constant so that it can fill the item path segment in constructWhisperCacheUri;
     * the titles themselves travel in the query string.
     */
    private static final String NO_ASIN_REQUIRED = null;

    /**
     * Used for system services, broadcasts, resources and starting playback.
     */
    private final Context mContext;
    /**
     * Receives every status passed to consumeStatus, including the replies produced by
     * requestStatus.
     */
    private final WPENPlaybackEventPublisher mWPENPlaybackEventPublisher;
    /**
     * The only source of this device's current status, read by getCurrentStatus.
     */
    private final SecondScreenPlaybackEventPublisher mSecondScreenPlaybackEventPublisher;
    /**
     * Builds the outgoing metrics context that tags status replies with session ids.
     */
    private final MetricsContextManager mMetricsContextManager;
    /**
     * Finds the sending device by its key, so that start can reply to it directly.
     */
    private final RemoteDeviceRegistry mRemoteDeviceRegistry;

    /**
     * Non-null only between markLocalPlaybackStarted and markLocalPlaybackStopped; seek, play,
     * pause and stop are ignored while it is null, and start uses it to choose a branch. start
     * never sets it itself.
     */
    private String mPlayingAsin = null;
    /**
     * Always set and cleared together with mPlayingAsin, so a non-null mPlayingAsin means both
     * session ids are present for buildOutgoingMetricsContext.
     */
    private String mUserWatchSessionId;
    private String mLocalPrimitiveSessionId;

    /**
     * Full constructor; the other two constructors end here after filling in singletons and config
     * values.
     */
    @VisibleForTesting
    SelfReferringRemoteDevice(@Nonnull final Context context,
                            @Nonnull final RemoteDeviceDetails deviceDetails,
            @Nonnull final Connection connection,
            @Nonnull final DeviceStatusEvent initialStatusEvent,
            @Nonnull final ScheduledExecutorService scheduledExecutor,
            final int maxNumRetries,
            final long intervalBetweenRetriesInMillis,
            @Nonnull final WPENPlaybackEventPublisher wpenPlaybackEventPublisher,
            @Nonnull final SecondScreenPlaybackEventPublisher secondScreenPlaybackEventPublisher,
            @Nonnull final MetricsContextManager metricsContextManager,
            @Nonnull final RemoteDeviceRegistry remoteDeviceRegistry) {

        // The resolver gets its retry count and interval from the caller, and message contexts are
        // created through the metrics manager, the same manager that is stored in
        // mMetricsContextManager.
        super(deviceDetails, connection, initialStatusEvent,
                new SequenceNumberResolver(scheduledExecutor, maxNumRetries, intervalBetweenRetriesInMillis),
                new ATVRemoteDeviceMessageContextCreator(metricsContextManager));
        // Each dependency is checked for null here, so a missing one fails at construction rather
        // than on the first command.
        mContext = Preconditions.checkNotNull(context);
        mWPENPlaybackEventPublisher = Preconditions.checkNotNull(wpenPlaybackEventPublisher);
        mSecondScreenPlaybackEventPublisher = Preconditions.checkNotNull(secondScreenPlaybackEventPublisher);
        mMetricsContextManager = Preconditions.checkNotNull(metricsContextManager);
        mRemoteDeviceRegistry = Preconditions.checkNotNull(remoteDeviceRegistry);
    }

    /**
     * Production entry point; every collaborator comes from a process-wide singleton.
     */
    public SelfReferringRemoteDevice(@Nonnull final Context context, @Nonnull final RemoteDeviceDetails deviceDetails) {
        // The NoOpConnection and the idle starting status are enough because this class overrides
        // isConnected, requestStatus and consumeStatus and never sends over a connection.
        this(context, deviceDetails, new NoOpConnection(),
                new IdleDeviceStatusEventBuilder().buildWithStandardSequenceNumber(),
                WPENPlaybackEventPublisher.getInstance(),
                SecondScreenManager.getInstance(),
                SecondScreenConfig.getInstance(),
                SecondScreenPlaybackEventPublisher.getInstance(),
                MetricsContextManager.getInstance(),
                RemoteDeviceRegistry.getRegistry());
    }

    /**
     * Exists only to read the scheduled executor and the retry settings out of the manager and
     * config singletons before delegating.
     */
    private SelfReferringRemoteDevice(@Nonnull final Context context,
                               @Nonnull final RemoteDeviceDetails deviceDetails,
                               @Nonnull final Connection connection,
                               @Nonnull final DeviceStatusEvent initialStatusEvent,
                               @Nonnull final WPENPlaybackEventPublisher wpenPlaybackEventPublisher,
                               @Nonnull final SecondScreenManager secondScreenManager,
                               @Nonnull final SecondScreenConfig secondScreenConfig,
                               @Nonnull final SecondScreenPlaybackEventPublisher secondScreenPlaybackEventPublisher,
                               @Nonnull final MetricsContextManager metricsContextManager,
                               @Nonnull final RemoteDeviceRegistry remoteDeviceRegistry) {

        this(context, deviceDetails, connection, initialStatusEvent,
                secondScreenManager.getScheduledExecutor(),
                secondScreenConfig.getRequestSequenceNumberMaxRetries(),
                secondScreenConfig.getRequestSequenceNumberRetryIntervalMillis(),
                wpenPlaybackEventPublisher,
                secondScreenPlaybackEventPublisher,
                metricsContextManager,
                remoteDeviceRegistry);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isConnected() {
        // Always true because the target is this same process, whatever the no-op connection
        // reports.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void requestStatus(@Nonnull final MessageContext messageContext) {
        // Answers a status request locally: the publisher's current status is passed back through
        // consumeStatus to the WPEN publisher, and no message goes over a connection.
        consumeStatus(getCurrentStatus(), messageContext);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void consumeStatus(@Nonnull final DeviceStatusEvent status, @Nonnull final MessageContext messageContext) {
        // Notify components interested in publishing the playback status of the avod client (ex. WPEN).
        mWPENPlaybackEventPublisher.publishEvent((ATVDeviceStatusEvent) status, messageContext);
    }

    /**
     * Public access to the same publisher-backed status that getCurrentStatus reads.
     */
    public DeviceStatusEvent getLastKnownStatus() {
        return getCurrentStatus();
    }

    /**
     * The three branches are: the same ASIN is playing, so reply with status and do not restart; a
     * different ASIN is playing, so start it without waking the screen; nothing is playing, so
     * wake the screen and then start.
     */
    @Override
    public void start(@Nonnull final String asin, final int timecodeMillis, @Nonnull final UrlType urlType,
                      @Nonnull final MessageContext messageContext) {
        Preconditions.checkNotNull(asin);
        Preconditions.checkNotNull(messageContext, "MessageContext is required.");
        // Checked before the cast on the next line, so a wrong context type throws
        // IllegalArgumentException with a message instead of ClassCastException.
        Preconditions.checkArgument(messageContext instanceof MessageContextWithDeviceCredentials,
                "messageContext (%s) must be instance of MessageContextWithDeviceCredentials", messageContext);
        final MessageContextWithDeviceCredentials messageWithDeviceCredentials = (MessageContextWithDeviceCredentials) messageContext;

        // mPlayingAsin changes only through markLocalPlaybackStarted, so a second start for a new
        // title sent before that call still takes the nothing-playing branch.
        if (mPlayingAsin != null) {
            if (mPlayingAsin.equals(asin)) {
                DLog.logf("This ASIN (%s) is already playing. Sending back latest status to the flinger.", asin);
                // Because mPlayingAsin is non-null here, both session ids are also set, which
                // buildOutgoingMetricsContext requires.
                sendCurrentStatusToFlinger(messageWithDeviceCredentials);
            } else {
                DLog.logf("Send command to play ASIN (%s)", asin);
                startLocalPlayback(asin, timecodeMillis, urlType, messageWithDeviceCredentials);
            }
        } else {
            DLog.logf("Send command to play ASIN (%s)", asin);
            // Runs before playback is launched, and only on this branch; the different-ASIN branch
            // skips it.
            wakeDeviceUp();
            startLocalPlayback(asin, timecodeMillis, urlType, messageWithDeviceCredentials);
        }
    }

    // Wakes up the device so the user can actually see what was sent to the TV.
    private void wakeDeviceUp() {
        // The wake lock is acquired and released at once; ACQUIRE_CAUSES_WAKEUP turns the screen
        // on when the lock is acquired, and ON_AFTER_RELEASE keeps it on for a short time after
        // the release, so no lock stays held.
        final PowerManager powerManager = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);

        final PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
                "SecondScreen");
        wakeLock.acquire();
        wakeLock.release();
    }

    /**
     * Ignored with a warning when nothing is playing. Otherwise the context must be an
     * ATVRemoteDeviceMetricsContext with a remote session id, and the position must be 0 or more,
     * or buildSeek throws; for example, -1 throws IllegalArgumentException.
     */
    public void seek(final int timecodeMillis, @Nonnull final MessageContext messageContext) {
        if (mPlayingAsin == null) {
            DLog.warnf("Video playback has not started yet. Ignore seek request with position = %d!", timecodeMillis);
        } else {
            final String remotePrimitiveSessionId = extractRemotePrimitiveSessionIdFromMessageContext(messageContext);
            final Intent intent =
                    PlaybackCommandIntentBuilder.newExternalCommandBuilder(mPlayingAsin, remotePrimitiveSessionId)
                            .buildSeek(timecodeMillis);
            // Delivered as a broadcast for the local playback activity, which tells the commands
            // apart by the action and extras that buildCommon sets.
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * Same guard and intent path as seek, but carries the PLAY command with no extra arguments.
     */
    public void play(@Nonnull final MessageContext messageContext) {
        if (mPlayingAsin == null) {
            DLog.warn("Video playback has not started yet. Ignore play request!");
        } else {
            final String remotePrimitiveSessionId = extractRemotePrimitiveSessionIdFromMessageContext(messageContext);
            final Intent intent =
                    PlaybackCommandIntentBuilder.newExternalCommandBuilder(mPlayingAsin, remotePrimitiveSessionId)
                            .buildSimple(PlaybackCommand.PLAY);
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * Same guard and intent path as play, with the PAUSE command.
     */
    public void pause(@Nonnull final MessageContext messageContext) {
        if (mPlayingAsin == null) {
            DLog.warn("Video playback has not started yet. Ignore pause request!");
        } else {
            final String remotePrimitiveSessionId = extractRemotePrimitiveSessionIdFromMessageContext(messageContext);
            final Intent intent =
                    PlaybackCommandIntentBuilder.newExternalCommandBuilder(mPlayingAsin, remotePrimitiveSessionId)
                            .buildSimple(PlaybackCommand.PAUSE);
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * Same guard and intent path as play, with the STOP command; it does not clear mPlayingAsin,
     * which only markLocalPlaybackStopped does.
     */
    @Override
    public void stop(@Nonnull final MessageContext messageContext) {
        if (mPlayingAsin == null) {
            DLog.warn("Video playback has not started yet. Ignore stop request!");
        } else {
            final String remotePrimitiveSessionId = extractRemotePrimitiveSessionIdFromMessageContext(messageContext);
            final Intent intent =
                    PlaybackCommandIntentBuilder.newExternalCommandBuilder(mPlayingAsin, remotePrimitiveSessionId)
                            .buildSimple(PlaybackCommand.STOP);
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void cache(@Nonnull final Set<String> asins, @Nonnull final String subEntryPoint, @Nonnull final MessageContext messageContext) {
        // The message context is not used; the request becomes a content URI that is broadcast to
        // the caching intent.
        DLog.logf("Receiving a cache request for asins: %s, source: %s", asins, subEntryPoint);

        // For example, asins {A, B} with subEntryPoint x produce
        // item/null?asinList=A,B&entryPoint=…&subEntryPoint=x& with the parameters in HashMap
        // order.
        final Uri uri = constructWhisperCacheUri(asins, subEntryPoint);
        final Intent whisperCacheIntent = PlaybackIntentBuilder.WhisperCachingIntentColumn.WHISPER_CACHE_CONTENT.build(mContext, uri);

        mContext.sendBroadcast(whisperCacheIntent);
    }

    /**
     * Used by remote commands to determine which local playback session to target.
     */
    public void markLocalPlaybackStarted(@Nonnull final String asin, @Nonnull final String userWatchSessionId,
                                         @Nonnull final String localPrimitiveSessionId) {
        // Each argument is checked before its field is written, so a null asin leaves the earlier
        // state untouched, but a null in a later argument throws after the earlier fields have
        // already been replaced.
        mPlayingAsin = Preconditions.checkNotNull(asin);
        mUserWatchSessionId = Preconditions.checkNotNull(userWatchSessionId);
        mLocalPrimitiveSessionId = Preconditions.checkNotNull(localPrimitiveSessionId);
    }

    /**
     * Used by remote commands to determine which local playback session to target.
     * Calling this method means that no play back is ongoing and hence no remote commands will target this device.
     */
    public void markLocalPlaybackStopped() {
        // After this call seek, play, pause and stop are ignored, and the next start wakes the
        // screen again.
        mPlayingAsin = null;
        mUserWatchSessionId = null;
        mLocalPrimitiveSessionId = null;
    }

    /**
     * Reads live from the publisher on every call; this class keeps no copy of the status.
     */
    @Nonnull
    private DeviceStatusEvent getCurrentStatus() {
        return mSecondScreenPlaybackEventPublisher.getCurrentDeviceStatusEvent();
    }

    /**
     * Not supported for this remote device.
     */
    @Override
    public boolean supportsFeature(final ATVRemoteDevice.DeviceFeature feature)
    {
        // Throws instead of answering, so callers must not query features on this device.
        throw new UnsupportedOperationException("The client using this knows its own feature support and shouldn't use this method");
    }

    /**
     * Reads the user watch session id used to launch playback; it throws IllegalArgumentException
     * for a context of the wrong type and IllegalStateException when the id is missing.
     */
    @Nonnull
    private static String extractUserWatchSessionIdFromMessageContext(@Nonnull final MessageContext messageContext) {
        Preconditions.checkArgument(messageContext instanceof ATVRemoteDeviceMetricsContext,
                "Received an incoming playback command with an invalid metrics context (%s)!", messageContext);

        final ATVRemoteDeviceMetricsContext customContext = (ATVRemoteDeviceMetricsContext)messageContext;
        final String userWatchSessionId = customContext.getUserWatchSessionId();
        Preconditions.checkState(userWatchSessionId != null,
                "userWatchSessionId is null when flinging. This is a coding bug.");

        return userWatchSessionId;
    }

    /**
     * Same checks as the user watch session extractor, applied to the remote session id that is
     * attached to command intents and status replies.
     */
    @Nonnull
    private static String extractRemotePrimitiveSessionIdFromMessageContext(@Nonnull final MessageContext messageContext) {
        Preconditions.checkArgument(messageContext instanceof ATVRemoteDeviceMetricsContext,
                "Received an incoming playback command with an invalid metrics context (%s)!", messageContext);

        final ATVRemoteDeviceMetricsContext customContext = (ATVRemoteDeviceMetricsContext)messageContext;
        final String remotePrimitiveSessionId = customContext.getRemotePrimitiveSessionId();
        Preconditions.checkState(remotePrimitiveSessionId != null,
                "remotePrimitiveSessionId is null when processing a command from remote device. This is a coding bug.");

        return remotePrimitiveSessionId;
    }

    /**
     * Replies to the device that sent start, using an outgoing context that pairs this device's
     * stored session ids with the sender's remote session id.
     */
    private void sendCurrentStatusToFlinger(
            @Nonnull final MessageContextWithDeviceCredentials messageWithDeviceCredentials) {
        // Reads from the inner message context wrapped by the credentials object, not from the
        // wrapper.
        final String remoteSessionId = extractRemotePrimitiveSessionIdFromMessageContext(messageWithDeviceCredentials.getMessageContext());
        final ATVRemoteDeviceMetricsContext outgoingMsgContext = buildOutgoingMetricsContext(remoteSessionId);

        final RemoteDeviceKey senderDeviceKey = messageWithDeviceCredentials.getRemoteDeviceKey();
        // The key comes from the credentials in the incoming message, so the reply goes to the
        // sender and not to every device.
        final RemoteDevice senderDevice = mRemoteDeviceRegistry.getDeviceByDeviceKey(senderDeviceKey);

        try {
            // A ConnectionException is logged and swallowed, so start returns normally even when
            // the sender never gets the status.
            senderDevice.consumeStatus(getCurrentStatus(), outgoingMsgContext);
        } catch (final ConnectionException conEx) {
            DLog.exceptionf(conEx, "Could not send current status to remote device (%s). Joining attempt is considered as failed.", senderDeviceKey);
        }
    }

    private void startLocalPlayback(@Nonnull final String asin, final int timecodeMillis, @Nonnull final UrlType urlType,
            @Nonnull final MessageContextWithDeviceCredentials messageWithDeviceCredentials) {

        // Needed before building the launch intent; a missing id throws IllegalStateException and
        // nothing is launched.
        final String userWatchSessionId = extractUserWatchSessionIdFromMessageContext(messageWithDeviceCredentials.getMessageContext());

        // The user watch session id goes into the launch intent; the other session ids are left to
        // markLocalPlaybackStarted.
        final VideoDispatchIntent videoDispatchIntent = SecondScreenIntentHelper.getIntentToLaunchLocalPlaybackForSecondScreenSession(asin, timecodeMillis, urlType, userWatchSessionId);

        final String refMarker = getRefMarker();
        // The ref marker from resources is bound to the application context and attributes this
        // launch to the self-referring device.
        final PlaybackInitiator playbackInitiator = PlaybackInitiator.forApplicationContext(mContext, refMarker);
        playbackInitiator.startPlayback(videoDispatchIntent);
    }

    private String getRefMarker() {
        return mContext.getResources().getString(R.string.ref_ss_start_playback_from_selfReferringRemoteDevice);
    }

    /**
     * The state checks guard against being called when no playback is marked as started; in this
     * class start calls it only when mPlayingAsin is non-null.
     */
    @Nonnull
    private ATVRemoteDeviceMetricsContext buildOutgoingMetricsContext(
            @Nonnull final String remotePrimitiveSessionId) {
        Preconditions.checkState(mUserWatchSessionId != null,
                "UserWatchSessionId must not be null when building outgoing metrics");
        Preconditions.checkState(mLocalPrimitiveSessionId != null,
                "LocalPrimitiveSessionId must not be null when building outgoing metrics");

        // This device's key and the OUTGOING direction go with the three session ids, so the
        // metrics for the reply join both sides of the session.
        final MetricsContextManager.MetricsContextBuilder metricsContextBuilder = mMetricsContextManager
                .newMetricsContextBuilderForDevice(getDeviceKey(), MetricsContextManager.MessageDirection.OUTGOING)
                .setUserWatchSessionId(mUserWatchSessionId)
                .setLocalPrimitiveSessionId(mLocalPrimitiveSessionId)
                .setRemotePrimitiveSessionId(remotePrimitiveSessionId);
        return metricsContextBuilder.build();
    }

    /**
     * Builds the caching URI by hand: a fixed authority and item path, then a query built from a
     * parameter map.
     */
    @Nonnull
    private static Uri constructWhisperCacheUri(@Nonnull final Set<String> asins, @Nonnull final String subEntryPoint)
    {
        final Map<String, String> parameters = Maps.newHashMap();
        // The ASINs are joined with commas in the set's iteration order, so an empty set gives an
        // empty asinList value.
        parameters.put("asinList", Joiner.on(",").join(asins));
        // The entry point is fixed to SecondScreen; only subEntryPoint comes from the caller.
        parameters.put("entryPoint", ReactiveCacheEntryPoint.SecondScreen.getName());
        parameters.put("subEntryPoint", subEntryPoint);

        // The asin can be found in the query parameters
        final String uriString = String.format("%s/%s/%s", "content://com.amazon.avod.intent", "item", NO_ASIN_REQUIRED);
        final StringBuilder uriStringBuilder = new StringBuilder(uriString);
        uriStringBuilder.append("?");

        for (final Map.Entry<String, String> entry : parameters.entrySet()) {
            // Every pair ends with an ampersand, so the query always ends with a trailing one;
            // values are joined as given, without encoding.
            uriStringBuilder.append(String.format("%s=%s&", entry.getKey(), entry.getValue()));
        }

        return Uri.parse(uriStringBuilder.toString());
    }

    /**
     * Builds intents to be sent to the local playback activity, in order to issue playback commands on the
     * video player. The usage pattern for this intent is:
     *  {@code
     *  newInternalCommandBuilder("someAsin")
     *                 .buildSimple(PlaybackCommand.PLAY);
     * }
     *
     */
    private static class PlaybackCommandIntentBuilder {

        /**
         * Required for every command; both constructors reject null.
         */
        @Nonnull
        private final String mAsin;

        /**
         * Null only for internal commands, and buildCommon then leaves out the session extra.
         */
        @Nullable
        private String mRemotePrimitiveSessionId;

        /**
         * Commands in this set need extra arguments and a dedicated builder method; SEEK is the
         * only member, so buildSimple rejects it.
         */
        private static final Set<PlaybackCommand> COMPLEX_COMMAND_TYPES = Sets.newEnumSet(
                ImmutableList.of(PlaybackCommand.SEEK), PlaybackCommand.class);

        /**
         * Internal form with no remote session id.
         */
        private PlaybackCommandIntentBuilder(@Nonnull final String asin) {
            mAsin = Preconditions.checkNotNull(asin,
                    "Every playback command must supply the asin of the title it refers to.");
        }

        /**
         * External form; the session id is checked here so that it cannot reach buildCommon as
         * null by mistake.
         */
        private PlaybackCommandIntentBuilder(@Nonnull final String asin,
                                             @Nonnull final String remotePrimitiveSessionId) {
            mAsin = Preconditions.checkNotNull(asin,
                    "Every playback command must supply the asin of the title it refers to.");
            mRemotePrimitiveSessionId = Preconditions.checkNotNull(remotePrimitiveSessionId,
                    "Must provide a remote primitive session id when setting it explicitly.");
        }

        /**
         * Creates a builder for a playback command that is not related to any particular remote command
         * but is solely intended to affect the locally playing video.
         *
         * @param asin The asin of the title to affect the command on.
         * @return A builder to create the playback command.
         */
        public static PlaybackCommandIntentBuilder newInternalCommandBuilder(@Nonnull final String asin) {
            return new PlaybackCommandIntentBuilder(asin);
        }

        /**
         * Creates a builder for a playback command that was received as a remote command. The builder
         * will then add the correct remote primitive session id to the intent so that metrics published
         * by the local video player can be traced back to the remote associated with the command.
         *
         * @param asin The asin of the title to affect the command on.
         * @return A builder to create the playback command.
         */
        public static PlaybackCommandIntentBuilder newExternalCommandBuilder(@Nonnull final String asin,
                                                                             @Nonnull final String remotePrimitiveSessionId) {
            return new PlaybackCommandIntentBuilder(asin, remotePrimitiveSessionId);
        }

        /**
         * Builds a seek command on the local video player.
         *
         * @param seekPositionMillis The position to jump to - must be non-negative.
         * @return A seek Intent that can be sent to the local playback activity.
         */
        public Intent buildSeek(final int seekPositionMillis) {
            // Checked before any intent is built, so a negative position throws
            // IllegalArgumentException and nothing is broadcast.
            Preconditions.checkArgument(seekPositionMillis >= 0, "seekToPosition must be non-negative");

            final Intent command = buildCommon();
            command.putExtra(com.amazon.avod.playbackclient.secondscreen.IntentKey.PLAYBACK_COMMAND.getName(),
                    PlaybackCommand.SEEK.getName());
            // The timecode key comes from the unqualified IntentKey, not the fully qualified
            // playbackclient type used for the command and ASIN keys.
            command.putExtra(IntentKey.SEEK_TIMECODE.getName(), seekPositionMillis);
            return command;
        }

        /**
         * Builds a simple playback command. Use in most cases unless the command is listed in {@link #COMPLEX_COMMAND_TYPES}.
         */
        public Intent buildSimple(@Nonnull final PlaybackCommand command) {
            // Rejects any command in COMPLEX_COMMAND_TYPES, so SEEK can only be built through
            // buildSeek with a position.
            Preconditions.checkArgument(!COMPLEX_COMMAND_TYPES.contains(command),
                    "Use the appropriate build method for complex commands.");

            final Intent simpleCommand = buildCommon();
            simpleCommand.putExtra(com.amazon.avod.playbackclient.secondscreen.IntentKey.PLAYBACK_COMMAND.getName(),
                    command.getName());
            return simpleCommand;
        }

        /**
         * Shared base for both build methods: the action, the ASIN and, for external commands, the
         * remote session id; the caller adds the command name.
         */
        private Intent buildCommon() {
            final Intent command = new Intent(IntentAction.PLAYBACK_COMMAND.getName());
            command.putExtra(com.amazon.avod.playbackclient.secondscreen.IntentKey.ASIN.getName(), mAsin);
            if (mRemotePrimitiveSessionId != null) {
                // Like the seek timecode, this key uses the unqualified IntentKey, unlike the ASIN
                // key above it.
                command.putExtra(IntentKey.REMOTE_PRIMITIVE_SESSION_ID.getName(), mRemotePrimitiveSessionId);
            } else {
                DLog.dev("No remote primitive session id provided, must be internal command.");
            }

            return command;
        }
    }

}
