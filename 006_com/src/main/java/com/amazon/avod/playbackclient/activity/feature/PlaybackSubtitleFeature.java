/*
 * Drives subtitle display for one playback session in an Android activity. prepareForPlayback
 * builds the text controller, menu controller and presenter from the playback context and starts
 * the downloader, but only when the device config supports subtitles. The rest waits for the
 * playback state listener's onStart, which calls onPlaybackStarting to set those objects up
 * against the activity. After that, a loop runner asks the presenter to update subtitles while
 * playback is unpaused and subtitles are enabled. Downloader callbacks feed presets, languages and
 * loaded subtitle data into the presenter, reset undoes one session's registrations and background
 * tasks, and destroy drops the activity-bound references.
 */
package com.amazon.avod.playbackclient.activity.feature;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.amazon.avod.config.DeviceCapabilityConfig;
import com.amazon.avod.connectivity.DetailedNetworkInfo;
import com.amazon.avod.core.Subtitles;
import com.amazon.avod.core.constants.UrlType;
import com.amazon.avod.media.download.plugin.ContentFetcherPlugin;
import com.amazon.avod.media.download.plugin.PluginLoadStatus;
import com.amazon.avod.perf.PlaybackSubtitleMetrics;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playback.PlaybackStateEventListener;
import com.amazon.avod.playbackclient.MediaPlayerContext;
import com.amazon.avod.playbackclient.PlaybackActivityListener;
import com.amazon.avod.playbackclient.PlaybackContext;
import com.amazon.avod.playbackclient.PluginDependentFeature;
import com.amazon.avod.playbackclient.audiotrack.views.PresenterLink;
import com.amazon.avod.playbackclient.control.PlaybackController;
import com.amazon.avod.playbackclient.fadeout.FadeoutContext;
import com.amazon.avod.playbackclient.listeners.BasePlaybackStateEventListener;
import com.amazon.avod.playbackclient.listeners.OnPlayPauseListener;
import com.amazon.avod.playbackclient.presenters.PlaybackFeatureFocusManager;
import com.amazon.avod.playbackclient.presenters.SubtitlePresenter;
import com.amazon.avod.playbackclient.presenters.UserControlsPresenter;
import com.amazon.avod.playbackclient.presenters.VideoControlPresenterGroup;
import com.amazon.avod.playbackclient.presenters.impl.SubtitlePresenterFactory;
import com.amazon.avod.playbackclient.subtitle.SubtitleEventReporter;
import com.amazon.avod.playbackclient.subtitle.SubtitleLanguage;
import com.amazon.avod.playbackclient.subtitle.SubtitleLoadStatus;
import com.amazon.avod.playbackclient.subtitle.SubtitlePresetSource;
import com.amazon.avod.playbackclient.subtitle.SubtitlePresets;
import com.amazon.avod.playbackclient.subtitle.download.LanguageSupportedListener;
import com.amazon.avod.playbackclient.subtitle.download.PresetDownloadListener;
import com.amazon.avod.playbackclient.subtitle.download.SubtitleContentPlugin;
import com.amazon.avod.playbackclient.subtitle.download.SubtitleDownloader;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleCollection;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleConfig;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitlePreferences;
import com.amazon.avod.playbackclient.utils.LoopRunner;
import com.amazon.avod.playbackclient.views.subtitle.DefaultSubtitleMenuController;
import com.amazon.avod.playbackclient.views.subtitle.DefaultSubtitleTextController;
import com.amazon.avod.playbackclient.views.subtitle.SubtitleButtonController;
import com.amazon.avod.playbackclient.views.subtitle.SubtitleMenuController;
import com.amazon.avod.playbackclient.views.subtitle.SubtitleRenderPresets;
import com.amazon.avod.playbackclient.views.subtitle.SubtitleRenderPresetsAivFactory;
import com.amazon.avod.playbackclient.views.subtitle.SubtitleRenderPresetsDeviceRetriever;
import com.amazon.avod.playbackclient.views.subtitle.SubtitleTextController;
import com.amazon.avod.threading.ATVAndroidAsyncTask;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Provider;

/**
 * This class handles the display of subtitles in the video player. For the most part, it will
 * focus on managing classes controlled by dependency injection, but many components can't be
 * pre-initialized (like the activity-dependent SubtitlePresenter).
 */
public class PlaybackSubtitleFeature
        implements PlaybackFeature, PlaybackFeatureFocusManager.OnFeatureFocusChangedListener, PlaybackActivityListener, PluginDependentFeature {

    /**
     * Built in the constructor, its runnable calls updateSubtitles on mSubtitlePresenter, so it
     * may only be started after prepareForPlayback has set the presenter. onStart, onResume and
     * enabled preference changes start it; onPause and reset stop it.
     */
    private final LoopRunner mSubtitleUpdater;
    private final SubtitleConfig mSubtitleConfig;
    private final DeviceCapabilityConfig mDeviceCapabilityConfig;
    /**
     * Created once in the constructor with this object's preset and language listeners, so it
     * outlives resets. prepareForPlayback initializes it again for each playback and reset resets
     * it.
     */
    private final SubtitleDownloader mSubtitleDownloader;
    private final SubtitlePresenterFactory mSubtitlePresenterFactory;
    private final SubtitleRenderPresetsAivFactory mSubtitleRenderPresetsAivFactory;
    private final SubtitleRenderPresetsDeviceRetriever mSubtitleRenderPresetsDeviceRetriever;
    private final PresenterLink mPresenterLink;

    /**
     * Set by initialize and cleared by destroy. The menu, text controller and presenter are only
     * initialized against it once playback starts.
     */
    private Activity mActivity;
    private ViewGroup mRootView;
    private SubtitleTextController mSubtitleTextController;
    /**
     * Popup taken from the playback context and handed to the menu controller.
     */
    private Optional<PopupWindow> mPopupWindow;
    private PlaybackController mPlaybackController;
    private PlaybackFeatureFocusManager mPlaybackFeatureFocusManager;
    private MediaPlayerContext mPlayerContext;
    private VideoControlPresenterGroup mVideoControlPresenterGroup;
    private SubtitlePresenter mSubtitlePresenter;
    private SubtitleMenuController mSubtitleMenuController;
    private UserControlsPresenter mUserControlsPresenter;

    /**
     * Background fetch of device render presets, kept so reset can cancel it; null when none was
     * started or after reset.
     */
    private ATVAndroidAsyncTask<Void, Void, SubtitleRenderPresets> mDeviceRetrieverTask;
    /**
     * Background conversion of downloaded presets, kept so reset can cancel it; null when none was
     * started or after reset.
     */
    private ATVAndroidAsyncTask<Void, Void, SubtitleRenderPresets> mDownloadedPresetsRenderTask;

    private FadeoutContext.KeepVisibleRequestTracker mKeepVisibleRequestTracker;
    private SubtitleButtonController mSubtitleButtonController;
    private SubtitleEventReporter mSubtitleEventReporter;

    /**
     * True from a prepareForPlayback on a subtitle-capable device until the next reset. It guards
     * the key, back and options menu handlers and the body of reset.
     */
    private boolean mIsFeatureActive = false;
    /**
     * Set by the onStart callback and cleared by reset. It guards everything that needs the
     * controllers set up in onPlaybackStarting, and it gates the delivery of presets and
     * languages.
     */
    private boolean mHasPlaybackStarted = false;

    @VisibleForTesting
    PlaybackSubtitleFeature(@Nonnull final SubtitleConfig subtitleConfig,
                            @Nonnull final DeviceCapabilityConfig deviceCapabilityConfig,
                            @Nonnull final SubtitlePresenterFactory subtitlePresenterFactory,
                            @Nonnull final PresenterLink presenterLink,
                            @Nonnull final LoopRunner.Factory loopRunnerFactory,
                            @Nonnull final SubtitleRenderPresetsAivFactory subtitleRenderPresetsAivFactory,
                            @Nonnull final SubtitleRenderPresetsDeviceRetriever subtitleRenderPresetsDeviceRetriever) {
        mSubtitleConfig = Preconditions.checkNotNull(subtitleConfig);
        mDeviceCapabilityConfig = Preconditions.checkNotNull(deviceCapabilityConfig);
        // The listener fields are declared further down, but instance field initializers run
        // before this constructor body, so they are already non-null here.
        mSubtitleDownloader = new SubtitleDownloader(mPresetDownloadListener, mLanguageSupportedListener);
        mSubtitlePresenterFactory = Preconditions.checkNotNull(subtitlePresenterFactory);
        mPresenterLink = Preconditions.checkNotNull(presenterLink, "Presenter link cannot be null");
        mSubtitleRenderPresetsAivFactory = Preconditions.checkNotNull(subtitleRenderPresetsAivFactory);
        mSubtitleRenderPresetsDeviceRetriever = subtitleRenderPresetsDeviceRetriever;

        Preconditions.checkNotNull(loopRunnerFactory, "LoopRunnerFactory cannot be null");
        // The poll interval comes from SubtitleConfig; each run asks the presenter to refresh the
        // subtitles on screen.
        mSubtitleUpdater = loopRunnerFactory.newLoopRunner(
                mSubtitleConfig.getSubtitleUpdatePollMillis(),
                new Runnable() {
                    @Override
                    public void run() {
                        mSubtitlePresenter.updateSubtitles();
                    }
                });
    }

    /**
     * Uses the shared configs, and initializes the pieces of the feature capable
     * of being initialized with the given parameters
     */
    public PlaybackSubtitleFeature(@Nonnull final Context context,
                                   @Nonnull final SubtitlePresenterFactory subtitlePresenterFactory,
                                   @Nonnull final PresenterLink presenterLink,
                                   @Nonnull final SubtitleRenderPresetsDeviceRetriever subtitleRenderPresetsDeviceRetriever) {
        // Passes the shared singleton configs, a default LoopRunner factory and an AIV preset
        // factory built from the given context to the test-visible constructor.
        this(SubtitleConfig.getInstance(),
                DeviceCapabilityConfig.getInstance(),
                subtitlePresenterFactory,
                presenterLink,
                new LoopRunner.Factory(),
                new SubtitleRenderPresetsAivFactory(context),
                subtitleRenderPresetsDeviceRetriever);
    }

    @Override
    public void initialize(final Activity activity) {
        // Only stores the activity. Its use is deferred to onPlaybackStarting, so this must be
        // called before playback starts.
        mActivity = Preconditions.checkNotNull(activity);
    }

    @Override
    public void prepareForPlayback(@Nonnull final PlaybackContext playbackContext) {
        // Without subtitle support nothing is captured and the feature stays inactive, so reset
        // and the back, key and options handlers do nothing.
        if (mDeviceCapabilityConfig.supportsSubtitles()) {
            mRootView = playbackContext.getRootView();
            mPopupWindow = playbackContext.getPopupWindow();
            mUserControlsPresenter = playbackContext.getPlaybackPresenters().getUserControlsPresenter();
            mPlayerContext = playbackContext.getMediaPlayerContext();
            mVideoControlPresenterGroup = playbackContext.getPlaybackPresenters().getVideoControlPresenterGroup();
            mPlaybackController = playbackContext.getPlaybackController();
            mPlaybackFeatureFocusManager = playbackContext.getPlaybackFeatureFocusManager();
            mKeepVisibleRequestTracker = playbackContext.getFadeoutContext().getKeepVisibleRequestTracker();

            mSubtitleButtonController = playbackContext.getPlaybackPresenters().getSubtitleButtonController();
            // The text and menu controllers are built for each playback on the current root view,
            // and the presenter factory receives both so the presenter can drive them.
            mSubtitleTextController = new DefaultSubtitleTextController(mRootView);
            mSubtitleEventReporter = new SubtitleEventReporter(playbackContext.getPlaybackMetricReporter());

            mSubtitleMenuController = new DefaultSubtitleMenuController(mRootView,
                    mPopupWindow,
                    mSubtitleEventReporter,
                    mSubtitlePresenterFactory,
                    mPresenterLink);
            mSubtitlePresenter = mSubtitlePresenterFactory.createSubtitlePresenter(mUserControlsPresenter,
                    mPlaybackController,
                    playbackContext.getUserControlsView(),
                    mSubtitleEventReporter,
                    mSubtitleMenuController,
                    mSubtitleTextController);
            // Registering the state listener is what later triggers onPlaybackStarting through
            // onStart; reset removes it.
            mPlaybackController.getEventDispatch().addPlaybackStateEventListener(mPlaybackStateEventListener);
            mSubtitleDownloader.addSubtitleLoadListener(mSubtitleLoadListener);
            // The downloader gets this playback's ASIN and URL type plus the plugin manager. Its
            // results come back through the load, preset and language listeners.
            mSubtitleDownloader.initialize(mPlayerContext.getAsin(), mPlayerContext.getContentUrlType(), playbackContext.getPlaybackContentPluginManager());
            mIsFeatureActive = true;
        }
    }

    /**
     * Runs from onStart once per playback, after prepareForPlayback. It initializes the
     * controllers and presenter against the activity with default AIV presets and device default
     * presets, then branches on whether the title carries subtitles.
     */
    protected void onPlaybackStarting() {
        mSubtitleMenuController.initialize(mActivity, mSubtitlePreferenceChangeListener);
        mSubtitleTextController.initialize(mActivity);
        mSubtitlePresenter.initialize(mActivity,
                mSubtitleMenuOnShowHideListener,
                mSubtitleButtonController,
                mSubtitleRenderPresetsAivFactory.create(SubtitlePresets.DEFAULT_PRESETS),
                mSubtitleRenderPresetsDeviceRetriever.getDefaultPresets(),
                mPresenterLink);
        // With subtitles, menu access is enabled, the network is set as the source, and the
        // play/pause listener and the async device preset fetch are started. Without them, disk is
        // set as the source, the menu is disabled and no play/pause listener is added.
        if (areSubtitlesExpected()) {
            mSubtitlePresenter.enableMenuAccess();
            mSubtitleDownloader.setSource(PluginLoadStatus.Source.NETWORK);
            mSubtitleEventReporter.reportPluginAvailability(true);
            mVideoControlPresenterGroup.addOnPlayPauseListener(mOnPlayPauseListener);
            retrieveDeviceRenderPresets();
        } else {
            mSubtitleDownloader.setSource(PluginLoadStatus.Source.DISK);
            mSubtitlePresenter.disableMenuAccess();
        }
        // Applied last, so the stored preferences reach a presenter that is already initialized,
        // whichever branch ran.
        mSubtitlePresenter.updateUserPreferences(mSubtitleConfig.getSubtitlePreferences());
    }

    private void retrieveDeviceRenderPresets() {
        // Device presets are fetched off the UI thread. The post-execute step replaces the
        // presenter's available presets, superseding the device defaults passed at initialization.
        mDeviceRetrieverTask = new ATVAndroidAsyncTask<Void, Void, SubtitleRenderPresets>() {
            @Override
            protected SubtitleRenderPresets doInBackground(Void... params) {
                return mSubtitleRenderPresetsDeviceRetriever.retrievePresets();
            }

            @Override
            protected void onPostExecute(SubtitleRenderPresets result) {
                mSubtitlePresenter.setAvailableRenderPresets(result);
            }
        };
        mDeviceRetrieverTask.execute();
    }

    private void updateDownloadedRenderPresets(final SubtitlePresets presets) {
        // Converts downloaded presets into render presets in the background; the downloader can
        // trigger this before playback has started.
        mDownloadedPresetsRenderTask = new ATVAndroidAsyncTask<Void, Void, SubtitleRenderPresets>() {
            @Override
            protected SubtitleRenderPresets doInBackground(Void... params) {
                return mSubtitleRenderPresetsAivFactory.create(presets);
            }

            @Override
            protected void onPostExecute(SubtitleRenderPresets result) {
                // Results that arrive before onStart, or after reset has cleared the flag, are
                // dropped, since the presenter is then either not yet initialized or already
                // cleared.
                if (hasPlaybackStarted()) {
                    mSubtitlePresenter.setAvailableRenderPresets(result);
                }
            }
        };

        mDownloadedPresetsRenderTask.execute();
    }

    /**
     * Gets the subtitle state from the player context
     */
    protected boolean areSubtitlesExpected() {
        // Delegates to the static check with the current player context's subtitles and URL type;
        // valid only after prepareForPlayback has set mPlayerContext.
        return areSubtitlesExpected(mPlayerContext.getSubtitles(), mPlayerContext.getContentUrlType());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reset() {
        // Does nothing unless prepareForPlayback activated the feature, so a second reset in a row
        // has no effect.
        if (isFeatureActive()) {
            SubtitlePreferences preferences = mSubtitleConfig.getSubtitlePreferences();
            if (!preferences.areSubtitlesEnabled()) {
                // Records one counter per session: disabled, or enabled split by preset source.
                // For example, enabled with AIV_SERVICE presets increments
                // Subtitle-Enabled-Presets-AIVService, and any other source counts as device.
                Profiler.incrementCounter("Subtitle-Disabled");
            } else {
                SubtitlePresetSource latestPresetSource = preferences.getPresetSource();
                Profiler.incrementCounter(latestPresetSource == SubtitlePresetSource.AIV_SERVICE ?
                        "Subtitle-Enabled-Presets-AIVService" : "Subtitle-Enabled-Presets-Device");
            }

            mSubtitleDownloader.reset();

            // Unregistering stops further onStart calls for this session. The flags are cleared
            // and the updater stopped so no refresh runs against the cleared presenter.
            mPlaybackController.getEventDispatch().removePlaybackStateEventListener(mPlaybackStateEventListener);
            mVideoControlPresenterGroup.removeOnPlayPauseListener(mOnPlayPauseListener);
            mSubtitlePresenter.clear();
            mIsFeatureActive = false;
            mHasPlaybackStarted = false;
            mSubtitleUpdater.stop();

            // Pending preset tasks are cancelled and dropped so late results cannot reach the
            // presenter of a finished session.
            if (mDeviceRetrieverTask != null) {
                mDeviceRetrieverTask.cancel(true);
                mDeviceRetrieverTask = null;
            }

            if (mDownloadedPresetsRenderTask != null) {
                mDownloadedPresetsRenderTask.cancel(true);
                mDownloadedPresetsRenderTask = null;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void destroy() {
        // Drops the references to the activity, player context, controller, presenter and views;
        // the menu and text controllers, the downloader and the listeners stay referenced.
        mActivity = null;
        mPlayerContext = null;
        mPlaybackController = null;
        mSubtitlePresenter = null;
        mUserControlsPresenter = null;
        mRootView = null;
        mSubtitleEventReporter = null;
        mSubtitleButtonController = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ImmutableSet<Class<? extends ContentFetcherPlugin>> getPluginDependencies() {
        // Declares the subtitle content plugin as this feature's only plugin dependency.
        return new ImmutableSet.Builder<Class<? extends ContentFetcherPlugin>>()
                .add(SubtitleContentPlugin.class)
                .build();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onBackPressed() {
        // Back goes to the presenter only while the feature is active; otherwise it returns false.
        return mIsFeatureActive ? mSubtitlePresenter.onBackPressed() : false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Never consumes dispatched touch events.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // The menu controller is only initialized in onPlaybackStarting, so touches before onStart
        // return false.
        if (!mHasPlaybackStarted) {
            return false;
        }
        return mSubtitleMenuController.onTouchEvent(event);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onNetworkConnectivityChanged(final DetailedNetworkInfo fromNetwork, final DetailedNetworkInfo toNetwork) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onInitialPlugStatus(PlugStatusChangedFeature.PlugType type, boolean isPluggedIn) {
        // The presenter exists only from prepareForPlayback until destroy; plug status outside
        // that window is ignored.
        if (mSubtitlePresenter != null) {
            mSubtitlePresenter.onPlugStatusChanged(type, isPluggedIn);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPlugStatusChange(PlugStatusChangedFeature.PlugType type, boolean isPluggedIn) {
        // Forwards later plug changes the same way as the initial status.
        if (mSubtitlePresenter != null) {
            mSubtitlePresenter.onPlugStatusChanged(type, isPluggedIn);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key events go to the presenter only while the feature is active; otherwise it returns
        // false.
        return mIsFeatureActive ? mSubtitlePresenter.dispatchKeyEvent(event) : false;
    }

    private boolean isFeatureActive() {
        return mIsFeatureActive;
    }

    protected boolean hasPlaybackStarted() {
        return mHasPlaybackStarted;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsMenuPressed() {
        // Closes the subtitle menu if the feature is active, but returns false either way.
        if (isFeatureActive()) {
            mSubtitlePresenter.hideMenu();
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onFocusChanged(final PlaybackFeatureFocusManager.FocusType focusType, final boolean isFocused) {
        // Hides the menu when this feature loses focus while its menu is showing, for example when
        // another feature takes focus. The started check ensures the menu controller was
        // initialized first.
        if (mHasPlaybackStarted
                && !isFocused
                && mSubtitleMenuController.isShowing()
                && isFeatureActive()
                // Leave the menu showing while the presenter link is active
                && !mPresenterLink.isActive()) {
            mSubtitlePresenter.hideMenu();
        }
    }

    @Nullable
    public SubtitleMenuController getSubtitleMenuController() {
        // Null before prepareForPlayback, and on devices without subtitle support.
        return mSubtitleMenuController;
    }

    /**
     * Menu callback that saves the new preferences to the shared config, applies them to the
     * presenter and starts the updater when subtitles are enabled. Disabling does not stop the
     * updater here.
     */
    private final SubtitleMenuController.SubtitlePreferenceChangeListener mSubtitlePreferenceChangeListener = new SubtitleMenuController.SubtitlePreferenceChangeListener() {
        @Override
        public void onPreferencesChanged(@Nonnull final SubtitlePreferences preferences) {
            Preconditions.checkNotNull(preferences, "preferences");
            mSubtitleConfig.setSubtitlePreferences(preferences);
            mSubtitlePresenter.updateUserPreferences(preferences);
            if (preferences.areSubtitlesEnabled()) {
                mSubtitleUpdater.start();
            }
        }
    };

    private final PresetDownloadListener mPresetDownloadListener = new PresetDownloadListener() {
        @Override
        public void onPresetsDownloaded(@Nonnull final SubtitlePresets presets) {
            // Conversion and delivery are deferred to an async task.
            updateDownloadedRenderPresets(presets);
        }
    };

    private final LanguageSupportedListener mLanguageSupportedListener = new LanguageSupportedListener() {
        @Override
        public void onLanguagesAvailable(@Nonnull final ImmutableSet<SubtitleLanguage> supportedLanguages) {
            // Languages are logged and applied only once playback has started; earlier reports are
            // dropped.
            if (hasPlaybackStarted()) {
                DLog.logf("Got set of available subtitle languages: %s", supportedLanguages);
                mSubtitlePresenter.setAvailableLanguages(Preconditions.checkNotNull(supportedLanguages));
            }
        }
    };

    private final PlaybackStateEventListener mPlaybackStateEventListener = new BasePlaybackStateEventListener() {
        @Override
        public void onStart(final PlaybackEventContext playbackEventContext) {
            // The flag is set before onPlaybackStarting, so the touch and focus guards and the
            // preset and language callbacks treat the session as started.
            mHasPlaybackStarted = true;
            onPlaybackStarting();
            // The enabled state is sent as a QoS event once per start, and the updater runs only
            // if subtitles are on.
            final boolean isEnabled = mSubtitleConfig.getSubtitlePreferences().areSubtitlesEnabled();
            mSubtitleEventReporter.sendSubtitleStateQosEvent(isEnabled);
            if (isEnabled) {
                mSubtitleUpdater.start();
            }
        }

        @Override
        public void onResume(final PlaybackEventContext playbackEventContext) {
            // Resume restarts the updater only when subtitles are enabled, while pause always
            // stops it.
            final boolean isEnabled = mSubtitleConfig.getSubtitlePreferences().areSubtitlesEnabled();
            if (isEnabled) {
                mSubtitleUpdater.start();
            }
        }

        @Override
        public void onPause(final PlaybackEventContext playbackEventContext) {
            mSubtitleUpdater.stop();
        }
    };

    private final UserControlsPresenter.OnShowHideListener mSubtitleMenuOnShowHideListener = new UserControlsPresenter.OnShowHideListener() {
        // A single token per listener, so releaseRequest in onHide matches the request made in
        // onShow.
        private final FadeoutContext.Token mKeepVisibleRequestToken = new FadeoutContext.Token("subtitle menu showing");

        @Override
        public void onShow() {
            // While the menu shows, this feature holds distraction focus and keeps the controls
            // visible; onHide undoes both.
            mPlaybackFeatureFocusManager.requestFocus(PlaybackSubtitleFeature.this, PlaybackFeatureFocusManager.FocusType.DISTRACTION);
            mKeepVisibleRequestTracker.makeRequest(mKeepVisibleRequestToken);
        }

        @Override
        public void onHide() {
            mPlaybackFeatureFocusManager.releaseFocus(PlaybackSubtitleFeature.this);
            mKeepVisibleRequestTracker.releaseRequest(mKeepVisibleRequestToken);
        }
    };

    private final OnPlayPauseListener mOnPlayPauseListener = new OnPlayPauseListener() {
        @Override
        public void onPlay(final boolean isUserAction) {
            // Registered only when subtitles are expected.
            if (mSubtitleMenuController.isShowing()) {
                // Hide the menu once playback resumes
                mSubtitleMenuController.hide();
            }
        }

        @Override
        public void onPause(final boolean isUserAction) {
        }
    };

    /**
     * Picks the subtitle list by URL type: a trailer URL checks the trailer subtitles, and any
     * other URL checks the content subtitles. A null or empty list means not expected, so a
     * trailer with an empty trailer list returns false even when content subtitles exist.
     */
    public static boolean areSubtitlesExpected(@Nonnull final Subtitles subtitles,
                                               @Nonnull final UrlType urlType) {
        Preconditions.checkNotNull(subtitles, "Subtitles cannot be null");
        Preconditions.checkNotNull(urlType, "Url type cannot be null");
        if (UrlType.isTrailer(urlType)) {
            return !(subtitles.getTrailerSubtitles() == null || subtitles.getTrailerSubtitles().isEmpty());
        } else {
            return !(subtitles.getContentSubtitles() == null || subtitles.getContentSubtitles().isEmpty());
        }
    }

    /**
     * Injection provider that builds a new feature on each get() from the stored context and
     * collaborators.
     */
    public static class FeatureProvider implements Provider<PlaybackSubtitleFeature> {

        private final Context mContext;
        private final SubtitlePresenterFactory mSubtitlePresenterFactory;
        private final PresenterLink mPresenterLink;
        private final SubtitleRenderPresetsDeviceRetriever mSubtitleRenderPresetsDeviceRetriever;

        public FeatureProvider(@Nonnull final Context context,
                               @Nonnull final SubtitlePresenterFactory subtitlePresenterFactory,
                               @Nonnull final SubtitleRenderPresetsDeviceRetriever subtitleRenderPresetsDeviceRetriever,
                               @Nonnull final PresenterLink presenterLink) {
            mContext = Preconditions.checkNotNull(context, "context cannot be null");
            mSubtitlePresenterFactory = Preconditions.checkNotNull(subtitlePresenterFactory, "subtitlePresenterFactory cannot be null");
            mSubtitleRenderPresetsDeviceRetriever = Preconditions.checkNotNull(subtitleRenderPresetsDeviceRetriever, "subtitleRenderPresetsDeviceRetriever cannot be null");
            mPresenterLink = Preconditions.checkNotNull(presenterLink, "PresenterLink cannot be null");
        }

        @Override
        public PlaybackSubtitleFeature get() {
            // The feature constructor takes the presenter link before the retriever, the reverse
            // of this provider's own parameter order.
            return new PlaybackSubtitleFeature(mContext, mSubtitlePresenterFactory, mPresenterLink, mSubtitleRenderPresetsDeviceRetriever);
        }
    }

    /**
     * Callback that receives the plug type and whether it is plugged in.
     */
    public interface OnPlugStatusChangeListener {
        void onPlugStatusChanged(PlugStatusChangedFeature.PlugType plugType, boolean isPluggedIn);
    }

    /**
     * Receives each subtitle load result from the downloader; registered in prepareForPlayback.
     */
    public interface SubtitleLoadListener {
        void onDataLoaded(SubtitleLoadStatus subtitleLoadStatus);
    }

    private final SubtitleLoadListener mSubtitleLoadListener =
            new SubtitleLoadListener() {
                @Override
                public void onDataLoaded(SubtitleLoadStatus subtitleLoadStatus) {
                    // Every result is reported and passed to the presenter, even a null or empty
                    // collection. The loaded metric and the log fire only for a non-empty
                    // collection.
                    mSubtitleEventReporter.reportDataLoaded(subtitleLoadStatus);
                    final String languageCode = subtitleLoadStatus.getLanguageCode();
                    final SubtitleCollection dataSource = subtitleLoadStatus.getSubtitleCollection();
                    mSubtitlePresenter.addDataSource(languageCode, dataSource);
                    if (dataSource != null && !dataSource.isEmpty()) {
                        Profiler.trigger(PlaybackSubtitleMetrics.SUBTITLE_DATA_LOADED);
                        DLog.logf("Subtitle language %s successfully loaded", languageCode);
                    }
                }
            };
}
