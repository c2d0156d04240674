package com.amazon.avod.playbackclient.activity.feature;

import com.amazon.avod.listeners.SetListenerProxy;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.download.plugin.ContentFetcherPlugin;
import com.amazon.avod.media.download.plugin.ContentFetcherPluginExecutor;
import com.amazon.avod.media.download.plugin.ContentFetcherPluginExecutorFactory;
import com.amazon.avod.media.download.plugin.ContentFetcherPluginExecutorListener;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playbackclient.MediaPlayerContext;
import com.amazon.avod.playbackclient.PlaybackContext;
import com.amazon.avod.playbackclient.activity.feature.PlaybackContentPluginManager.PlaybackContentPluginExecutorListener;
import com.amazon.avod.threading.ProfiledRunnable;
import com.amazon.avod.threading.ThreadUtils;
import com.amazon.avod.threading.UIThreadUtils;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * A wrapper for one ContentFetcherPlugin.
 *
 * It manages the controlled execution of one plugin, in particular translating between the listener
 * protocol of the ContentFetcherPluginExecutor and the slightly simpler protocol this client expects,
 * so that the finish callbacks are received on the main UI thread.
 *
 * There's a defined state machine, implemented with states:
 * IdleState, HasMediaPlayerContextState & FetchState
 *
 * The object starts out in the IdleState and stays there until a PlaybackContext is supplied
 * (which happens through prepareForPlayback()). It then transitions to the HasMediaPlayerContextState.
 * This state retains the MediaPlayerContext so that it can be used for the ContentFetcherPluginExecutor
 * when initiating the fetch. In this state listeners can be registered. The start() command will
 * transition to the FetchState only if at least one listener is registered.
 *
 * In the fetch state, the object starts the plugin executor and forwards its start and finish
 * notifications to the registered listeners. Registering listeners is not supported in this state.
 *
 * reset() returns the object to the IdleState from the HasMediaPlayerContextState or the FetchState.
 * Calling a method that the current state does not support throws an IllegalStateException.
 */
@NotThreadSafe
class SinglePluginExecutor {
    /**
     * One shared delegate is enough because it just forwards to the static UIThreadUtils call.
     */
    private static final UIThreadUtilsInstance UI_THREAD_UTILS_DELEGATE = new UIThreadUtilsInstance();

    private final ContentFetcherPlugin mPlugin;
    private final ContentFetcherPluginExecutorFactory mContentFetcherPluginExecutorFactory;
    private final UIThreadUtilsInstance mUIThreadUtilsInstance;
    private final IdleState mIdleState;
    private ContentFetchingState mCurrentState;
    private final ContentFetcherPluginExecutorListenerProxy mListenerProxy;

    SinglePluginExecutor(@Nonnull final ContentFetcherPlugin plugin) {
        this(plugin, new ContentFetcherPluginExecutorFactory(), UI_THREAD_UTILS_DELEGATE);
    }

    /**
     * This constructor is intended to be used only for tests.
     */
    @VisibleForTesting
    SinglePluginExecutor(@Nonnull final ContentFetcherPlugin plugin,
                         @Nonnull final ContentFetcherPluginExecutorFactory contentFetcherPluginExecutorFactory,
                         @Nonnull final UIThreadUtilsInstance uiThreadUtilsInstance) {
        mPlugin = Preconditions.checkNotNull(plugin);
        mContentFetcherPluginExecutorFactory = Preconditions.checkNotNull(contentFetcherPluginExecutorFactory);
        mUIThreadUtilsInstance = Preconditions.checkNotNull(uiThreadUtilsInstance);
        // The idle state object is reused on every reset, while the other states are created anew
        // for each transition.
        mIdleState = new IdleState();
        // The proxy outlives the states: listeners added in HasMediaPlayerContextState are the
        // ones FetchState notifies.
        mListenerProxy = new ContentFetcherPluginExecutorListenerProxy();
        mCurrentState = mIdleState;
    }

    /**
     * A second call without reset() in between throws IllegalStateException, since only IdleState
     * accepts it.
     */
    public void prepareForPlayback(@Nonnull final PlaybackContext playbackContext) {
        mCurrentState.prepareForPlayback(playbackContext);
    }

    public void registerListener(@Nonnull final PlaybackContentPluginExecutorListener listener) {
        // Accepted only in HasMediaPlayerContextState; Idle and Fetch states throw
        // IllegalStateException.
        mCurrentState.registerListener(listener);
    }

    public void initiateDataFetchIfNecessary() {
        // With no listeners this is a no-op and may be retried; once fetching, a further call
        // throws IllegalStateException.
        mCurrentState.start();
    }

    public void reset() {
        // Throws IllegalStateException when already idle, so callers must not reset twice in a
        // row.
        mCurrentState.reset();
    }

    /**
     * @return The current internal state object.
     */
    @VisibleForTesting
    ContentFetchingState getCurrentState() {
        return mCurrentState;
    }

    /**
     * @return A reference to the listener proxy object.
     */
    @VisibleForTesting
    ContentFetcherPluginExecutorListenerProxy getListenerProxy() {
        return mListenerProxy;
    }

    /**
     * Forwards the calls to {@link UIThreadUtils} by default; can be replaced in tests.
     */
    @VisibleForTesting
    static class UIThreadUtilsInstance {
        public void postToUIThread(final ProfiledRunnable profiledRunnable) {
            UIThreadUtils.postToUIThread(profiledRunnable);
        }
    }

    /**
     * Listener wrapper class that forwards the events to the playback engine through their
     * PlaybackContentPluginExecutorListener interface. See that interface for details on the
     * individual callbacks.
     */
    @VisibleForTesting
    static class ContentFetcherPluginExecutorListenerProxy extends SetListenerProxy<PlaybackContentPluginExecutorListener>
            implements PlaybackContentPluginExecutorListener {

        /**
         * Forwards the started notification to all listeners.
         */
        @Override
        public void onPluginStart(final ContentFetcherPlugin plugin) {
            for (final PlaybackContentPluginExecutorListener localListener : getListeners()) {
                localListener.onPluginStart(plugin);
            }
        }

        /**
         * Forwards the finished notification to all listeners.
         */
        @Override
        public void onPluginFinish(final ContentFetcherPlugin plugin) {
            for (final PlaybackContentPluginExecutorListener localListener : getListeners()) {
                localListener.onPluginFinish(plugin);
            }
        }

        @VisibleForTesting
        boolean hasListener(@Nonnull final PlaybackContentPluginExecutorListener listener) {
            return getListeners().contains(listener);
        }
    }

    /**
     * Base class for any state the protocol is in. Clients can expect the methods to have
     * healthy defaults for every state where not subclassed, in particular throwing an
     * IllegalStateException. That's because some operations may only be allowed in some states and
     * calling them in others is generally programming bug, indicated by that exception.
     *
     * See the documentation at the parent class (SinglePluginExecutor) for an overall picture.
     */
    @VisibleForTesting
    class ContentFetchingState {
        /**
         * Perform initial on-prepare processing.
         *
         * @see PlaybackFeature#prepareForPlayback(PlaybackContext)
         */
        public void prepareForPlayback(final PlaybackContext playbackContext) {
            logAndThrowForUnexpectedMethodInvocation("prepare()");
        }

        /**
         * Initiate a fetch, if there are sufficiently many registered listeners.
         */
        public void start() {
            logAndThrowForUnexpectedMethodInvocation("start()");
        }

        /**
         * Registers a listener that will be forwarded whenever the plugin executor notifies us
         * (during a fetch/callback phase).
         *
         * @param listener - A non-{@code null} PlaybackContentPluginExecutorListener
         */
        public void registerListener(@Nonnull final PlaybackContentPluginExecutorListener listener) {
            logAndThrowForUnexpectedMethodInvocation("register()");
        }

        /**
         * Resets the state of this class to the very beginning.
         */
        public void reset() {
            logAndThrowForUnexpectedMethodInvocation("reset()");
        }

        /**
         * Swaps the outer class's current state; the calling state object is no longer reachable
         * through it afterwards.
         */
        public void transitionTo(@Nonnull final ContentFetchingState contentFetchingState) {
            DLog.logf("Transitioning %s to %s for %s", this, contentFetchingState, getPluginName());
            mCurrentState = contentFetchingState;
        }

        /**
         * Example message: "Unexpected start() call. SomePlugin was in IdleState which does not
         * support this method."
         */
        private void logAndThrowForUnexpectedMethodInvocation(@Nonnull final String methodName) {
            final String message = String.format("Unexpected %s call. %s was in %s which does not support this method.",
                    methodName, getPluginName(), this);

            throw new IllegalStateException(message);
        }

        protected String getPluginName() {
            return mPlugin.getClass().getSimpleName();
        }

        @Override
        public String toString() {
            return getClass().getSimpleName();
        }
    }

    /**
     * State when the object is ready for prepare() calls.
     *
     * See the documentation at the parent class (SinglePluginExecutor) for an overall picture.
     */
    @VisibleForTesting
    class IdleState extends ContentFetchingState {
        /**
         * Forwards the context to a newly constructed HasMediaPlayerContextState object.
         */
        @Override
        public void prepareForPlayback(final PlaybackContext playbackContext) {
            // A new HasMediaPlayerContextState is built per prepare, so no context survives from
            // an earlier playback.
            transitionTo(new HasMediaPlayerContextState(playbackContext));
        }
    }

    /**
     * State when the object has received a MediaPlayerContext, but not yet a start() call
     *
     * See the documentation at the parent class (SinglePluginExecutor) for an overall picture.
     */
    @VisibleForTesting
    class HasMediaPlayerContextState extends ContentFetchingState {
        private final MediaPlayerContext mPlayerContext;

        public HasMediaPlayerContextState(@Nonnull final PlaybackContext playbackContext) {
            // Only the MediaPlayerContext is kept; FetchState later reads the video spec from it.
            mPlayerContext = playbackContext.getMediaPlayerContext();
        }

        @Override
        public void registerListener(final PlaybackContentPluginExecutorListener listener) {
            mListenerProxy.addListener(listener);
        }

        /**
         * Forwards the player context information of the previous prepare() call to a newly
         * constructed {@link FetchState} object.
         */
        @Override
        public void start() {
            // Stays in this state, so listeners can still be registered and start() called again.
            if (mListenerProxy.getListenerCount() == 0) {
                DLog.logf("No listeners for %s. No need to initiate fetch", getPluginName());
            } else {
                transitionTo(new FetchState(mPlayerContext));
            }
        }

        @Override
        public void reset() {
            // Listeners are dropped before returning to idle so the next playback starts with an
            // empty set.
            mListenerProxy.clear();
            transitionTo(mIdleState);
        }
    }

    /**
     * This state captures that the wrapped ContentFetcherPlugin has started its data fetch.
     *
     * This state will be transitioned to from the {@link HasMediaPlayerContextState} state through
     * a start() call while at least one listener is registered.
     *
     * This state will exit to the {@link IdleState} state upon calling:
     * <pre>
     *     1. reset()
     * </pre>
     */
    @VisibleForTesting
    class FetchState extends ContentFetchingState {
        /**
         * Set by reset(); completion runnables already posted to the UI thread check it and drop
         * their callback.
         */
        private boolean mIgnorePluginCallbacks = false;
        private final MediaPlayerContext mPlayerContext;
        private final ContentFetcherPluginExecutor mContentFetcherPluginExecutor;

        private final ContentFetcherPluginExecutorListener mListener = new ContentFetcherPluginExecutorListener() {
            /**
             * Forwards the start notification to the listeners; must be called on the main UI thread.
             */
            @Override
            public void onDownloadStart(@Nonnull final ContentFetcherPlugin plugin) {
                // The executor is built with only mPlugin, so any other plugin here breaks that
                // assumption and throws.
                Preconditions.checkState(plugin == mPlugin, "We operate on a single plugin and expect to only get notifications for it. Received %s.", plugin);
                // Start notifications must already arrive on the UI thread; other threads throw
                // here instead of being posted.
                ThreadUtils.throwIfNotOnUIThread();

                mListenerProxy.onPluginStart(plugin);
            }

            /**
             * Triggers the listeners' onPluginFinish callback, but on the main UI thread.
             */
            @Override
            public void onDownloadComplete(final ContentFetcherPlugin plugin, final TimeSpan downloadTime) {
                Preconditions.checkState(plugin == mPlugin, "We operate on a single plugin and expect to only get notifications for it. Received %s.", plugin);

                // Completion may arrive on any thread, so forwarding is posted to the UI thread
                // rather than run here.
                mUIThreadUtilsInstance.postToUIThread(getProfiledRunnable(plugin));
            }

            private ProfiledRunnable getProfiledRunnable(final ContentFetcherPlugin plugin) {
                final Runnable runnableToWrap = new Runnable() {
                    @Override
                    public void run() {
                        // Reads the flag of this FetchState, so a runnable queued before reset()
                        // stays ignored even after a newer fetch begins.
                        if (mIgnorePluginCallbacks) {
                            DLog.warn("Received callback from content plugin system after deregistering this listener.");
                        } else {
                            mListenerProxy.onPluginFinish(plugin);

                            // The plugin has finished downloading so remove any listeners for future callbacks
                            mListenerProxy.clear();
                        }
                    }
                };

                return new ProfiledRunnable(runnableToWrap, Profiler.TraceLevel.INFO,
                        "PlaybackPluginComplete:%s", plugin.getClass().getSimpleName());
            }
        };

        /**
         * The constructor will initiate the data fetch.
         */
        public FetchState(@Nonnull final MediaPlayerContext playerContext) {
            // The fetch must be constructed on the UI thread, which is where start() in
            // HasMediaPlayerContextState calls it.
            ThreadUtils.throwIfNotOnUIThread();

            mPlayerContext = Preconditions.checkNotNull(playerContext);
            final VideoSpecification videoSpecification = mPlayerContext.getVideoSpec();
            final String titleId = videoSpecification.getTitleId();
            final boolean isTrailer = videoSpecification.isTrailer();

            mContentFetcherPluginExecutor = mContentFetcherPluginExecutorFactory
                    .newPluginExecutor(titleId, isTrailer, ImmutableSet.of(mPlugin), null);
            // The listener is attached before start() so no early start or completion notification
            // is missed.
            mContentFetcherPluginExecutor.addPluginListener(mListener);
            mContentFetcherPluginExecutor.start();
        }

        /**
         * Clears all listeners, calls clear() on the ContentFetcherPluginExecutor unless the content
         * is a download, stops listening to it and returns to the idle state.
         */
        @Override
        public void reset() {
            // The flag is set first so any completion already posted is discarded rather than
            // forwarded to cleared listeners.
            mIgnorePluginCallbacks = true;
            mListenerProxy.clear();
            // For downloads the executor is not cleared; only the listener is detached.
            if (!mPlayerContext.isDownload()) {
                mContentFetcherPluginExecutor.clear();
            }
            mContentFetcherPluginExecutor.removePluginListener(mListener);
            transitionTo(mIdleState);
        }
    }
}
