package com.amazon.avod.media.ads.internal.state;

import com.amazon.avod.media.ads.AdBreak;
import com.amazon.avod.media.ads.AdEnabledVideoEventListener;
import com.amazon.avod.media.ads.AdPlan;
import com.amazon.avod.media.ads.AdPositionType;
import com.amazon.avod.media.ads.internal.AdManagerBasedAdClip;
import com.amazon.avod.media.ads.internal.AdTransitioner;
import com.amazon.avod.media.ads.internal.AdUriProxy;
import com.amazon.avod.media.ads.internal.NoopAdEnabledVideoEventListener;
import com.amazon.avod.media.playback.PlaybackDataSource;
import com.amazon.avod.media.playback.VideoPlayer;
import com.amazon.avod.media.playback.VideoPlayerLifecyleEventHandler;
import com.amazon.avod.media.playback.VideoPresentation;
import com.amazon.avod.media.playback.VideoRenderingSettings;
import com.amazon.avod.playback.PlaybackZoomLevel;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Shared data and behavior among all AdEnabledPlayback states.
 */
class AdEnabledPlaybackSharedContext {
    /**
     * The same no-op instance is both the initial listener and the fallback when setListener is
     * given null.
     */
    private final AdEnabledVideoEventListener mNullListener = NoopAdEnabledVideoEventListener.INSTANCE;

    private final AdBreakBufferContext mAdBreakBufferContext = new AdBreakBufferContext();
    private final VideoPlayerLifecyleEventHandler mPresentationEventListener;
    private final AdUriProxy mUriProxy;
    private final AdTransitioner mAdTransitioner;

    private AdEnabledVideoEventListener mEventListener;
    private AdEnabledPlaybackStateMachine mStateMachine;
    private String mCustomerDirectedId;
    private AdBreak mCurrentBreak;
    private AdManagerBasedAdClip mCurrentAdClip;
    private VideoPresentation mPrimaryPresentation;
    private AdPlan mPlan;
    private VideoRenderingSettings mRenderingSettings;
    private PlaybackDataSource mPrimaryDataSource;
    private boolean mIsPrimaryContentComplete;
    private boolean mIsPrimaryContentStarted;
    private PlaybackZoomLevel mPrimaryContentZoomLevel;


    public AdEnabledPlaybackSharedContext(
            final VideoPlayerLifecyleEventHandler presentationEventListener,
            final AdUriProxy uriProxy,
            final AdTransitioner adTransitioner) {

        // Defaults: events raised before setListener are dropped by the no-op listener, the source
        // is streaming, primary content is neither started nor complete, and no zoom level is
        // remembered yet.
        mEventListener = mNullListener;
        mPrimaryDataSource = PlaybackDataSource.STREAMING;
        mIsPrimaryContentComplete = false;
        mIsPrimaryContentStarted = false;
        mPrimaryContentZoomLevel = null;
        mPresentationEventListener = presentationEventListener;
        mUriProxy = uriProxy;
        mAdTransitioner = adTransitioner;
    }


    /**
     * Finalize initialization.
     * @param stateMachine Link to the state-machine.
     * @param primaryPresentation The VideoPresentation for primary content.
     */
    public void initialize(final AdEnabledPlaybackStateMachine stateMachine, final VideoPresentation primaryPresentation) {
        // This must run before any state is constructed, and before getStateMachine,
        // getPrimaryPlayer, getPrimaryContent or the show/hide methods are used. Until then
        // mStateMachine and mPrimaryPresentation are null.
        mStateMachine = Preconditions.checkNotNull(stateMachine);
        mPrimaryPresentation = Preconditions.checkNotNull(primaryPresentation);
    }


    public AdBreakBufferContext getAdBreakBufferContext() {
        return mAdBreakBufferContext;
    }

    public void setCustomerDirectedId(final String customerDirectedId) {
        mCustomerDirectedId = customerDirectedId;
    }


    public @Nonnull AdEnabledPlaybackStateMachine getStateMachine() {
        return mStateMachine;
    }


    public @Nonnull VideoPlayerLifecyleEventHandler getPresentationEventListener() {
        return mPresentationEventListener;
    }


    public @Nullable String getCustomerDirectedId() {
        return mCustomerDirectedId;
    }


    /**
     * Retrieve the registered listener for all AdBreak/AdStop events and other generated notifications describing
     * the current state of the playback session.
     * @return The registered listener, or a default no-op listener, if none has been set.
     */
    public @Nonnull AdEnabledVideoEventListener getListener() {
        // The field is read once, so the null check and the return see the same value.
        // setListener(null) is accepted and falls back to the no-op listener.
        AdEnabledVideoEventListener listener = mEventListener;
        if (listener == null) {
            listener = mNullListener;
        }
        return listener;
    }


    /**
     * Register a listener for all AdBreak/AdStop events.
     * @param listener The listener to send requested event handlers to.
     */
    public void setListener(final AdEnabledVideoEventListener listener) {
        mEventListener = listener;
    }


    /**
     * @return The currently active AdBreak, or null if there is none.
     */
    public @Nullable AdBreak getCurrentAdBreak() {
        return mCurrentBreak;
    }


    /**
     * Set the currently active AdBreak for the workflow.
     * Will raise appropriate notifications against the event listeners whenever entering/exiting from an actual
     * AdBreak (null AdBreaks to signify exit won't be reported).
     * @param adBreak The AdBreak currently in-play, or null if there is none.
     */
    public void setCurrentAdBreak(final AdBreak adBreak) {
        // The end of the old break is reported before the field changes, and the begin of the new
        // one after it. Setting the same break again reports an end and then a begin for it.
        // Passing null reports only the end.
        if (mCurrentBreak != null) {
            getListener().onEndAdBreak(mCurrentBreak);
        }

        mCurrentBreak = adBreak;
        if (mCurrentBreak != null) {
            getListener().onBeginAdBreak(mCurrentBreak);
        }
    }


    /**
     * Sets the AdClip that is currently being viewed, notifying the listener of the end of the previous clip and the
     * beginning of the new one (null clips won't be reported).
     * @param adClip The AdClip, or null, depending whether AdClip is active.
     */
    public void setCurrentAdClip(final AdManagerBasedAdClip adClip) {
        // Same order as setCurrentAdBreak. Re-setting the same clip reports end then begin, and
        // null reports only the end.
        if (mCurrentAdClip != null) {
            getListener().onEndAdClip(mCurrentAdClip);
        }

        mCurrentAdClip = adClip;
        if (mCurrentAdClip != null) {
            getListener().onBeginAdClip(mCurrentAdClip);
        }
    }


    /**
     * @return The currently playing AdClip, or null if none is currently being viewed.
     */
    public @Nullable AdManagerBasedAdClip getCurrentAdClip() {
        return mCurrentAdClip;
    }


    /**
     * Set the Ad-Plan for the current title.
     * @param plan The plan describing the ad breaks.
     */
    public void setPlan(final AdPlan plan) {
        mPlan = plan;
    }


    /**
     * @return The ad-plan, or null if none has been set.
     */
    public @Nullable AdPlan getPlan() {
        return mPlan;
    }


    /**
     * @return The player of the primary presentation.
     */
    public VideoPlayer getPrimaryPlayer() {
        // Requires initialize() first, because mPrimaryPresentation is null until then.
        return mPrimaryPresentation.getPlayer();
    }


    /**
     * @return The VideoPresentation representing the "primary content".
     */
    public VideoPresentation getPrimaryContent() {
        return mPrimaryPresentation;
    }


    /**
     * @return The current rendering settings applied by the consumer, or null if none have been applied.
     */
    public @Nullable VideoRenderingSettings getRenderingSettings() {
        return mRenderingSettings;
    }


    /**
     * Sets new rendering settings, and applies them to the presentation of the current AdClip, if there is one.
     * @param settings The new rendering settings to apply.
     */
    public void setRenderingSettings(final VideoRenderingSettings settings) {
        mRenderingSettings = settings;
        // With no clip playing, the settings are only stored here and applied to nothing.
        if (mCurrentAdClip != null) {
            mCurrentAdClip.getPresentation().setRenderingSettings(mRenderingSettings);
        }
    }


    /**
     * @return The intended source of content for the primary title: streaming vs downloaded.
     */
    public @Nonnull PlaybackDataSource getPrimaryPresentationDataSource() {
        return mPrimaryDataSource;
    }


    /**
     * Set the data source type of the primary presentation.
     * @param dataSource Where the player should indicate its content is coming from.
     */
    public void setPrimaryPresentationDataSource(@Nonnull final PlaybackDataSource dataSource) {
        // Rejecting null keeps the @Nonnull promise of getPrimaryPresentationDataSource.
        mPrimaryDataSource = Preconditions.checkNotNull(dataSource);
    }


    public AdUriProxy getUriProxy() {
        return mUriProxy;
    }


    /**
     * @return True if the primary content VideoPresentation has completed.
     */
    public boolean isPrimaryContentComplete() {
        return mIsPrimaryContentComplete;
    }


    /**
     * Set the completed state of the primary content.
     *
     * @param isComplete If true, primary content has completed.
     */
    public void setPrimaryContentComplete(final boolean isComplete) {
        mIsPrimaryContentComplete = isComplete;
    }


    /**
     * @return True if the primary content VideoPresentation has started.
     */
    public boolean isPrimaryContentStarted() {
        return mIsPrimaryContentStarted;
    }


    /**
     * Set the started-state of the primary content.
     *
     * @param isStarted If true, primary content has started.
     */
    public void setPrimaryContentStarted(final boolean isStarted) {
        mIsPrimaryContentStarted = isStarted;
    }


    /**
     * @return Entity capable of transitioning between VideoPresentations.
     */
    public AdTransitioner getAdTransitioner() {
        return mAdTransitioner;
    }


    /**
     * Hide the primary content, if it's not already hidden. Will remember the previously-set zoom level and
     * expect this to get recalled by showPrimaryContent() later on.
     */
    public void hidePrimaryContent() {
        final PlaybackZoomLevel currentZoomLevel =
                getPrimaryPlayer().getPlaybackExperienceController().getZoomLevel();
        // If the content is already INVISIBLE, the stored level is left alone. A second hide
        // therefore cannot overwrite the visible level with INVISIBLE.
        if (currentZoomLevel != PlaybackZoomLevel.INVISIBLE) {
            mPrimaryContentZoomLevel = currentZoomLevel;
            getPrimaryPlayer().getPlaybackExperienceController().setZoomLevel(PlaybackZoomLevel.INVISIBLE);
        }
    }


    /**
     * Make the primary content visible, returning its visible zoom level to the value that had been recorded.
     */
    public void showPrimaryContent() {
        // Before any hide there is nothing to restore. The stored level is never cleared, so every
        // later call restores that same level.
        if (mPrimaryContentZoomLevel != null) {
            getPrimaryPlayer().getPlaybackExperienceController().setZoomLevel(mPrimaryContentZoomLevel);
        }
    }


    /**
     * @return True if a preroll AdBreak is currently in progress.
     */
    public boolean isPrerollPlaying() {
        final AdBreak currentAdBreak = getCurrentAdBreak();
        // Gives false when there is no current break or the break has any other position type.
        return currentAdBreak != null && currentAdBreak.getAdPositionType() == AdPositionType.PRE_ROLL;
    }


    public boolean shouldStoreInPersistentCache(final AdPositionType adPositionType) {
        // For PRE_ROLL this reads the plan, so setPlan must have been called first. Other position
        // types short-circuit without touching the plan.
        return adPositionType == AdPositionType.PRE_ROLL && mPlan.isPrimePreRoll();
    }
}
