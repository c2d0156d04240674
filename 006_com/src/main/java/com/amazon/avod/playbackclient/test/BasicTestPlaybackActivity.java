/*
 * Runs playback in the base activity against a simulated, clock-driven player, and only when a
 * knob allows it. Turning the intent into dispatch data first fills in defaults. It then fetches
 * the item on a single-thread executor, from a parcel cache on disk or else from the service, and
 * blocks for the result. The presentation factory builds a TestVideoPlayer and its controller.
 * TestPlaybackDataConsumer wraps that player in a stub presentation and marks it prepared by hand.
 * After preparation the activity can overlay a redline image, queue a save of the item and X-Ray
 * document, and show a fake ads UI.
 */
package com.amazon.avod.playbackclient.test;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.avod.clickstream.annotate.SuppressClickstreamReason;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.ItemSupplier;
import com.amazon.avod.core.ServiceBackedItemSupplier;
import com.amazon.avod.graphics.util.BitmapDecoder;
import com.amazon.avod.media.ads.AdPlan;
import com.amazon.avod.media.diagnostics.DiagnosticsController;
import com.amazon.avod.media.diagnostics.internal.DisabledDiagnosticsController;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.PlaybackDataSource;
import com.amazon.avod.media.playback.VideoPlayer;
import com.amazon.avod.media.playback.VideoPresentation;
import com.amazon.avod.media.playback.VideoPresentationEventListener;
import com.amazon.avod.media.playback.VideoRenderingSettings;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.image.ImageVideoPlayerDiagnosticsController;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playback.AudioTrackChangeListener;
import com.amazon.avod.playback.NoopPlaybackEventReporter;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playback.PlaybackEventListener;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.amazon.avod.playback.PlaybackExperienceController;
import com.amazon.avod.playback.PlaybackPerformanceEventListener;
import com.amazon.avod.playback.PlaybackQualityChangedEventListener;
import com.amazon.avod.playback.PlaybackSessionBufferEventListener;
import com.amazon.avod.playback.PlaybackStateEventListener;
import com.amazon.avod.playbackclient.BasePlaybackActivity;
import com.amazon.avod.playbackclient.CachedVideoPresentation;
import com.amazon.avod.playbackclient.MediaPlayerContext;
import com.amazon.avod.playbackclient.PlaybackManager;
import com.amazon.avod.playbackclient.R;
import com.amazon.avod.playbackclient.activity.PlaybackDataConsumer;
import com.amazon.avod.playbackclient.activity.dispatch.playback.VideoDispatchData;
import com.amazon.avod.playbackclient.activity.feature.PlaybackFeature;
import com.amazon.avod.playbackclient.activity.feature.PlaybackOverflowMenuFeature;
import com.amazon.avod.playbackclient.activity.feature.PlaybackSubtitleFeature;
import com.amazon.avod.playbackclient.activity.feature.PlaybackTrickplayFeature;
import com.amazon.avod.playbackclient.activity.feature.PlaybackUserControlsFeature;
import com.amazon.avod.playbackclient.activity.feature.PlaybackVolumeFeature;
import com.amazon.avod.playbackclient.activity.feature.PlaybackZoomFeature;
import com.amazon.avod.playbackclient.activity.feature.WANPlaybackFeature;
import com.amazon.avod.playbackclient.ads.AdLifecycleListener;
import com.amazon.avod.playbackclient.control.PlaybackController;
import com.amazon.avod.playbackclient.control.VideoClientPresentation;
import com.amazon.avod.playbackclient.control.VideoClientPresentationFactory;
import com.amazon.avod.playbackclient.control.VideoPlayerPlaybackController;
import com.amazon.avod.playbackclient.listeners.PlaybackStateEventListenerProxy;
import com.amazon.avod.playbackclient.listeners.UIEventListenerProxyFactory;
import com.amazon.avod.playbackclient.presenters.LayoutModeSwitcher;
import com.amazon.avod.service.GetAsinDetailsServiceClient;
import com.amazon.avod.threading.NamedExecutors;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.DiskUtils;
import com.amazon.cloud9.android.knobs.Knobs;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.google.common.io.ByteStreams;
import com.google.common.io.Files;
import com.google.common.io.Resources;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import javax.annotation.Nonnull;
import javax.inject.Inject;

public class BasicTestPlaybackActivity extends BasePlaybackActivity {
    /**
     * Read once when the class loads. With the default of false, both create and resume just
     * finish the activity.
     */
    private static final boolean IS_TEST_ACTIVITY_ENABLED = Knobs.get("aiv_enable_test_playback", false);
    private static final String DEFAULT_ASIN = "B00CVMGV8U";
    private static final String PARCEL_CACHE = "parcel";
    /**
     * Appended to the ASIN to form the X-Ray file name.
     */
    private static final String XRAY_FORMAT = ".json";
    
    // Folder the X-Ray documents are stored in
    private static final String XRAY_PLUGIN_FOLDER = "xray" + File.separator + "documents";
    /**
     * One thread, so GetItemTask and SaveTask run one at a time in submission order. It is shut
     * down in onStopAfterInject and never recreated by this class.
     */
    private final ExecutorService mExecutorService =
            NamedExecutors.newSingleThreadExecutor(BasicTestPlaybackActivity.class.getSimpleName(), Profiler.TRACE_LV_2);
    
    /**
     * Set by processIntent. Used both as the fetch key and as the cache file name.
     */
    private String mAsin;
    private ItemSupplier mItemSupplier;
    /**
     * Assigned by the presentation factory and read by TestPlaybackDataConsumer, which gets null
     * if the factory has not run yet.
     */
    private VideoPlayer mTestVideoPlayer;
    private boolean mSaveXray;
    private boolean mShowAdsLayout;
    /**
     * Path from the "redline" extra, or null when that extra is absent.
     */
    private String mRedlineFile;
    /**
     * Looked up in onResumeAfterInject. loadRedlineFile and showFakeAds add to it or search it, so
     * they need resume to have run first.
     */
    private ViewGroup mRootView;
    
    @Inject GetAsinDetailsServiceClient mGetAsinDetailsServiceClient;
    @Inject PlaybackManager mPlaybackManager;
    
    @Override
    public void onCreateAfterInject(final Bundle savedInstanceState) {
        // Finishes without calling super, so none of the base activity setup runs.
        if (!IS_TEST_ACTIVITY_ENABLED) {
            this.finish();
        } else {
            super.onCreateAfterInject(savedInstanceState);
        }
    }
    
    @Override
    public void onResumeAfterInject() {
        if (!IS_TEST_ACTIVITY_ENABLED) {
            this.finish();
        } else {
            super.onResumeAfterInject();
            
            // Cast assumes ContentView is a ViewGroup, because overlays are added to it later.
            mRootView = (ViewGroup) this.findViewById(R.id.ContentView);
            mRootView.setBackgroundColor(Color.CYAN);
        }
    }
    
    @Override
    public void onStopAfterInject() {
        // shutdownNow interrupts a running fetch or save and drops queued tasks before the base
        // class stops.
        mExecutorService.shutdownNow();
        super.onStopAfterInject();
    }
    
    @Override
    protected VideoDispatchData createVideoDispatchData(final Intent started) {
        // Must run first, because it sets mAsin, which both GetItemTask and getParceledItemPath
        // depend on.
        processIntent(started);
        
        mItemSupplier = new ServiceBackedItemSupplier(mGetAsinDetailsServiceClient);
        // The cache path is built on the calling thread, which creates the cache directory through
        // ensureMediaDirectory, before the task is handed off.
        final Callable<Item> getItemTask = new GetItemTask(mAsin, getParceledItemPath(), mItemSupplier, mDataConnection);
        final Future<Item> futureItem = mExecutorService.submit(getItemTask);
        
        try {
            // Blocks this thread until the task finishes. A failure inside the task comes back as
            // ExecutionException and is caught below, as is interruption.
            final Item item = futureItem.get();
            if (item != null) {
                // With the item under "Item" the base dispatch data has full details. On null or
                // failure the intent carries only the asin.
                started.putExtra("Item", item);
            } else {
                Toast.makeText(this, "Failed item retrieval", Toast.LENGTH_LONG).show();
            }
        } catch (final Exception e) {
            // Fall back to asin only playback.
            DLog.exceptionf(e, "Exception retrieving item, falling back to asin %s", mAsin);
        }
        
        return super.createVideoDispatchData(started);
    }
    
    @Override
    protected VideoClientPresentationFactory getVideoClientPresentationFactory() {
        return new VideoClientPresentationFactory() {

            @Override
            public VideoClientPresentation create(@Nonnull final MediaPlayerContext playerContext,
                    @Nonnull final VideoPresentation videoPresentation) {
                // The item is dereferenced at once. Its runtime becomes the fake player's
                // duration, which caps every reported position.
                final Item item = playerContext.getItem();
                final VideoPlayerPlaybackController.Factory playbackControllerFactory = new VideoPlayerPlaybackController.Factory();
                mTestVideoPlayer = new TestVideoPlayer(item.getRuntime());
                // Overwrites the base class's mPlaybackController on each create, so it always
                // matches the newest TestVideoPlayer.
                mPlaybackController = playbackControllerFactory.createFull(mTestVideoPlayer, "Test");

                return new TestVideoClientPresentation(
                        BasicTestPlaybackActivity.this,
                        playerContext,
                        mPlaybackController);
            }
            
        };
    }
    
    @Override
    protected ImmutableSet<Class<? extends PlaybackFeature>> getFeatureSet(final VideoDispatchData.PlaybackFeatureProfile profile) {
        // The profile is ignored, so the same seven features are used every time.
        return new ImmutableSet.Builder<Class<? extends PlaybackFeature>>()
            .add(PlaybackUserControlsFeature.class)
            .add(PlaybackZoomFeature.class)
            .add(PlaybackVolumeFeature.class)
            .add(WANPlaybackFeature.class)
            .add(PlaybackSubtitleFeature.class)
            .add(PlaybackOverflowMenuFeature.class)
            .add(PlaybackTrickplayFeature.class)
            .build();
    }
    
    @Override
    protected PlaybackDataConsumer getPlaybackDataConsumer() {
        return new TestPlaybackDataConsumer();
    }
    
    @Override
    protected void onPrepared() {
        super.onPrepared();
        
        // Skipped when the path is null or empty.
        if (!Strings.isNullOrEmpty(mRedlineFile)) {
            loadRedlineFile(mRedlineFile);
        }
        
        // Always queues a SaveTask, but that task writes nothing unless mSaveXray is true.
        saveXrayAndItem(getMediaPlayerContext(), mSaveXray);
        
        if (mShowAdsLayout) {
            showFakeAds();
        }
    }
    
    private void processIntent(final Intent intent) {
        // The default is put back into the intent, so the getStringExtra below and the base class
        // see the same ASIN.
        if (!intent.hasExtra("asin")) {
            intent.putExtra("asin", DEFAULT_ASIN);
        }
        // Forced to false whatever the caller sent.
        intent.putExtra("isLocalPlayback", false);
        
        // Extract ASIN to fetch
        mAsin = intent.getStringExtra("asin");
        
        // Should we download X-Ray at the end for re-run
        mSaveXray = intent.getBooleanExtra("saveXray", false);
        
        // Should we fake ad video UI
        mShowAdsLayout = intent.getBooleanExtra("showAds", false);
        
        // Optionally load redline
        mRedlineFile = intent.getStringExtra("redline");
        DLog.logf("Redline file: %s", mRedlineFile);
    }
    
    /** Adds a redline (translucent red) image on top of video */
    private void loadRedlineFile(final String path) {
        final File file = new File(path);
        // A missing file only logs an error; no overlay is added.
        if (!file.exists()) {
            // Not found
            DLog.errorf("Redline file does not exist: %s", path);
        } else {
            // Load redline
            final Bitmap bitmap = BitmapDecoder.decodeFile(file.getAbsolutePath(), null);
            if (bitmap == null) {
                DLog.error("Couldn't load redline");
            } else {
                // DENSITY_NONE makes the bitmap draw at its pixel size, without density scaling.
                bitmap.setDensity(Bitmap.DENSITY_NONE);
                final BitmapDrawable bmd = new BitmapDrawable(bitmap);
                // SRC_ATOP tints only where the image has pixels, keeping its shape. setAlpha(64)
                // out of 255 then makes the whole drawable about one quarter opaque.
                bmd.setColorFilter(Color.parseColor("#66ff0000"), PorterDuff.Mode.SRC_ATOP);
                bmd.setAlpha(64);
                
                final ImageView view = new ImageView(this);
                view.setImageDrawable(bmd);
                // CENTER draws the image unscaled in the middle of the view.
                view.setScaleType(ImageView.ScaleType.CENTER);
                
                final WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                final Display display = wm.getDefaultDisplay();
                
                // The view is sized to the full display and pinned to the bottom. Being added
                // last, it draws above the existing children of the root view.
                final FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(display.getWidth(), display.getHeight(), Gravity.BOTTOM);
                mRootView.addView(view, flp);
            }
        }        
    }
    
    // Parcel (save) the item and download the X-ray
    private void saveXrayAndItem(final MediaPlayerContext playerContext, final boolean xrayDownload) {
        // The path comes from mAsin on the calling thread, before the task is queued.
        final File itemPath = getParceledItemPath();
        
        final Runnable saveTask = new SaveTask(this, playerContext, itemPath, xrayDownload);
        // Runs after any task queued earlier on the single executor thread, including the item
        // fetch.
        mExecutorService.execute(saveTask);
    }
    
    // Create some fake ad UI
    private void showFakeAds() {
        // This assumes that ads has started playing; otherwise we'd also want to show video overlay
        mPlaybackPresenters.getLayoutModeSwitcher().switchToMode(LayoutModeSwitcher.LayoutMode.ADS);
        
        // Disable seeking !!
        mRootView.findViewById(R.id.VideoSeekbar).setEnabled(false);
        
        // Make ads controls visible
        final ViewStub adsControlStub = (ViewStub)this.findViewById(R.id.ContainerAds_stub);
        // Null when the layout has no such stub. The ad controls are then not shown.
        if (adsControlStub != null) {
            final View adsControls = adsControlStub.inflate();
            adsControls.setVisibility(View.VISIBLE);
            
            // Dummy text
            final TextView text = (TextView)adsControls.findViewById(R.id.AdsRemainingTime);
            text.setText("Downton Abbey will resume in 30 seconds...");
            
            // Toggle the web view with the learn more button
            final View adsWebView = adsControls.findViewById(R.id.AdsWebView);
            adsWebView.setBackgroundColor(Color.RED);
            final TextView adsButton = (TextView)adsControls.findViewById(R.id.AdsLearnMoreButton);
            adsButton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                @SuppressClickstreamReason("Test Activity")
                public void onClick(final View v) {
                    // Each click flips the web view between VISIBLE and GONE, and the button text
                    // follows that state.
                    final boolean show = adsWebView.getVisibility() != View.VISIBLE;
                    adsWebView.setVisibility(show ? View.VISIBLE : View.GONE);
                    adsButton.setText(show ? "Resume" : "Learn More");
                }
            });
        
        }
    }
    
    private File getParceledItemPath() {
        // For example, this gives <cacheDir>/parcel/<asin>.parcel, so each ASIN has its own cache
        // file.
        final String cacheDir = this.getCacheDir().getAbsolutePath() + DiskUtils.DIRECTORY_DELIMITER + PARCEL_CACHE;
        return new File(DiskUtils.ensureMediaDirectory(cacheDir) + DiskUtils.DIRECTORY_DELIMITER + mAsin + ".parcel");
    }
    
    /**
     * Class represents a VideoPresentation used to initialize {@link CachedVideoPresentation}, which will then be passed to
     * {@link LocalPlaybackDataConsumer#onPlaybackDataAvailable(MediaPlayerContext, CachedVideoPresentation)}.
     */
    private static class TestVideoPresentation implements VideoPresentation {
        private final String mAsin;
        private final VideoPlayer mVideoPlayer;
        
        /**
         * Constructor
         * @param asin to initialize with.
         * @param videoPlayer the player returned by {@link #getPlayer()}.
         */
        TestVideoPresentation(final String asin, final VideoPlayer videoPlayer) {
            mAsin = asin;
            mVideoPlayer = videoPlayer;
        }

        /**
         * All lifecycle calls do nothing. Only the spec, player, diagnostics and reporter return
         * values.
         */
        @Override
        public void prepareAsync() throws MediaException {}

        @Override
        public void setListener(final VideoPresentationEventListener listener) {}

        @Override
        public void setRenderingSettings(final VideoRenderingSettings videoRenderingSettings) {}

        @Override
        public void terminate() {}

        @Override
        public VideoSpecification getSpecification() {
            // The spec holds nothing but the title id.
            return VideoSpecification.newBuilder().setTitleId(mAsin).build();
        }
        
        @Override
        public VideoPlayer getPlayer() {
            return mVideoPlayer;
        }
        
        @Override
        public DiagnosticsController getDiagnosticsController() {
            // A new disabled controller is made on each call, as is the reporter below.
            return new DisabledDiagnosticsController();
        }

        @Override
        public PlaybackEventReporter getReporter() {
            return new NoopPlaybackEventReporter();
        }
    }
    
    /** 
     * Task used to get the item, from the disk cache if present, otherwise from the network.
     * Returns null when there is no cached item and no data connection.
     */
    private static class GetItemTask implements Callable<Item> {
        private final String mAsin;
        private final File mCacheFile;
        private final ItemSupplier mItemSupplier;
        private final DataConnection mDataConnection;
        
        GetItemTask(final String asin, final File cacheFile, final ItemSupplier itemSupplier, final DataConnection dataConnection) {
            mAsin = asin;
            mCacheFile = cacheFile;
            mItemSupplier = itemSupplier;
            mDataConnection = dataConnection;
        }
        
        @Override
        public Item call() throws Exception {
            
            // First attempt to read from disk
            Item item = readFromDisk(mAsin, mCacheFile);
            if (item != null) {
                DLog.logf("Successfully deserialized %s from disk!", mAsin);
                
            } else if (!mDataConnection.hasDataConnection()) {
                DLog.errorf("No connection to get item");
                // item is already null here. The caller then shows a failure toast.
                item = null;
                
            } else {
                DLog.logf("Getting %s asin details from network", mAsin);
                final ImmutableSet<Item> results = mItemSupplier.get(ImmutableSet.of(mAsin));
                // Only one ASIN was requested, so the first result is taken. An empty set throws
                // NoSuchElementException, which reaches createVideoDispatchData as
                // ExecutionException.
                item = results.iterator().next();
            }
            
            return item;
        }
        
        private Item readFromDisk(final String asin, final File file) {
            // The item is stored on disk as a marshalled Parcel
            
            Item item = null;
            
            if (!file.exists()) {
                DLog.logf("No cached file exists at %s", file);
                
            } else {
                try {
                    // Reverses SaveTask.saveItemToDisk: the whole file is read as the marshalled
                    // bytes of a Parcel that holds one Parcelable.
                    final byte[] serializedParcel = Files.toByteArray(file);
                    final Parcel parcel = Parcel.obtain();
                    parcel.unmarshall(serializedParcel, 0, serializedParcel.length);
                    // unmarshall leaves the read position at the end, so it is reset to 0 before
                    // reading.
                    parcel.setDataPosition(0);                    
                    item = parcel.readParcelable(Item.class.getClassLoader());
                    parcel.recycle();
                    
                } catch (final IOException e) {
                    // Only IOException is caught here; other failures propagate out of call().
                    DLog.exceptionf(e, "Error reading cached file for %s at %s", asin, file);
                }
            }
            
            return item;
        }
    }
    
    private static class SaveTask implements Runnable {
        private final Context mContext;
        private final MediaPlayerContext mPlayerContext;
        private final File mItemPath;
        private final boolean mSaveXray;
        
        SaveTask(final Context context, final MediaPlayerContext playerContext, final File itemPath, final boolean saveXray) {
            mContext = context;
            mPlayerContext = playerContext;
            mItemPath = itemPath;
            mSaveXray = saveXray;
        }
        
        @Override
        public void run() {
            
            // Both saves depend on the "saveXray" flag. The player context is read on the executor
            // thread.
            if (mSaveXray) {
                
                // Parcel item
                final Item item = mPlayerContext.getItem();
                // The item is written before the download, so it is cached even if the X-Ray fetch
                // fails.
                this.saveItemToDisk(item);
                
                // Download x-ray
                final String asin = mPlayerContext.getVideoSpec().getTitleId();
                final String source = mPlayerContext.getXrayUrl();
                if (!Strings.isNullOrEmpty(source)) {
                    this.saveXrayToDisk(asin, source);
                } else {
                    DLog.logf("ASIN %s has no X-Ray url", asin);
                }
                
            } else {
                DLog.log("not saving anything to disk.");
            }
        }
        
        private void saveXrayToDisk(@Nonnull final String asin, @Nonnull final String source) {
            final File destination = getXrayDestination(asin);
            
            DLog.logf("Downloading URL: %s", source);
            DLog.logf("Downloading to file: %s", destination.getAbsolutePath());
            
            // Copy from the URL to the file
            try {
                // Streams the URL's bytes straight into the destination file, replacing what it
                // held.
                Resources.asByteSource(new URL(source)).copyTo(Files.asByteSink(destination));
                DLog.logf("X-Ray download done: %s", destination.getAbsolutePath());
                
            } catch (final Throwable ex) {
                DLog.exceptionf(ex, "Failed download with exception");
                
                // Cleanup
                if (!destination.delete()) {
                    DLog.error("Unable to delete xray file: ", destination.getAbsolutePath());
                }
            }
        }

        private File getXrayDestination(@Nonnull final String asin) {
            final DiskUtils diskUtils = new DiskUtils(mContext);
            // Builds a new File from the absolute path of the DiskUtils result, under the X-Ray
            // documents folder.
            return new File(diskUtils.getFileWithExtension(XRAY_PLUGIN_FOLDER, asin, XRAY_FORMAT).getAbsolutePath());
        }
        
        /**
         * Convenience method to save {@param item } to disk at the item path.
         * Errors while writing are logged.
         *
         * @param item The Item we want to save to disk.
         */
        private void saveItemToDisk(final Item item) {
            final File destination = mItemPath;
            final Parcel parcelContainer = Parcel.obtain();
            // Written with no flags, in the same form that GetItemTask.readFromDisk reads back.
            parcelContainer.writeParcelable(item, 0);
            
            try {
                Files.write(parcelContainer.marshall(), destination);
            } catch (final IOException e) {
                DLog.error("Caught exception writing %s to disk at %s", item, destination);
                
            } finally {
                // The parcel is recycled whether or not the write succeeded.
                parcelContainer.recycle();
            }
        }
    }
    
    /**
     * An inner class rather than static, so it can read the activity's mAsin and mTestVideoPlayer
     * when data arrives.
     */
    private class TestPlaybackDataConsumer implements PlaybackDataConsumer {
        private final PlaybackDataConsumer mDelegateDataConsumer;
        
        TestPlaybackDataConsumer() {
            mDelegateDataConsumer = new LocalPlaybackDataConsumer();
        }
        
        @Override
        public void onPlaybackDataAvailable(final MediaPlayerContext playerContext,
                final CachedVideoPresentation cachedVideoPresentation) {
            
            // The incoming cachedVideoPresentation is ignored and replaced by one wrapping the
            // fake player.
            final VideoPresentation videoPresentation = new TestVideoPresentation(mAsin, mTestVideoPlayer);
            
            final CachedVideoPresentation cachedPresentation = new CachedVideoPresentation(
                    videoPresentation, new UIEventListenerProxyFactory());
            
            // The delegate receives the presentation before it is marked prepared below.
            mDelegateDataConsumer.onPlaybackDataAvailable(playerContext, cachedPresentation);
            
            // Calling this line is the entire point of the TestPlaybackDataConsumer, we need to manually
            // prepare the cached video presentation in order to satisfy relevant player events
            cachedPresentation.onPrepared(videoPresentation, PlaybackDataSource.STREAMING);
        }

    }
    
    private static class TestVideoClientPresentation implements VideoClientPresentation {
        private final PlaybackEventReporter mReporter;
        private final DiagnosticsController mDiagnosticsController;
        private final MediaPlayerContext mMediaPlayerContext;
        private final PlaybackController mPlaybackController;

        public TestVideoClientPresentation(final Context context,
                final MediaPlayerContext mediaPlayerContext,
                final PlaybackController playbackController) {
            
            // Reporting is a no-op, and diagnostics come from
            // ImageVideoPlayerDiagnosticsController.
            mReporter = new NoopPlaybackEventReporter();
            mDiagnosticsController = new ImageVideoPlayerDiagnosticsController(context);
            // A null context or controller throws NullPointerException here, not later.
            mMediaPlayerContext = Preconditions.checkNotNull(mediaPlayerContext);
            mPlaybackController = Preconditions.checkNotNull(playbackController);
        }
        
        @Override
        public MediaPlayerContext getMediaPlayerContext() {
            return mMediaPlayerContext;
        }
        
        @Override
        public PlaybackController getPlaybackController() {
            return mPlaybackController;
        }
        
        @Override
        public PlaybackExperienceController getPlaybackExperienceController() {
            // Returns null, as does getAdPlan. The ad methods do nothing and report no treatment.
            return null;
        }
        
        @Override
        public DiagnosticsController getDiagnosticsController() {
            return mDiagnosticsController;
        }
        
        @Override
        public PlaybackEventReporter getReporter() {
            return mReporter;
        }
        
        @Override
        public void terminate() {
            
        }

		@Override
		public AdPlan getAdPlan() {
			return null;
		}

		@Override
		public void skipCurrentAdBreak() {
			return;
		}

		@Override
		public Optional<String> getAdsTreatment() {
			return Optional.absent();
		}

		@Override
		public void addAdLifecycleListener(final AdLifecycleListener adLifecycleListener) {
			
		}

		@Override
		public void removeAdLifecycleListener(final AdLifecycleListener adLifecycleListener) {
			
		}
    }
    
    private static class TestVideoPlayer implements VideoPlayer {
        /**
         * Guards onStart so it fires only on the first start(). onResume fires on every start().
         */
        private boolean mPlaybackRunning;
        private final PlaybackStateEventListenerProxy mStateListeners;
        /**
         * Position cap taken from the item runtime; getDuration casts it to int.
         */
        private long mDuration;
        /**
         * elapsedRealtime of the first start(), or -1 before that.
         */
        private long mStartTime;
        /**
         * elapsedRealtime when the current pause began, or -1 if there has never been a pause.
         */
        private long mPauseStartTime;
        /**
         * Sum of all seek offsets, added to the elapsed time to give the position.
         */
        private long mSeekDiff;
        /**
         * Total length of pauses that have ended. The pause still running is added separately.
         */
        private long mPauseDuration;
        private boolean mIsPlaying;

        public TestVideoPlayer(final long duration) {
            mStateListeners = new PlaybackStateEventListenerProxy();
            mPlaybackRunning = false; //this test player only notifies onStart once
            mStartTime = -1;
            mPauseStartTime = -1;
            mSeekDiff = 0;
            mPauseDuration = 0;
            mDuration = duration;
            mIsPlaying = false;
        }

        @Override
        public void start() {
            // The start time is set only once, so resuming later keeps the original time base.
            if (!hasBeenStarted()) {
                mStartTime = SystemClock.elapsedRealtime();
            }
            
            if (!mIsPlaying) {
                // Closing a pause moves its length into mPauseDuration. On the first start there
                // is no pause, so 0 is added.
                mPauseDuration += getCurrentPauseDuration();
                mIsPlaying = true;
            }
            
            if (!mPlaybackRunning) {
                mStateListeners.onStart(makeContext());
            }
            mPlaybackRunning = true;
            mStateListeners.onResume(makeContext());
        }

        @Override
        public void pause() {
            // A second pause while already paused leaves mPauseStartTime alone, so the running
            // pause still counts from its first moment. onPause fires on every call.
            if (mIsPlaying || mPauseStartTime == -1) {
                mIsPlaying = false;
                mPauseStartTime = SystemClock.elapsedRealtime();
            }
            
            mStateListeners.onPause(makeContext());
        }

        @Override
        public void terminate() {

        }

        @Override
        public void addListener(final PlaybackStateEventListener listener) {
            mStateListeners.addListener(listener);
        }

        @Override
        public void addListener(final PlaybackEventListener listener) {
            
        }

        @Override
        public void removeListener(final PlaybackStateEventListener listener) {
            mStateListeners.removeListener(listener);
        }

        @Override
        public void seekTo(final int msec) {
            // A seek is stored as an offset. For example, at position 4000 seekTo(10000) adds 6000
            // to mSeekDiff.
            final long currentProgress = getCurrentPosition();
            final long seekDiff = msec - currentProgress;
            mSeekDiff += seekDiff;
        }

        @Override
        public int getBufferPercentage() {
            // A fixed value, whatever the position.
            return 1;
        }

        @Override
        public PlaybackExperienceController getPlaybackExperienceController() {
            return null;
        }

        @Override
        public void prepareAsync(final VideoSpecification videoSpecification) {

        }

        @Override
        public void setRenderingSettings(final VideoRenderingSettings videoRenderingSettings) {

        }

        @Override
        public void addListener(final PlaybackSessionBufferEventListener listener) {
        }

        @Override
        public void removeListener(final PlaybackSessionBufferEventListener listener) {
        }

        @Override
        public void addListener(final PlaybackQualityChangedEventListener listener) {
        }

        @Override
        public void addListener(final PlaybackPerformanceEventListener listener) {
            
        }

        @Override
        public void removeListener(final PlaybackEventListener listener) {
            
        }

        @Override
        public void removeListener(final PlaybackQualityChangedEventListener listener) {
        }

        @Override
        public void removeListener(final PlaybackPerformanceEventListener listener) {
            
        }

        @Override
        public void clearAllListeners() {
        }

        @Override
        public int getDuration() {
            return (int)mDuration;
        }
        
        @Override
        public int getCurrentPosition() {
            int returnValue;
            
            if (!hasBeenStarted()) {
                returnValue = 0;
            } else {
                final long currTime = SystemClock.elapsedRealtime();
                final long currentProgress = currTime - mStartTime;
                // For example, start at t=1000, pause at 4000 and resume at 6000, giving
                // mPauseDuration 2000. At t=7000 the result is 0 + 6000 - 2000 - 0 = 4000.
                final long ret = mSeekDiff + currentProgress - mPauseDuration - getCurrentPauseDuration();
                // Capped at the duration. There is no lower bound.
                returnValue = (ret <= getDuration()) ? (int)ret : getDuration();
            }
            
            return returnValue;
        }
        
        private boolean hasBeenStarted() {
            return mStartTime >= 0;
        }
        
        private long getCurrentPauseDuration() {
            long pauseDuration = 0;
            // Non-zero only while paused after at least one pause(), measured up to now.
            if (!mIsPlaying && mPauseStartTime >= 0) {
                final long currTime = SystemClock.elapsedRealtime();
                pauseDuration = currTime-mPauseStartTime;
            }
            return pauseDuration;
        }
        
        private PlaybackEventContext makeContext() {
            // Each event carries the position at the moment it is fired.
            return new PlaybackEventContext(getCurrentPosition());
        }

		@Override
		public void addListener(final AudioTrackChangeListener listener) {
			
		}

		@Override
		public void removeListener(final AudioTrackChangeListener listener) {
			
		}
    }
}
