/*
 * Keeps a single process-wide publisher that turns local playback activity into device status
 * events and sends them to every active remote device. startPlaybackSession records the title,
 * ASIN and player, then attaches three listeners that call the publish methods back. Each publish
 * method copies its values into shared session fields under one lock, builds a status event from
 * all of those fields and submits delivery to the executor. PLAYING, PAUSED, BUFFERING and STOPPED
 * events are also kept as the last known state, so getCurrentDeviceStatusEvent can replay them
 * with a fresh position. initialize must run once before any publish, and startPlaybackSession
 * must run before events are accepted.
 */
package com.amazon.avod.secondscreen.playback.publisher;

import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.media.playback.VideoPlayer;
import com.amazon.avod.messaging.ATVRemoteDeviceMessageContextCreator;
import com.amazon.avod.messaging.event.ATVDeviceStatusEvent;
import com.amazon.avod.messaging.event.ATVDeviceStatusEvent.StatusEventName;
import com.amazon.avod.messaging.event.BufferingDeviceStatusEventBuilder;
import com.amazon.avod.messaging.event.DefaultATVDeviceStatusEventBuilder;
import com.amazon.avod.messaging.event.ErrorDeviceStatusEventBuilder;
import com.amazon.avod.messaging.event.IdleDeviceStatusEventBuilder;
import com.amazon.avod.messaging.event.PausedDeviceStatusEventBuilder;
import com.amazon.avod.messaging.event.PlaybackSubEvent;
import com.amazon.avod.messaging.event.PlayingDeviceStatusEventBuilder;
import com.amazon.avod.messaging.event.StoppedDeviceStatusEventBuilder;
import com.amazon.avod.messaging.event.internal.BufferingDeviceStatusEvent;
import com.amazon.avod.messaging.metrics.context.MetricsContextManager;
import com.amazon.avod.playback.PlaybackBufferEventType;
import com.amazon.avod.secondscreen.internal.event.impl.SecondScreenBufferEvent;
import com.amazon.avod.secondscreen.internal.event.impl.SecondScreenClosedCaptioningChangedEvent;
import com.amazon.avod.secondscreen.internal.event.impl.SecondScreenErrorEvent;
import com.amazon.avod.secondscreen.internal.event.impl.SecondScreenPausedEvent;
import com.amazon.avod.secondscreen.internal.event.impl.SecondScreenPlayingEvent;
import com.amazon.avod.secondscreen.internal.event.impl.SecondScreenStoppedEvent;
import com.amazon.avod.secondscreen.internal.event.impl.SecondScreenStreamQualityChangedEvent;
import com.amazon.avod.secondscreen.internal.util.PlaybackBufferEventTypeHelper;
import com.amazon.avod.secondscreen.playback.listener.SecondScreenPlaybackQualityChangedEventListener;
import com.amazon.avod.secondscreen.playback.listener.SecondScreenPlaybackSessionBufferEventListener;
import com.amazon.avod.secondscreen.playback.listener.SecondScreenPlaybackStateEventListener;
import com.amazon.avod.util.DLog;
import com.amazon.messaging.common.MessageContext;
import com.amazon.messaging.common.exception.ConnectionException;
import com.amazon.messaging.common.internal.MessageContextCreator;
import com.amazon.messaging.common.registry.RemoteDeviceRegistry;
import com.amazon.messaging.common.remotedevice.RemoteDevice;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

/**
 * The entry point class for publishing playback status events.
 */
@ThreadSafe
public class SecondScreenPlaybackEventPublisher {
    /**
     * These are the only states setLastKnownPlaybackStatusEvent accepts and the only ones the
     * replay switch rebuilds. Error and idle events are sent but never stored as the remembered
     * state.
     */
    private static final EnumSet<StatusEventName> PLAYBACK_STATE_SET =
            EnumSet.of(StatusEventName.PLAYING, StatusEventName.PAUSED, StatusEventName.BUFFERING,
                    StatusEventName.STOPPED);

    /**
     * This lock guards every mutable session field below. Java monitors are reentrant, so publish
     * methods that call one another while holding it do not deadlock.
     */
    private final Object mEventPublishingLock = new Object();
    private final RemoteDeviceRegistry mRemoteDeviceRegistry;
    private final MessageContextCreator mMessageContextCreator;
    /**
     * This flag is atomic because stopPlaybackSession reads it before taking the lock. Every
     * publish method re-checks it inside the lock before touching the player.
     */
    private final AtomicBoolean mPlaybackSessionStarted = new AtomicBoolean();
    /**
     * Set once by initialize. The public publish methods check it so that mPublishingExecutor is
     * known to be assigned before delivery is submitted.
     */
    private final AtomicBoolean mIsInitialized = new AtomicBoolean();

    /**
     * The constructor is package-visible so tests can inject a registry and a context creator.
     * Production code reaches the shared instance through getInstance.
     */
    @VisibleForTesting 
    SecondScreenPlaybackEventPublisher(@Nonnull final RemoteDeviceRegistry remoteDeviceRegistry,
            @Nonnull final MessageContextCreator messageContextCreator) {
        mRemoteDeviceRegistry = checkNotNull(remoteDeviceRegistry);
        mMessageContextCreator = checkNotNull(messageContextCreator);
    }

    /**
     * Every caller gets the same instance, so session state is shared process-wide and only one
     * playback session is tracked at a time.
     */
    public static SecondScreenPlaybackEventPublisher getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Initialize this publisher with an executor for publishing logic.
     * 
     * This method must be called before any other API of this class is called.
     * 
     * @param executor
     *            must not be null, explicitly decoupled from the instance created in {@link #getInstance()}, so that
     *            the executor can be managed by caller. It is the caller's responsibility to shutdown it when needed.
     */
    public void initialize(@Nonnull final ExecutorService executor) {
        // getAndSet flips the flag and returns its old value in one atomic step. If two callers
        // race, only the first sees false, and every later call fails here.
        Preconditions.checkState(!mIsInitialized.getAndSet(true),
                "SecondScreenPlaybackEventPublisher#initialize() can only be invokded once!");
        // The publisher never shuts this executor down. All network delivery runs on it, so the
        // caller's publish methods do not wait on remote devices.
        mPublishingExecutor = checkNotNull(executor);
    }
    /**
     * These listeners are created per session and kept so that stopPlaybackSession can detach
     * exactly the same instances from the player.
     */
    private SecondScreenPlaybackStateEventListener mSecondScreenPlaybackStateEventListener;
    private SecondScreenPlaybackSessionBufferEventListener mSecondScreenPlaybackSessionBufferEventListener;
    private SecondScreenPlaybackQualityChangedEventListener mSecondScreenPlaybackQualityChangedEventListener;
    /**
     * The ASIN and title are stamped onto every event built during the session. The title may be
     * null, because startPlaybackSession accepts a nullable title.
     */
    private String mAsin;
    private String mTitle;
    private VideoPlayer mVideoPlayer;
    /**
     * This holds the position in milliseconds of the most recent event. Each publish method
     * overwrites it before building, and replay refreshes it from the player.
     */
    private long mTimeCode;
    private int mAudioBitrate;
    private boolean mIsSurroundSound;
    private int mVideoBitrate;
    private VideoResolution mCurrentResolution;
    private VideoResolution[] mAvailableResolutions;
    private boolean mIsClosedCaptioningEnabled;
    /**
     * This value is sent as the subtitle language until a closed-captioning change event replaces
     * it. It is not reset between sessions.
     */
    private String mSelectedLanguage = "none";
    /**
     * Sub events pile up here for the whole session and are cleared only when a new session
     * starts. Every status event built afterwards carries the complete list.
     */
    private final List<PlaybackSubEvent> mSubEventList = Lists.newLinkedList();
    /**
     * This is the most recent stored playback-state event. A null value means no state event has
     * arrived yet in this session, and replay treats that case specially.
     */
    private ATVDeviceStatusEvent mLastKnownPlaybackStatusEvent;
    /**
     * Assigned in initialize. publishEventToAllActiveDevices dereferences it, so nothing can be
     * delivered before initialize.
     */
    private ExecutorService mPublishingExecutor;

    /**
     * Starts a playback session and registers the playback listeners on the given player.
     * 
     * @param asin
     *            must not be null
     * @param title
     * @param videoPlayer
     *            must not be null
     */
    public void startPlaybackSession(@Nonnull final String asin, @Nullable final String title, @Nonnull final VideoPlayer videoPlayer) {
        // The ASIN and player are checked before any state changes, so a bad call leaves the
        // previous session untouched.
        checkNotNull(asin);
        checkNotNull(videoPlayer);

        // All fields are reset under the lock so a replay cannot mix the old session's last state
        // or sub events with the new ASIN and player.
        synchronized (mEventPublishingLock) {
            DLog.logf("starting a session with asin = %s, title = %s", asin, title);
            mAsin = asin;
            mTitle = title;
            mVideoPlayer = videoPlayer;
            // The session is marked started before the listeners are attached. A callback from the
            // player therefore already passes the session check in the publish methods.
            mPlaybackSessionStarted.set(true);
            mLastKnownPlaybackStatusEvent = null;
            mSubEventList.clear();
        }

        // Each listener holds this publisher and forwards player callbacks to the matching publish
        // method.
        mSecondScreenPlaybackStateEventListener = new SecondScreenPlaybackStateEventListener(this);
        mSecondScreenPlaybackSessionBufferEventListener = new SecondScreenPlaybackSessionBufferEventListener(this);
        mSecondScreenPlaybackQualityChangedEventListener = new SecondScreenPlaybackQualityChangedEventListener(this);
        // The listeners attach outside the lock. The player may start invoking them right away,
        // and those calls take the lock on their own.
        mVideoPlayer.addListener(mSecondScreenPlaybackStateEventListener);
        mVideoPlayer.addListener(mSecondScreenPlaybackSessionBufferEventListener);
        mVideoPlayer.addListener(mSecondScreenPlaybackQualityChangedEventListener);
    }

    /**
     * Stops the playback session and clears all the references.
     */
    public void stopPlaybackSession() {
        // The session flag is checked outside the lock, before the player is touched. Stopping
        // without a started session fails fast here instead of with a NullPointerException on a
        // null player.
        Preconditions.checkState(mPlaybackSessionStarted.get());

        // Must unregister listener first.
        mVideoPlayer.removeListener(mSecondScreenPlaybackStateEventListener);
        // The listeners are removed before the stop is published so no late callback can publish
        // after STOPPED and overwrite the last state.
        mVideoPlayer.removeListener(mSecondScreenPlaybackSessionBufferEventListener);
        mVideoPlayer.removeListener(mSecondScreenPlaybackQualityChangedEventListener);

        synchronized (mEventPublishingLock) {
            DLog.logf("Stopping playback session with asin = %s, title = %s", mAsin, mTitle);
            // The stop position is read from the player while it is still referenced.
            // publishStoppedEvent also needs the player for its duration, and it requires the
            // session flag to still be true, which is why the flag is cleared only afterwards.
            final SecondScreenStoppedEvent event = new SecondScreenStoppedEvent(mVideoPlayer.getCurrentPosition());
            publishStoppedEvent(event);

            // Clear all the references and reset all the session-level context.
            mVideoPlayer = null;
            // After these resets, getCurrentDeviceStatusEvent reports IDLE rather than replaying
            // the STOPPED event just sent.
            mLastKnownPlaybackStatusEvent = null;
            mPlaybackSessionStarted.set(false);
        }
    }

    /**
     * Publishes a stopped status event.
     * 
     * @param stoppedEvent
     *            must not be null
     */
    public void publishStoppedEvent(@Nonnull final SecondScreenStoppedEvent stoppedEvent) {
        checkNotNull(stoppedEvent);

        // The initialization check comes before the lock. The session check sits inside the lock
        // because stopPlaybackSession changes the session flag under that same lock.
        checkState(mIsInitialized.get(),
                "Initialization is required before invoking this API. Did you invoke initialize()?");
        synchronized (mEventPublishingLock) {
            checkState(mPlaybackSessionStarted.get(), "Playback session has not started when trying to publish this event (%s)", stoppedEvent);

            DLog.logf("Publishing stopped event: timecode = %d, duration = %d...", stoppedEvent.getTimeCodeInMillis(),
                    mVideoPlayer.getDuration());
            // The event's position becomes the shared timecode that constructDeviceStatusEvent
            // stamps onto the outgoing event.
            this.mTimeCode = stoppedEvent.getTimeCodeInMillis();
            final ATVDeviceStatusEvent stoppedStatusEvent =
                    constructDeviceStatusEvent(new StoppedDeviceStatusEventBuilder());
            // Delivery is only queued here. The lock is held while queuing, so the submission
            // order matches the order of state changes.
            publishEventToAllActiveDevices(stoppedStatusEvent);
            // Storing STOPPED lets a replay during the rest of this session rebuild STOPPED with a
            // fresh position.
            setLastKnownPlaybackStatusEvent(stoppedStatusEvent);
        }
    }

    /**
     * Publishes a playing event.
     * 
     * @param playingEvent
     *            must not be null
     */
    public void publishPlayingEvent(@Nonnull final SecondScreenPlayingEvent playingEvent) {
        checkNotNull(playingEvent);
        
        checkState(mIsInitialized.get(),
                "Initialization is required before invoking this API. Did you invoke initialize()?");
        synchronized (mEventPublishingLock) {
            checkState(mPlaybackSessionStarted.get(), "Playback session has not started when trying to publish this event (%s)", playingEvent);

            DLog.logf("Publishing playing event: timecode = %d, duration = %d...", playingEvent.getTimeCodeInMillis(),
                    mVideoPlayer.getDuration());
            // For example, a playing event at 61000 ms sets the timecode to 61000. The PLAYING
            // event built next carries 61000 along with the current bitrates, captions and sub
            // events.
            this.mTimeCode = playingEvent.getTimeCodeInMillis();
            final ATVDeviceStatusEvent playingStatusEvent =
                    constructDeviceStatusEvent(new PlayingDeviceStatusEventBuilder());
            publishEventToAllActiveDevices(playingStatusEvent);
            setLastKnownPlaybackStatusEvent(playingStatusEvent);
        }
    }

    /**
     * Publishes a paused event.
     * 
     * @param pausedEvent
     *            must not be null
     */
    public void publishPausedEvent(@Nonnull final SecondScreenPausedEvent pausedEvent) {
        // The sequence here is the same as in publishPlayingEvent: check the event, check
        // initialization, then do every state change under the lock.
        checkNotNull(pausedEvent);

        checkState(mIsInitialized.get(),
                "Initialization is required before invoking this API. Did you invoke initialize()?");
        synchronized (mEventPublishingLock) {
            checkState(mPlaybackSessionStarted.get(), "Playback session has not started when trying to publish this event (%s)", pausedEvent);

            DLog.logf("Publishing paused event: timecode = %d, duration = %d...", pausedEvent.getTimeCodeInMillis(),
                    mVideoPlayer.getDuration());
            // The pause position is stored, and the PAUSED event built from it becomes the state
            // that later replays rebuild.
            this.mTimeCode = pausedEvent.getTimeCodeInMillis();
            final ATVDeviceStatusEvent pausedStatusEvent =
                    constructDeviceStatusEvent(new PausedDeviceStatusEventBuilder());
            publishEventToAllActiveDevices(pausedStatusEvent);
            setLastKnownPlaybackStatusEvent(pausedStatusEvent);
        }
    }
    
    /**
     * Publishes a buffering event.
     * 
     * @param bufferEvent
     *            must not be null
     */
    public void publishBufferEvent(final SecondScreenBufferEvent bufferEvent) {
        // Unlike the other publish methods, this one carries no @Nonnull annotation, but the null
        // check still rejects null at runtime.
        checkNotNull(bufferEvent);

        checkState(mIsInitialized.get(),
                "Initialization is required before invoking this API. Did you invoke initialize()?");
        synchronized (mEventPublishingLock) {
            checkState(mPlaybackSessionStarted.get(), "Playback session has not started when trying to publish this event (%s)", bufferEvent);

            DLog.logf("Publishing buffer event: timecode = %d, duration = %d...", bufferEvent.getTimeCodeInMillis(),
                    mVideoPlayer.getDuration());
            this.mTimeCode = bufferEvent.getTimeCodeInMillis();
            final BufferingDeviceStatusEventBuilder bufferingDeviceStatusEventBuilder = new BufferingDeviceStatusEventBuilder();
            // The buffering cause from the incoming event is converted by the helper and set on
            // the builder. A later replay copies this cause out of the stored event.
            bufferingDeviceStatusEventBuilder.setPlaybackBufferEventType(PlaybackBufferEventTypeHelper.valueOf(bufferEvent.getBufferEventType()));
            final ATVDeviceStatusEvent bufferingStatusEvent =
                    constructDeviceStatusEvent(bufferingDeviceStatusEventBuilder);
            publishEventToAllActiveDevices(bufferingStatusEvent);
            setLastKnownPlaybackStatusEvent(bufferingStatusEvent);
        }
    }

    /**
     * Publishes a stream quality changed event.
     * 
     * @param streamQualityChangedEvent
     *            must not be null
     */
    public void publishStreamQualityChangedEvent(@Nonnull final SecondScreenStreamQualityChangedEvent streamQualityChangedEvent) {
        checkNotNull(streamQualityChangedEvent);

        checkState(mIsInitialized.get(),
                "Initialization is required before invoking this API. Did you invoke initialize()?");
        synchronized (mEventPublishingLock) {
            checkState(mPlaybackSessionStarted.get(), "Playback session has not started when trying to publish this event (%s)",
                    streamQualityChangedEvent);

            DLog.logf("Publishing stream quality changed event: timecode = %d, duration = %d...",
                    streamQualityChangedEvent.getTimeCodeInMillis(), mVideoPlayer.getDuration());
            this.mTimeCode = streamQualityChangedEvent.getTimeCodeInMillis();
            // The quality values are kept in shared fields, so every later event of any type
            // carries the newest bitrates and resolutions, not just this one.
            this.mAudioBitrate = streamQualityChangedEvent.getAudioBitrate();
            this.mIsSurroundSound = streamQualityChangedEvent.getIsSurroundSound();
            this.mVideoBitrate = streamQualityChangedEvent.getVideoBitrate();
            this.mCurrentResolution = streamQualityChangedEvent.getCurrentResolution();
            this.mAvailableResolutions = streamQualityChangedEvent.getAvailableResolutions();
            // A quality change is always reported as PLAYING, and PLAYING becomes the stored state
            // even if the previous state was PAUSED or BUFFERING.
            final ATVDeviceStatusEvent playingStatusEvent =
                    constructDeviceStatusEvent(new PlayingDeviceStatusEventBuilder());
            publishEventToAllActiveDevices(playingStatusEvent);
            setLastKnownPlaybackStatusEvent(playingStatusEvent);
        }
    }

    /**
     * Publishes a closed captioning changed event.
     * 
     * @param closedCaptioningChangedEvent
     *            must not be null
     */
    public void publishClosedCaptioningChangedEvent(@Nonnull final SecondScreenClosedCaptioningChangedEvent closedCaptioningChangedEvent) {
        // Caption state changes follow the same pattern as quality changes: the shared fields are
        // updated, then a PLAYING event is sent.
        checkNotNull(closedCaptioningChangedEvent);

        checkState(mIsInitialized.get(),
                "Initialization is required before invoking this API. Did you invoke initialize()?");
        synchronized (mEventPublishingLock) {
            checkState(mPlaybackSessionStarted.get(), "Playback session has not started when trying to publish this event (%s)",
                    closedCaptioningChangedEvent);

            DLog.logf("Publishing closed captioning changed event: timecode = %d, duration = %d...",
                    closedCaptioningChangedEvent.getTimeCodeInMillis(), mVideoPlayer.getDuration());
            this.mTimeCode = closedCaptioningChangedEvent.getTimeCodeInMillis();
            // The caption flag and language persist in the fields, so all later events, including
            // replays, report them.
            this.mIsClosedCaptioningEnabled = closedCaptioningChangedEvent.getIsClosedCaptioningEnabled();
            this.mSelectedLanguage = closedCaptioningChangedEvent.getSelectedLanguage();
            final ATVDeviceStatusEvent playingStatusEvent =
                    constructDeviceStatusEvent(new PlayingDeviceStatusEventBuilder());
            publishEventToAllActiveDevices(playingStatusEvent);
            setLastKnownPlaybackStatusEvent(playingStatusEvent);
        }
    }

    /**
     * Publishes an error event.
     * 
     * @param errorEvent
     *            must not be null
     */
    public void publishErrorEvent(@Nonnull final SecondScreenErrorEvent errorEvent) {
        // The error event updates the timecode like every other publish method, but it has one
        // difference described below.
        checkNotNull(errorEvent);

        checkState(mIsInitialized.get(),
                "Initialization is required before invoking this API. Did you invoke initialize()?");
        synchronized (mEventPublishingLock) {
            checkState(mPlaybackSessionStarted.get(), "Playback session has not started when trying to publish this event (%s)",
                    errorEvent);

            DLog.logf("Publishing error event: timecode = %d, duration = %d...", errorEvent.getTimeCodeInMillis(),
                    mVideoPlayer.getDuration());
            this.mTimeCode = errorEvent.getTimeCodeInMillis();
            final ATVDeviceStatusEvent errorStatusEvent =
                    constructDeviceStatusEvent(new ErrorDeviceStatusEventBuilder());
            // The error event is sent but not stored, because ERROR is outside PLAYBACK_STATE_SET.
            // A later replay therefore shows the state from before the error.
            publishEventToAllActiveDevices(errorStatusEvent);
        }
    }

    /**
     * Publishes a playback subevent. NOTE: do not use this to publish a playback state event, use the methods listed
     * above instead.
     * 
     * @param subEvent
     *            must not be null
     */
    public void publishPlaybackSubEvent(@Nonnull final PlaybackSubEvent subEvent) {
        // Sub events do not change the playback state. They are appended to the shared list and
        // ride along on the next full status event.
        checkNotNull(subEvent);
        
        checkState(mIsInitialized.get(),
                "Initialization is required before invoking this API. Did you invoke initialize()?");
        synchronized (mEventPublishingLock) {
            checkState(mPlaybackSessionStarted.get(), "Playback session has not started when trying to publish this event (%s)",
                    subEvent);

            DLog.logf("Publishing sub event: %s", subEvent);
            // The sub event is appended before the current status is built, so the replayed event
            // already includes it. Adding the same sub event twice keeps both copies.
            mSubEventList.add(subEvent);
            // For subevent we always publish the current device status event.
            final ATVDeviceStatusEvent currentStatus = getCurrentDeviceStatusEvent();
            publishEventToAllActiveDevices(currentStatus);
        }
    }

    /**
     * Get the current device status event.
     */
    @Nonnull
    public ATVDeviceStatusEvent getCurrentDeviceStatusEvent() {
        // Under the lock, so a concurrent stopPlaybackSession cannot null the player after the
        // session check has passed.
        synchronized (mEventPublishingLock) {
            return getCurrentDeviceStatusEventLocked();
        }
    }

    /**
     * The caller must hold mEventPublishingLock. The method reads and also rewrites mTimeCode and
     * mLastKnownPlaybackStatusEvent.
     */
    @Nonnull
    private ATVDeviceStatusEvent getCurrentDeviceStatusEventLocked() {
        ATVDeviceStatusEvent event;
        
        // With no session, no player is referenced, so an IDLE event is built from no session data
        // at all.
        if (!mPlaybackSessionStarted.get()) {
            DLog.log("Playback is not happening, returning IDLE");
            event = new IdleDeviceStatusEventBuilder().buildWithStandardSequenceNumber();
        } else if (mLastKnownPlaybackStatusEvent == null) {
            // This covers the state after startPlaybackSession and before any state event. Because
            // sub events arrived, a PLAYING event is chosen. Otherwise the result is a BUFFERING
            // event with the initial-loading cause.
            if (!mSubEventList.isEmpty()) {
                // Sub events arrived before any playback state event; report PLAYING.
                DLog.logf("Last known status is null, but there're sub events (%s), returning PLAYING event", mSubEventList);
                event = constructDeviceStatusEvent(new PlayingDeviceStatusEventBuilder());
            } else {
                // No playback state yet: report initial loading buffering.
                DLog.log("Last known playback event is null, and there's no sub events, returning INITIAL_LOADING BUFFERING");
                BufferingDeviceStatusEventBuilder bufferingDeviceStatusEventBuilder = new BufferingDeviceStatusEventBuilder();
                bufferingDeviceStatusEventBuilder.setPlaybackBufferEventType(PlaybackBufferEventTypeHelper.valueOf(PlaybackBufferEventType.INITIAL_LOADING));
                event = constructDeviceStatusEvent(bufferingDeviceStatusEventBuilder);
            }
        } else {
            // The caller holds mEventPublishingLock. The timecode is refreshed from the player so a
            // replayed state carries the current position, not the one from when it was first
            // published.
            this.mTimeCode = mVideoPlayer.getCurrentPosition();
            
            final DefaultATVDeviceStatusEventBuilder<? extends ATVDeviceStatusEvent> atvDeviceStatusEventBuilder;
            // The stored event's name picks a builder of the same kind. A fresh builder is needed
            // because every other field is restamped from the current session values.
            final StatusEventName statusEventName = StatusEventName.fromString(mLastKnownPlaybackStatusEvent.getEventName());
            switch (statusEventName) {
               case PLAYING:
                   atvDeviceStatusEventBuilder = new PlayingDeviceStatusEventBuilder();
                   break;
               case PAUSED:
                   atvDeviceStatusEventBuilder = new PausedDeviceStatusEventBuilder();
                   break;
               case BUFFERING:
                   // The cast relies on setLastKnownPlaybackStatusEvent having been given a
                   // BufferingDeviceStatusEvent whenever the name is BUFFERING. The original
                   // buffering cause is carried over into the new event.
                   final BufferingDeviceStatusEvent bufferingDeviceStatusEvent = (BufferingDeviceStatusEvent)mLastKnownPlaybackStatusEvent;
                   final BufferingDeviceStatusEventBuilder bufferingDeviceStatusEventBuilder = new BufferingDeviceStatusEventBuilder();
                   bufferingDeviceStatusEventBuilder.setPlaybackBufferEventType(bufferingDeviceStatusEvent.getPlaybackBufferEventType());
                   atvDeviceStatusEventBuilder = bufferingDeviceStatusEventBuilder;
                   
                   break;
               case STOPPED:
                   atvDeviceStatusEventBuilder = new StoppedDeviceStatusEventBuilder();
                   break;
               // Only PLAYING, PAUSED, BUFFERING and STOPPED are rebuilt here. stopPlaybackSession
               // nulls the last-known event and clears the session flag right after publishing
               // STOPPED, so that path returns IDLE instead.
               default:
                   throw new IllegalStateException(String.format("Unknown LastKnownStatusEvent type. Name = %s", statusEventName));
            }
            // The rebuilt event replaces the stored one. For example, a PAUSED event stored at
            // 61000 ms, replayed when the player reports 61250, becomes a PAUSED event at 61250
            // and is stored as such.
            mLastKnownPlaybackStatusEvent = constructDeviceStatusEvent(atvDeviceStatusEventBuilder);
            event = mLastKnownPlaybackStatusEvent; 
        }
        return event;
    }

    /**
     * The event must already be fully built. Only the delivery is deferred to the executor.
     */
    private void publishEventToAllActiveDevices(@Nonnull final ATVDeviceStatusEvent statusEvent) {
        checkNotNull(statusEvent);

        // Delivery runs later on the executor thread without the lock. It uses only the immutable
        // status event and the final collaborators, never the mutable session fields.
        mPublishingExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Devices are looked up when the task runs, not when it was queued. A device that
                // becomes active in between still receives the event.
                final Collection<RemoteDevice> activeDevices = mRemoteDeviceRegistry.getActiveDevices();

                int numDevicesSuccessfullyPublishedTo = 0;
                // publish this event to all active remote devices
                for (RemoteDevice remoteDevice : activeDevices) {
                    // A ConnectionException from one device is logged and skipped, so the
                    // remaining devices are still tried. Other exceptions are not caught here.
                    try {
                        final MessageContext messageContext =
                                mMessageContextCreator.newOutgoingMessageContext(remoteDevice.getDeviceDetails());
                        remoteDevice.consumeStatus(statusEvent, messageContext);
                        numDevicesSuccessfullyPublishedTo++;
                    } catch (ConnectionException e) {
                        DLog.exceptionf(e, "Failed to publish this event (%s) to this device (%s)", statusEvent,
                                remoteDevice);
                    }
                }
                // For example, with three active devices of which one throws ConnectionException,
                // the log reports 2 of 3.
                DLog.logf("Successfully published event (%s) to %d of %d active device(s).", statusEvent,
                        numDevicesSuccessfullyPublishedTo, activeDevices.size());
            }
        });
    }

    /**
     * Callers must hold the lock and have a player set, because the duration is read from
     * mVideoPlayer. Every event therefore reflects the latest values of all the session fields.
     */
    @Nonnull
    private ATVDeviceStatusEvent constructDeviceStatusEvent(@Nonnull final DefaultATVDeviceStatusEventBuilder<? extends ATVDeviceStatusEvent> statusEventBuilder) {
        checkNotNull(statusEventBuilder);
        
        // The timecode is narrowed from long to int. Positions above Integer.MAX_VALUE
        // milliseconds, about 24.8 days, do not survive the cast.
        statusEventBuilder
                .setAsin(mAsin)
                .setTimecode((int) mTimeCode)
                .setVideoBitrate(mVideoBitrate)
                .setAudioBitrate(mAudioBitrate)
                .setIsClosedCaptioningEnabled(mIsClosedCaptioningEnabled)
                .setIsSurroundSoundEnabled(mIsSurroundSound)
                .setCurrentResolution(mCurrentResolution)
                .setAvailableResolutions(mAvailableResolutions)
                .setSubtitleLanguage(mSelectedLanguage)
                .setVideoTitle(mTitle)
                .setVideoDuration(mVideoPlayer.getDuration())
                .setSubEventList(mSubEventList);
        // Each build takes the standard sequence number, so replayed events get their own number
        // rather than reusing the stored one's.
        return statusEventBuilder.buildWithStandardSequenceNumber();
    }

    /**
     * Package-visible so tests can seed a stored state directly. Within this class, only the
     * publish methods for the four playback states call it.
     */
    @VisibleForTesting
    void setLastKnownPlaybackStatusEvent(@Nonnull final ATVDeviceStatusEvent deviceStatusEvent) {
        final StatusEventName statusEventName = StatusEventName.fromString(deviceStatusEvent.getEventName());
        // The check keeps the replay switch total. Any stored name is one of the four cases it
        // handles, so its default branch is never reached through this setter.
        checkArgument(PLAYBACK_STATE_SET.contains(statusEventName),
                "Invoking setLastKnownPlaybackStatusEvent() with an unsupported status (%s).", statusEventName);
        mLastKnownPlaybackStatusEvent = deviceStatusEvent;
    }

    // One instance of the publisher for all callers
    private static final class SingletonHolder {
        /**
         * The holder class is initialized on the first getInstance call, so the instance is
         * created lazily. The JVM's class initialization makes that creation happen once, even
         * with several threads.
         */
        public static SecondScreenPlaybackEventPublisher INSTANCE =
                new SecondScreenPlaybackEventPublisher(RemoteDeviceRegistry.getRegistry(), new ATVRemoteDeviceMessageContextCreator(MetricsContextManager.getInstance()));
    }
}
