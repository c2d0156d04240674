package com.amazon.avod.playbackclient.presenters;

import com.amazon.avod.playbackclient.activity.feature.PlaybackFeature;
import com.amazon.avod.playbackclient.distraction.DistractionObserver;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

/**
 * Manages which {@link PlaybackFeature} has control of key receiving focus in {@link com.amazon.avod.playbackclient.PlaybackActivity}.
 * <p>
 * {@link OnFeatureFocusChangedListener} should be registered with the service in order to receive focus change events.
 * </p>
 * <p>
 * Focus can be 'requested' and 'released' in an attempt to control the flow of user interaction with the video playing in the
 * {@link com.amazon.avod.playbackclient.PlaybackActivity}. Clients should specify a PlaybackFeature (which corresponds to the given feature
 * at runtime) in addition to a {@link FocusType}.
 * {@link #requestFocus(PlaybackFeature, FocusType)}
 * Clients should specify this using the following enum in addition to the Feature making the request:
 * </p>
 * <ul>
 *     <li>NORMAL - This focus request will cause no side-effects other than listener notification.</li>
 *     <li>DISTRACTION - This focus request registers the feature as a distractor with the {@link DistractionObserver}.</li>
 * </ul>
 * <p>
 * The request and release methods implement an all-or-none paradigm where if one feature requests focus, any others with focus will lose it.
 * </p>
 */
@NotThreadSafe
public class PlaybackFeatureFocusManager {
    /**
     * Stored as passed in, not copied. Every requestFocus and clearFocus call iterates over it to
     * notify listeners.
     */
    private final Set<OnFeatureFocusChangedListener> mListeners;

    /**
     * Holds at most one token at a time: one feature holds focus, or none does (null). A new
     * request replaces the token outright.
     */
    @Nullable
    private FeatureToken mCurrentFocusedFeature;

    /**
     * Null until initialize() runs. Every method that changes focus checks this first and throws
     * IllegalStateException if it was never set.
     */
    private DistractionObserver mDistractionObserver;

    /**
     * Interface that observers should implement to be alerted when the focus manager requests a focus change.
     * Note that observers are passed to the manager through its constructor.
     */
    public interface OnFeatureFocusChangedListener {

        /**
         * This notification is issued when a {@link PlaybackFeature} requests focus on the multi pane area of a screen via the
         * {@link PlaybackFeatureFocusManager}.
         *
         * @param focusType The focus state of the multi pane area.
         * @param hasFeatureFocus Whether or not the receiving presenter has the requested focus.
         */
        void onFocusChanged(FocusType focusType, boolean hasFeatureFocus);
    }

    /**
     * Type of focus request. {@link com.amazon.avod.playbackclient.activity.feature.PlaybackFeature} instances should choose this
     * depending on how playback should be affected by the requested focus.
     */
    public enum FocusType {
        /**
         * No feature has focus. Cannot be requested.
         */
        NONE,

        /**
         * This option is reserved for requests where no play/pause needs to be issued, but other listeners must be made aware of focus changes.
         */
        NORMAL,

        /**
         * This focus request will play/pause the video when it is set/cleared.
         */
        DISTRACTION;
    }

    /**
     * An immutable record of one focus grant: who holds focus, which kind, and how to release a
     * distraction. NONE is rejected, so a token always means real focus.
     */
    private static class FeatureToken {
        private final PlaybackFeature mFeature;
        private final FocusType mFocusType;
        private final DistractionObserver.ReleaseAction mReleaseAction;

        /**
         * @param broadcaster The PlaybackFeature requesting focus.
         * @param type The requested FocusType.
         * @param releaseAction The action to take when the distraction is released.
         */
        FeatureToken(@Nonnull final PlaybackFeature broadcaster,
                     @Nonnull final FocusType type,
                     @Nonnull final DistractionObserver.ReleaseAction releaseAction) {
            mFeature = checkNotNull(broadcaster, "Broadcasting feature cannot be null");
            mFocusType = checkNotNull(type, "Focus type cannot be null");
            checkArgument(type != FocusType.NONE, "Focus type cannot be NONE");
            mReleaseAction = checkNotNull(releaseAction, "Release action cannot be null");
        }

        /**
         * @return The PlaybackFeature which currently holds this token.
         */
        @Nonnull
        public PlaybackFeature getFeature() {
            return mFeature;
        }

        /**
         * @return The {@link FocusType} of this token.
         */
        @Nonnull
        public FocusType getFocusType() {
            return mFocusType;
        }

        /**
         * @return The action to take when the distraction is released.
         */
        @Nonnull
        public DistractionObserver.ReleaseAction getReleaseAction() {
            return mReleaseAction;
        }
    }

    /**
     * Constructor so a set of listeners can be passed in.
     *
     * @param listeners Set of listeners to register with this service.
     */
    public PlaybackFeatureFocusManager(@Nonnull final Set<OnFeatureFocusChangedListener> listeners) {
        this.mListeners = checkNotNull(listeners);
        this.mCurrentFocusedFeature = null;
    }

    /**
     * Must be called before requestFocus, clearFocus, releaseFocus or isUserDistracted. The query
     * methods hasFocusedFeature and getFocusedFeature work without it.
     */
    public void initialize(@Nonnull final DistractionObserver distractionObserver) {
        this.mDistractionObserver = checkNotNull(distractionObserver);
    }

    /**
     * Requests a focus change to the given 'type' on behalf of and for the given {@link PlaybackFeature}. Normal focus does no side effects, and
     * Distraction type focus registers the feature as a distractor with the {@link DistractionObserver}. All
     * {@link OnFeatureFocusChangedListener} in this manager are notified by this call.
     *
     * @param broadcaster Feature which is making the key reception focus request.
     * @param type Type of focus (i.e. what side-effects it entails)
     * @param releaseAction The action to take when the distraction is released.
     */
    public void requestFocus(@Nonnull final PlaybackFeature broadcaster,
                             @Nonnull final FocusType type,
                             @Nonnull final DistractionObserver.ReleaseAction releaseAction) {
        checkState(mDistractionObserver != null, "Not initialized");
        checkNotNull(broadcaster, "Broadcasting feature cannot be null");
        checkNotNull(type, "Focus type cannot be null");
        checkArgument(type != FocusType.NONE, "Focus type cannot be NONE");
        checkNotNull(releaseAction, "Release action cannot be null");

        final FeatureToken tokenToSet = new FeatureToken(broadcaster, type, releaseAction);

        // If the new guy is also requesting a DISTRACTION focus then we notify the distraction observer.
        if (type == FocusType.DISTRACTION) {
            // The new distractor is added before the previous one is removed below. This way the
            // observer holds at least one distractor throughout a hand-over between two
            // distracting features.
            mDistractionObserver.addDistractor(broadcaster);
        }

        // If the user was already distracted, make sure that they still are, but only if the previous distractor isn't the
        // one to request DISTRACTION focus again.
        if (mCurrentFocusedFeature != null
                && mCurrentFocusedFeature.getFocusType() == FocusType.DISTRACTION
                && (mCurrentFocusedFeature.getFeature() != broadcaster || type != FocusType.DISTRACTION)) {
            // The previous holder's release action is used unless the new request is also
            // DISTRACTION, in which case PAUSE is passed. Example: A holds DISTRACTION with PLAY;
            // B requests DISTRACTION, so A is removed with PAUSE; if B requested NORMAL instead, A
            // is removed with PLAY.
            mDistractionObserver.removeDistractor(mCurrentFocusedFeature.getFeature(), getReleaseAction(type, mCurrentFocusedFeature.getReleaseAction()));
        }

        // Replaced only after the previous token has been used above, because getReleaseAction
        // reads the old token.
        mCurrentFocusedFeature = tokenToSet;

        // Notify everyone the token has changed.
        for (final OnFeatureFocusChangedListener listener : mListeners) {
            // This is a reference comparison, so it is true only for a listener that is itself the
            // requesting feature object. All other listeners get false.
            boolean hasFeatureFocus = broadcaster == listener;
            listener.onFocusChanged(type, hasFeatureFocus);
        }
    }

    /**
     * Requests a focus change to the given 'type' on behalf of and for the given {@link PlaybackFeature}, releasing with
     * {@link DistractionObserver.ReleaseAction#PLAY}.
     *
     * @param broadcaster Feature which is making the key reception focus request.
     * @param type Type of focus (i.e. what side-effects it entails)
     *
     * @see #requestFocus(PlaybackFeature, FocusType, DistractionObserver.ReleaseAction)
     */
    public void requestFocus(@Nonnull final PlaybackFeature broadcaster, @Nonnull final FocusType type) {
        // Uses PLAY, so a distraction requested this way resumes playback when released.
        requestFocus(broadcaster, type, DistractionObserver.ReleaseAction.PLAY);
    }

    /**
     * @return {@code true} if some {@link PlaybackFeature} has some type of focus (NORMAL or DISTRACTION), else {@code false}.
     */
    public boolean hasFocusedFeature() {
        return mCurrentFocusedFeature != null;
    }

    /**
     * @return Retrieves the currently focused Feature, or {@code null} if no feature has focus.
     */
    @Nullable
    public PlaybackFeature getFocusedFeature() {
        return mCurrentFocusedFeature != null ? mCurrentFocusedFeature.getFeature() : null;
    }

    /**
     * Clears the current focus request for any type of focus. Notifies all {@link OnFeatureFocusChangedListener} in this manager.
     */
    public void clearFocus() {
        checkState(mDistractionObserver != null, "Not initialized");
        // Only a DISTRACTION holder is unregistered, using the release action it requested with. A
        // NORMAL holder has no observer side effect.
        if (mCurrentFocusedFeature != null && mCurrentFocusedFeature.getFocusType() == FocusType.DISTRACTION) {
            mDistractionObserver.removeDistractor(mCurrentFocusedFeature.getFeature(), mCurrentFocusedFeature.getReleaseAction());
        }

        mCurrentFocusedFeature = null;

        // Notify everyone the token has changed.
        for (final OnFeatureFocusChangedListener listener : mListeners) {
            // Listeners are notified even when no feature held focus before the call.
            listener.onFocusChanged(FocusType.NONE, false);
        }
    }

    /**
     * Releases focus from the given {@link PlaybackFeature} if it currently holds it, clearing the focus.
     * Notifies all {@link OnFeatureFocusChangedListener} in that case.
     *
     * @param releasingFeature Feature which wishes to release focus.
     *
     * @return {@code true} if the release request was valid and completed.
     */
    public boolean releaseFocus(@Nonnull final PlaybackFeature releasingFeature) {
        checkNotNull(releasingFeature);
        checkState(mDistractionObserver != null, "Not initialized");

        // Only the current holder, matched by reference, can release focus. Any other feature, or
        // a call while nothing is focused, returns false with no notification.
        if (mCurrentFocusedFeature != null && releasingFeature == mCurrentFocusedFeature.getFeature()) {
            clearFocus();
            return true;
        }

        return false;
    }

    /**
     * @return {@code true} if the {@link DistractionObserver} reports the user as distracted, else {@code false}.
     */
    public boolean isUserDistracted() {
        checkState(mDistractionObserver != null, "Not initialized");
        return mDistractionObserver.isUserDistracted();
    }

    /**
     * Returns PAUSE for a DISTRACTION request, otherwise the current token's own release action.
     * It reads the current token, so it must run before that token is replaced.
     */
    private DistractionObserver.ReleaseAction getReleaseAction(final FocusType focusType,
                                                               final DistractionObserver.ReleaseAction currentReleaseAction) {
        return focusType == FocusType.DISTRACTION ?
                DistractionObserver.ReleaseAction.PAUSE : mCurrentFocusedFeature.getReleaseAction();
    }
}
