package com.amazon.avod.client.controller;

import amazon.android.di.events.LifecycleEvent;
import amazon.android.di.events.ListensTo;
import amazon.android.di.events.OnDestroy;
import amazon.android.di.events.OnRestart;
import amazon.android.di.events.OnStop;
import amazon.widget.BadgeableCoverView;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.PageAction;
import com.amazon.avod.clickstream.PageInfoSource;
import com.amazon.avod.clickstream.RefMarkerFormatter;
import com.amazon.avod.clickstream.annotate.SuppressClickstreamReason;
import com.amazon.avod.clickstream.ref.RefMarkerStringFormatter;
import com.amazon.avod.clickstream.ui.ClickstreamUILogger;
import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.client.BaseActivity;
import com.amazon.avod.client.clicklistener.ClickListenerFactory;
import com.amazon.avod.client.dialog.UnifiedDialogsFactory;
import com.amazon.avod.client.util.imdb.IMDbHelper;
import com.amazon.avod.client.util.imdb.PhotoDimensionCalculator;
import com.amazon.avod.client.util.imdb.PhotoDimensionsAndSpacing;
import com.amazon.avod.client.views.CastMemberDetailPhotoView;
import com.amazon.avod.client.views.CastMemberPhotoView;
import com.amazon.avod.client.views.DidYouKnowView;
import com.amazon.avod.client.views.StaticHorizontalPhotoView;
import com.amazon.avod.config.ClickstreamConfig;
import com.amazon.avod.config.ClickstreamConfigSupplier;
import com.amazon.avod.controls.base.util.AccessibilityUtils;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.graphics.DrawableAvailabilityListener;
import com.amazon.avod.graphics.EvictionLevel;
import com.amazon.avod.graphics.cache.PlaceholderImageCache;
import com.amazon.avod.graphics.cache.config.SicsCacheConfig;
import com.amazon.avod.graphics.supplier.DrawableSupplierFactory;
import com.amazon.avod.graphics.supplier.SimpleDrawableSupplier;
import com.amazon.avod.graphics.util.ImageSizeSpec;
import com.amazon.avod.imdb.IMDbCastMember;
import com.amazon.avod.imdb.IMDbClient;
import com.amazon.avod.imdb.IMDbGoof;
import com.amazon.avod.imdb.IMDbImageData;
import com.amazon.avod.imdb.IMDbImageUrlUtilities;
import com.amazon.avod.imdb.IMDbItem;
import com.amazon.avod.imdb.IMDbQuote;
import com.amazon.avod.imdb.IMDbTrivia;
import com.amazon.avod.nitro.NitroController;
import com.amazon.avod.perf.ActivityLoadtimeTracker;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.threading.ActivityUiExecutor;
import com.amazon.avod.threading.NamedExecutors;
import com.amazon.avod.threading.ProfiledRunnable;
import com.amazon.avod.util.ActivityUtils;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.ProfiledLayoutInflater;
import com.amazon.sics.FileIdentifiers;
import com.amazon.sics.IFileIdentifier;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

/**
 * Controller for IMDb-sourced data elements, including: Cast photos, Director photos, "Did you know" bits, user ratings.
 */
public class IMDbController {
    private static final Character RATING_DIVIDER = '/';
    private static final String MAX_IMDB_RATING = "10";

    // Cache names for image caching
    private static final String LANDSCAPE_CACHE_NAME = "IMDB-Cast-landscape";
    private static final String PORTRAIT_CACHE_NAME = "IMDB-Cast-portrait";
    /**
     * One image id can be shown by several views, for example the same person in the cast row and
     * as director. HashMultimap keeps each (id, view) pair once. The map is cleared before every
     * redraw and on stop.
     */
    private final Multimap<IFileIdentifier, BadgeableCoverView> mCastImageViews = HashMultimap.create();
    private final DrawableAvailabilityListener mDrawableAvailabilityCallback = new DrawableAvailabilityListener() {
        @Override
        public void onDrawableAvailable(final IFileIdentifier id, final Drawable image) {
            // Only views still registered for the id get the drawable. Views dropped by clear()
            // keep whatever they were showing.
            for (BadgeableCoverView imgView : mCastImageViews.get(id)) {
                imgView.setCoverDrawable(image);
            }
        }
    };
    private final ClickstreamUILogger mClickstreamUILogger;
    private final ClickstreamConfig mClickstreamConfig;
    private final NitroController mNitroController;

    //Injected dependencies
    private final PhotoDimensionCalculator mPhotoDimensionCalculator;
    private final IMDbHelper mIMDbHelper;
    private final UnifiedDialogsFactory mUnifiedDialogsFactory;
    private final ClickListenerFactory mClickListenerFactory;

    //Externally provided dependencies
    private BaseActivity mBaseActivity;
    private PlaceholderImageCache mPlaceholderImageCache;
    private ActivityLoadtimeTracker mActivityLoadtimeTracker;

    //Internal dependencies
    private ExecutorService mExecutor;
    private ActivityUiExecutor mUiExecutor;
    private SimpleDrawableSupplier mPortraitDrawableSupplier;
    private SimpleDrawableSupplier mLandscapeDrawableSupplier;
    private SimpleDrawableSupplier mCurrentDrawableSupplier;
    private ImpressionLogger mImpressionLogger;

    // Recall of previous calls
    private Future<?> mCurrentTask;
    /**
     * Set only by initialize. Every public entry point either checks it or asserts it.
     */
    private boolean mIsInitialized = false;
    /**
     * Once true, initialize will not run again.
     */
    private boolean mIsShutdown = false;

    //Cache of most recent item to prevent redundant data transfer calls
    private Optional<IMDbItem> mLoadedData = Optional.absent();

    // The item and refmarker are saved so the views can be reloaded, e.g. on restart or orientation change
    private Item mPreviousItem;
    private String mPreviousRefMarker;

    private LinearLayout mCastContainer;
    private StaticHorizontalPhotoView mCastView;
    private DidYouKnowView mDidYouKnowView;
    private TextView mSeeMoreTextView;
    /**
     * Set only when a fetch starts. Redraws from cached data reuse the value from the last fetch.
     */
    private boolean mDirectorIsVisible = false;
    /**
     * Set true at the end of updateViews. Set false when the cast views are cleared on stop, so
     * the next loadAndDraw redraws.
     */
    private boolean mIsCastViewLoaded = false;
    private CastMemberDetailPhotoView mDirectorView;

    /**
     * Constructor called by Dagger injection.
     *
     * @param photoDimensionCalculator Helper class to determine how to size the cast photos so that they will fill the width of the available layout.
     * @param imdbHelper               Helper class used to set up the IMDb "see more" link.
     * @param unifiedDialogsFactory    Creates no-connection dialogs for clickable elements.
     * @param clickListenerFactory     Creates connection-aware click listeners for elements that start a new Activity
     * @param nitroController          Passed on to the "Did you know" view.
     */
    @Inject
    public IMDbController(@Nonnull final PhotoDimensionCalculator photoDimensionCalculator,
                          @Nonnull final IMDbHelper imdbHelper,
                          @Nonnull final UnifiedDialogsFactory unifiedDialogsFactory,
                          @Nonnull final ClickListenerFactory clickListenerFactory,
                          @Nonnull final NitroController nitroController) {
        mPhotoDimensionCalculator = photoDimensionCalculator;
        mIMDbHelper = imdbHelper;
        mUnifiedDialogsFactory = unifiedDialogsFactory;
        mClickListenerFactory = clickListenerFactory;
        mClickstreamUILogger = ClickstreamUILogger.getInstance();
        mClickstreamConfig = ClickstreamConfigSupplier.getInstance().get();
        mNitroController = nitroController;
    }

    /**
     * Initialize the controller.  This is a necessary dependency registration previous to getting ready to populate views.
     *
     * @param baseActivity             The BaseActivity containing the view hierarchy that the IMDB views will be added to
     * @param placeholderImageCache    The cache of placeholder images that will be used in place of real data until it is loaded.
     * @param activityLoadtimeTracker  The utility for tracking loadtime of the enclosing activity.
     */
    public void initialize(@Nonnull final BaseActivity baseActivity,
                           @Nonnull final PlaceholderImageCache placeholderImageCache,
                           @Nonnull final ActivityLoadtimeTracker activityLoadtimeTracker) {
        // After shutdown the executors are already stopped, so the controller refuses to
        // initialize again and mIsInitialized keeps its old value.
        if (mIsShutdown) {
            DLog.warn("Cannot initialize the controller when it has already been shut down (threads will leak)");
        } else {
            this.mBaseActivity = Preconditions.checkNotNull(baseActivity, "BaseActivity");
            this.mPlaceholderImageCache = Preconditions.checkNotNull(placeholderImageCache, "PlaceholderImageCache");
            this.mActivityLoadtimeTracker = Preconditions.checkNotNull(activityLoadtimeTracker, "ActivityLoadtimeTracker");
            // A single worker thread means IMDb loads run one at a time, in the order they were
            // submitted.
            mExecutor = NamedExecutors.newSingleThreadExecutor("ImdbControllerExecutor", false);
            mUiExecutor = new ActivityUiExecutor(baseActivity);
            createDrawableSupplier();

            // The impression logger exists only after initialize, which is why onScroll and the
            // lifecycle handlers check mIsInitialized first.
            String impressionRefMarker = mBaseActivity.getString(R.string.ref_detail_page_imdb_impression);
            mImpressionLogger = new ImpressionLogger(mClickstreamConfig, mBaseActivity, mClickstreamUILogger, impressionRefMarker);

            mIsInitialized = true;
        }
    }

    /**
     * Inflate the IMDB view and prep ourselves to load the data later (though this view will remain blank until the data is provided via the
     * loadAndDraw() call).
     * @param isXrayPageLayout is the inflation relating to an X-ray P&D page or not.
     */
    public void inflateView(final boolean isXrayPageLayout) {
        // Must be called after initialize and before loadAndDraw draws anything. The views looked
        // up here are dereferenced without null checks.
        Preconditions.checkState(mIsInitialized, "ImdbController must be initialized");

        // If this is a P&D with X-Ray, this section will appear above the X-Ray section
        final ViewStub imdbSectionStub = (ViewStub) mBaseActivity.findViewById(isXrayPageLayout ? R.id.IMDbStubOnTop : R.id.IMDbStubOnBottom);
        // Inflate the parent container of the view
        final View imdbView = ProfiledLayoutInflater.inflate(imdbSectionStub);
        mCastContainer = (LinearLayout) mBaseActivity.findViewById(R.id.cast_container);
        mCastView = (StaticHorizontalPhotoView) mBaseActivity.findViewById(R.id.cast_view);
        mDidYouKnowView = (DidYouKnowView) mBaseActivity.findViewById(R.id.dyk_view);
        mDidYouKnowView.setNitroController(mNitroController);
        mImpressionLogger.setView(imdbView);
    }

    /**
     * Either:
     * 1. Load data from a URL and then use it to draw the UI.  This is a background call that runs in its own thread.
     * 2. Draw the UI from already-loaded IMDb data.
     * 3. Do nothing because we're already populated with the data and it has already been drawn.
     *
     * @param item        the title data
     * @param refMarker   the refMarker string passed in from wherever we are (used for click tracking)
     */
    public void loadAndDraw(@Nonnull final Item item, @Nullable final String refMarker) {
        Preconditions.checkState(mIsInitialized, "ImdbController must be initialized");
        Preconditions.checkNotNull(item, "item == null");

        /*
         * Case: data and view already loaded
         */
        if (mIsCastViewLoaded && (mPreviousItem != null) && mPreviousItem.equalsAsin(item.getAsin())) {
            DLog.log("IMDb widget: data and view already loaded, so doing nothing with loadAndDraw request");
            reportLoadtime();

            /*
             * Case: data is loaded, but view is not
             */
        } else if (mLoadedData.isPresent() && !mIsCastViewLoaded) {
            DLog.log("IMDb widget: data is loaded but view was not, so updating the view from loadAndDraw request");
            updateViews(refMarker);

            /*
             * Case: nothing is loaded
             */
        } else {
            DLog.log("loadAndDraw; data and view are not loaded, so loading them.");
            // The director is only shown for movies.
            mDirectorIsVisible = ContentType.isMovie(item.getContentType());

            // Remembered so that onOrientationChange and reloadView can rebuild with the same item
            // and ref marker.
            mPreviousItem = item;
            mPreviousRefMarker = refMarker;
            this.loadData(item.getIMDbDataUrl(), refMarker);
            // With no data URL, load time is reported right away instead of waiting for the load
            // callback.
            if (TextUtils.isEmpty(item.getIMDbDataUrl())) {
                reportLoadtime();
            }
        }
    }

    /**
     * The tracker key used by every reportLoadtime call.
     */
    public String getLoadtimeBindingKey() {
        return "IMDB";
    }

    /**
     * Check to see if we meet the conditions for logging a section impression.
     * @param scrollState the current scroll state for the host ListView
     */
    public void onScroll(final ListViewController.ListViewScrollState scrollState) {
        Preconditions.checkState(mIsInitialized, "ImdbController must be initialized");
        mImpressionLogger.onScroll(scrollState);
    }

    // Creates a DrawableSupplier with an appropriate CacheConfig and stores a reference to it
    private void createDrawableSupplier() {
        // Orientation is read at call time. That is why onOrientationChange calls this again after
        // a rotation.
        final boolean isLandscape = mBaseActivity.isLandscapeOrientation();

        if (isLandscape) {
            if (mLandscapeDrawableSupplier == null) {
                // Each orientation keeps its own DrawableSupplier and cache, created on first use.
                final SicsCacheConfig config = createCacheConfig(LANDSCAPE_CACHE_NAME);
                mLandscapeDrawableSupplier = DrawableSupplierFactory.createSimpleSupplier(mBaseActivity, config);
            }
            mCurrentDrawableSupplier = mLandscapeDrawableSupplier;
        } else {
            if (mPortraitDrawableSupplier == null) {
                final SicsCacheConfig config = createCacheConfig(PORTRAIT_CACHE_NAME);
                mPortraitDrawableSupplier = DrawableSupplierFactory.createSimpleSupplier(mBaseActivity, config);
            }
            mCurrentDrawableSupplier = mPortraitDrawableSupplier;
        }
    }

    // Creates a CacheConfig for use in creating newly sized DrawableSuppliers.
    private SicsCacheConfig createCacheConfig(final String cacheName) {
        final int landscapeRows = mBaseActivity.getResources().getInteger(R.integer.cast_view_max_photos_rows_landscape);
        final int landscapeColumns = mBaseActivity.getResources().getInteger(R.integer.cast_view_max_photos_columns_landscape);
        final int portraitRows = mBaseActivity.getResources().getInteger(R.integer.cast_view_max_photos_rows_portrait);
        final int portraitColumns = mBaseActivity.getResources().getInteger(R.integer.cast_view_max_photos_columns_portrait);

        // Room for the larger grid of either orientation, plus one extra image.
        final int availableCacheSize = Math.max(landscapeRows * landscapeColumns, portraitRows * portraitColumns) + 1;

        // Size the maximum image dimensions for the orientation with the fewest columns, i.e. the largest photos.
        final PhotoDimensionsAndSpacing photoDimensionsAndSpacing =
                mPhotoDimensionCalculator.calculatePhotoDimensions(Math.min(portraitColumns, landscapeColumns));

        return SicsCacheConfig.newBuilder()
                .setCacheName(cacheName)
                .setAvailableCacheSize(availableCacheSize)
                .setMaxImageWidth(photoDimensionsAndSpacing.getWidth())
                .setMaxImageHeight(photoDimensionsAndSpacing.getHeight())
                .setThreadingModel(mBaseActivity.getSicsThreadingModel())
                .setHideEvictionLevel(EvictionLevel.EVICT_TO_DISK)
                .build();
    }

    // Evicts the cached images of both drawable suppliers to disk, so they do not stay in memory
    private void clearImageCaches() {
        // A supplier is null until its orientation has been used once.
        if (mPortraitDrawableSupplier != null) {
            mPortraitDrawableSupplier.evictAll(EvictionLevel.EVICT_TO_DISK);
        }

        if (mLandscapeDrawableSupplier != null) {
            mLandscapeDrawableSupplier.evictAll(EvictionLevel.EVICT_TO_DISK);
        }
    }

    /*
     * Tasks and callbacks pipeline (all under the same single-thread executor)
     */

    private void loadData(final String imdbDataUrl, final String refMarker) {
        // Cancelling with interruption keeps an older load from starting a redraw after a newer
        // request. A load that has already finished fetching may still post its callback.
        if (mCurrentTask != null && !mCurrentTask.isDone()) {
            mCurrentTask.cancel(true);
        }

        final Runnable onLoadedTask = new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread through mUiExecutor. With no data the views are left
                // untouched, but load time is still reported.
                if (mLoadedData.isPresent()) {
                    updateViews(refMarker);
                } else {
                    reportLoadtime();
                }
            }
        };

        final Runnable loadTask = new Runnable() {
            @Override
            public void run() {
                // Runs on the executor thread. A null result becomes absent().
                mLoadedData = Optional.fromNullable(IMDbClient.fetchIMDbItem(imdbDataUrl));
                mUiExecutor.execute(new ProfiledRunnable(onLoadedTask, Profiler.TraceLevel.INFO, "OnImdbDataLoaded"));
            }
        };

        mCurrentTask = mExecutor.submit(new ProfiledRunnable(loadTask, Profiler.TraceLevel.INFO, "LoadImdbData"));
    }

    /**
     * Called only from updateViews, after data is present, so mLoadedData.get() does not throw
     * here.
     */
    private void setSeeMoreViewLink(final View.OnClickListener preparationActions, final IMDbHelper helper, final String refMarker) {
        // The text view is looked up only when the header is first shown, so until then this does
        // nothing.
        if (mSeeMoreTextView != null) {
            helper.setIMDbLink(preparationActions, mSeeMoreTextView, mLoadedData.get().getId(), refMarker);
        }
    }

    /*
     * Text/Rating elements
     */

    // Sets the user ratings, etc. for ATF view
    private void populateIMDbUserRatingsViewATF() {
        final IMDbItem data = mLoadedData.get();
        final Resources res = mBaseActivity.getResources();

        final LinearLayout IMDbRatingViewLayout = (LinearLayout) mBaseActivity.findViewById(R.id.IMDbRatingViewLayout);
        final TextView userRatingsDescriptionTextAtf = (TextView) IMDbRatingViewLayout.findViewById(R.id.imdb_user_rating_description_text_atf);
        final String userRatingsDescriptionAtf = res.getString(R.string.imdb_user_rating_text_atf, data.getUserRating());

        final StyleSpan boldRatings = new StyleSpan(android.graphics.Typeface.BOLD);
        final SpannableStringBuilder imdbRatingsTextSpan = new SpannableStringBuilder(userRatingsDescriptionAtf);
        // Bolds a fixed three characters from the start, for example "7.8" in text that begins
        // with "7.8". The rating's own length is not measured.
        imdbRatingsTextSpan.setSpan(boldRatings, 0, 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        userRatingsDescriptionTextAtf.setText(imdbRatingsTextSpan);
        userRatingsDescriptionTextAtf.setShadowLayer(2.0f, 1.0f, 1.0f, Color.BLACK);

        AccessibilityUtils.setDescription(IMDbRatingViewLayout, R.string.description_imdb_x_out_of_10, data.getUserRating());
        IMDbRatingViewLayout.setVisibility(View.VISIBLE);
    }

    // Sets the user ratings, etc.
    private void populateUserRatingsView() {
        final IMDbItem data = mLoadedData.get();
        // A negative rating or count means there is no rating. Both the ATF line and the detailed
        // rating view are then skipped.
        if (data.getUserRating() < 0 || data.getUserRatingCount() < 0) {
            return;
        }

        // We need to set "IMDB User Rating" text inside the ATF area
        populateIMDbUserRatingsViewATF();

        final ViewStub imdbUserRatingsStub = (ViewStub) mBaseActivity.findViewById(R.id.dp_imdb_user_rating_stub);

        // A ViewStub removes itself from the hierarchy once inflated. Later redraws find null here
        // and keep the text written the first time.
        if (imdbUserRatingsStub != null) {
            final ViewGroup imdbUserRatings = (ViewGroup) ProfiledLayoutInflater.inflate(imdbUserRatingsStub);
            imdbUserRatings.setVisibility(View.VISIBLE);
            AccessibilityUtils.setDescription(imdbUserRatings, R.string.description_imdb_x_out_of_10_from_y_customer_reviews,
                    data.getUserRating(), data.getUserRatingCount());

            final TextView userRatingsDescriptionText =
                    (TextView) imdbUserRatings.findViewById(R.id.imdb_user_rating_description_text);
            final float rating = data.getUserRating();
            final int userCount = data.getUserRatingCount();

            final String ratingString = mBaseActivity.getString(R.string.imdb_user_rating_text, rating, userCount);
            final SpannableString coloredString = new SpannableString(ratingString);
            final int grey = userRatingsDescriptionText.getResources().getColor(R.color.avod_another_grey);
            final ForegroundColorSpan colorSpan = new ForegroundColorSpan(grey);
            final StyleSpan styleSpan = new StyleSpan(android.graphics.Typeface.BOLD);
            final RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.5f);

            // For text like "7.8/10 ...": slash is 3, so "7.8" is bold and everything from "/" on
            // is grey. Text after the last "10" is also drawn at half size.
            final int slash = ratingString.indexOf(RATING_DIVIDER);
            final int end = ratingString.length();
            final int indexOf10 = ratingString.lastIndexOf(MAX_IMDB_RATING);
            coloredString.setSpan(styleSpan, 0, slash, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            coloredString.setSpan(colorSpan, slash, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            coloredString.setSpan(sizeSpan, indexOf10 + MAX_IMDB_RATING.length(), end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            userRatingsDescriptionText.setText(coloredString);
            // The container already carries the spoken description. Hiding the text itself keeps
            // the rating from being read twice.
            AccessibilityUtils.setDescriptionToNotRead(userRatingsDescriptionText);
        }
    }

    /*
     * Photo elements
     */

    // Takes care of both the view itself and the on-click operations associated with viewing cast pitures
    private void populateCastPhotoViews(final ImageSizeSpec desiredSize, final IMDbHelper helper) {
        final IMDbItem data = mLoadedData.get();
        // Old views are removed first, so repeated draws do not stack cast photos.
        mCastView.clearViews();
        // The loop below follows the number of views returned, not the cast size. Cast members
        // beyond that count get no view.
        final List<CastMemberPhotoView> castViews = mCastView.createImageViews(data.getCast().size(), getCastPhotosRefMarkerFormatter());
        final int viewsCount = castViews.size();

        for (int i = 0; i < viewsCount; i++) {
            final IMDbCastMember castMember = data.getCast().get(i);
            final CastMemberPhotoView photoView = castViews.get(i);
            photoView.setName(castMember.getName());
            photoView.setSize(desiredSize);
            // The listener looks the cast member up by index in whatever data is loaded at click
            // time.
            final int castIndex = i;
            setCastMemberImageOnClickListener(photoView, castIndex);
            applyCastMemberImage(castMember, photoView.getImage(), desiredSize);
        }

        // With no cast views, the cast view and container keep their previous visibility.
        if (viewsCount > 0) {
            mCastView.setVisibility(View.VISIBLE);
            mCastContainer.setVisibility(View.VISIBLE);
        }
    }

    //Creates the Director's view and sets data
    private void populateDirectorDetailPhotoView(final ImageSizeSpec desiredSize) {
        final IMDbItem data = mLoadedData.get();
        final int numOfDirectors = data.getDirector().size();
        if (numOfDirectors > 0) {
            final ViewStub imdbDirectorStub = (ViewStub) mBaseActivity.findViewById(R.id.imdb_director_stub);
            // The stub is null on later redraws because it is already inflated. The existing
            // director view is found below.
            if (imdbDirectorStub != null) {
                ProfiledLayoutInflater.inflate(imdbDirectorStub);
            }
            mDirectorView = (CastMemberDetailPhotoView) mBaseActivity.findViewById(R.id.director_view);
            mDirectorView.setSizing(desiredSize);

            // Only the first director is shown. With 3 directors the "more" text is formatted with
            // 3 - 1 = 2, and the header switches to the plural string.
            final IMDbCastMember director = data.getDirector().get(0);
            final CastMemberPhotoView photoView = mDirectorView.getImageView();

            mDirectorView.setCastName(director.getName());
            applyCastMemberImage(director, photoView.getImage(), desiredSize);

            if (numOfDirectors > 1) {
                String moreText = mBaseActivity.getResources().getString(R.string.xray_full_cast_more);
                mDirectorView.setExtraInfo(String.format(moreText, numOfDirectors - 1));
                mDirectorView.setHeaderText(mBaseActivity.getResources().getString(R.string.dyk_directors_header));
            }
            mDirectorView.setKnownFor(director.getKnownFor());
            setDirectorImageOnClickListener(photoView, 0);
            RefMarkerUtils.setRefMarker(photoView, getDirectorRefMarker());
        }
    }

    // Applies a cast member image to a view: the cached image (or a placeholder while it loads),
    // or the "no person" placeholder when the cast member has no image data
    private void applyCastMemberImage(final IMDbCastMember castMember, final BadgeableCoverView imageView, final ImageSizeSpec desiredSize) {
        final IMDbImageData imageData = castMember.getImageData();
        // No image data: the placeholder is final. The view is not registered, so no callback will
        // replace it.
        if (imageData == null) {
            final Drawable image = mPlaceholderImageCache.getPlaceholderDrawable(R.drawable.no_person, desiredSize);
            imageView.setCoverDrawable(image);
        } else {
            // The id comes from the URL scaled to desiredSize, so the same person at another size
            // is a different cache entry.
            final IFileIdentifier fileId = FileIdentifiers.valueOf(
                    IMDbImageUrlUtilities.getScaledAndCenteredImageUrl(imageData, desiredSize),
                    0);
            // The view is registered before the supplier lookup, so a drawable that arrives right
            // after the lookup still finds this view.
            mCastImageViews.put(fileId, imageView);

            final Drawable castMemberPhoto = mCurrentDrawableSupplier.get(fileId, mDrawableAvailabilityCallback);

            // Not in memory yet. The placeholder stays until the load completes and the callback
            // swaps in the photo.
            if (castMemberPhoto == null) {
                mCurrentDrawableSupplier.loadToMemory(fileId);
                final Drawable image = mPlaceholderImageCache.getPlaceholderDrawable(R.drawable.no_person, desiredSize);
                imageView.setCoverDrawable(image);
            } else {
                imageView.setCoverDrawable(castMemberPhoto);
            }
        }
    }

    // Takes care of the "Did you know" stuff and any associated events
    private void populateDidYouKnowView() {
        final IMDbItem data = mLoadedData.get();
        mDidYouKnowView.clearViews();

        boolean shouldShowView = false;
        // The view is shown if any trivia, goof or quote is added. With none, its visibility is
        // left as it was.
        if (data.getTrivia().size() > 0) {
            for (final IMDbTrivia trivia : data.getTrivia()) {
                mDidYouKnowView.addTrivia(trivia);
                shouldShowView = true;
            }
        }

        if (data.getGoofs().size() > 0) {
            for (final IMDbGoof goof : data.getGoofs()) {
                mDidYouKnowView.addGoof(goof);
                shouldShowView = true;
            }
        }

        if (data.getQuotes().size() > 0) {
            for (final IMDbQuote quote : data.getQuotes()) {
                mDidYouKnowView.addQuote(quote);
                shouldShowView = true;
            }
        }

        if (shouldShowView) {
            mDidYouKnowView.setTriviaVisibility(View.VISIBLE);
            mDidYouKnowView.setVisibility(View.VISIBLE);
        }
    }

    /*
     * On-click listeners
     */

    private void setCastMemberImageOnClickListener(final CastMemberPhotoView imageView, final int castIndex) {
        // Wrapped by the factory so clicks depend on connectivity. Without loaded data, a
        // no-connection dialog is shown instead of a detail page.
        imageView.setOnClickListener(mClickListenerFactory.newConnectionAwareOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressClickstreamReason("Duplicate report.")
            public void onClick(final View view) {
                startOnClickAnimation(view, mBaseActivity);
                if (mLoadedData.isPresent()) {
                    // The ref marker is read from the view at click time, as set by the ref marker
                    // formatter.
                    ActivityUtils.startCastDetailPageActivity(mBaseActivity, mLoadedData.get().getCast().get(castIndex),
                            RefMarkerUtils.getRefMarker(imageView));
                } else {
                    mUnifiedDialogsFactory.createNoConnectionDialog(mBaseActivity).show();
                }
            }
        }));
    }

    private void setDirectorImageOnClickListener(final CastMemberPhotoView imageView, final int directorIndex) {
        imageView.setOnClickListener(mClickListenerFactory.newConnectionAwareOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressClickstreamReason("Duplicate report.")
            public void onClick(final View view) {
                startOnClickAnimation(view, mBaseActivity);
                if (mLoadedData.isPresent()) {
                    // The only caller passes index 0, the first director.
                    ActivityUtils.startDirectorDetailPageActivity(mBaseActivity, mLoadedData.get().getDirector().get(directorIndex),
                            RefMarkerUtils.getRefMarker(imageView));
                } else {
                    mUnifiedDialogsFactory.createNoConnectionDialog(mBaseActivity).show();
                }
            }
        }));
    }

    private void startOnClickAnimation(final View view, final BaseActivity baseActivity) {
        final Animation animation = AnimationUtils.loadAnimation(baseActivity.getApplicationContext(), R.anim.cast_onclick);
        view.startAnimation(animation);
    }

    /*
     * Clickstream reference marker
     */

    private RefMarkerFormatter getCastPhotosRefMarkerFormatter() {
        return new RefMarkerStringFormatter(mBaseActivity.getResources().getString(R.string.ref_fmt_detail_to_castdetail_cast_photo));
    }

    private String getDirectorRefMarker() {
        return mBaseActivity.getResources().getString(R.string.ref_detail_to_castdetail_director_photo);
    }

    /*
     * Drawing trigger and logic
     */

    private void updateViews(@Nullable final String refMarker) {
        // Returns early when there is no rating, without affecting the photo and trivia sections
        // below.
        populateUserRatingsView();
        final PhotoDimensionsAndSpacing photoDimensionsAndSpacing =
                mPhotoDimensionCalculator.calculatePhotoDimensions(mCastView.getMaxPhotosColumns());
        final int photoWidth = photoDimensionsAndSpacing.getWidth();
        final int photoHeight = photoDimensionsAndSpacing.getHeight();
        final int photoSpacing = photoDimensionsAndSpacing.getSpacing();

        mCastView.setSizing(photoSpacing, photoWidth);

        final ImageSizeSpec imageSizeSpec = new ImageSizeSpec(photoWidth, photoHeight);
        // Both orientations' caches are evicted before drawing. Photos then reload through the
        // current supplier.
        clearImageCaches(); //Evict immediately to prevent accumulation in memory.
        // Drawable callbacks from the previous draw must not reach views that are being replaced.
        mCastImageViews.clear(); //Clears out the mapped views before we populate it again.

        populateCastPhotoViews(imageSizeSpec, mIMDbHelper);
        if (mDirectorIsVisible) {
            populateDirectorDetailPhotoView(imageSizeSpec);
        }

        populateDidYouKnowView();

        // Set the header if the cast photos or DYK views are present
        if (mCastView.getVisibility() == View.VISIBLE || mDidYouKnowView.getVisibility() == View.VISIBLE) {
            final View imdbHeader = mBaseActivity.findViewById(R.id.imdb_header_textview);
            final View imdbLogo = mBaseActivity.findViewById(R.id.imdb_logo);
            // The see-more link is set only the first time the header is shown, so later redraws
            // keep the first ref marker.
            if (imdbHeader.getVisibility() == View.GONE) {
                imdbHeader.setVisibility(View.VISIBLE);
                imdbLogo.setVisibility(View.VISIBLE);

                mSeeMoreTextView = (TextView) mBaseActivity.findViewById(R.id.imdb_see_more_textview);
                setSeeMoreViewLink(null, mIMDbHelper, refMarker);
            }
        }

        // Lets a later loadAndDraw for the same ASIN skip work.
        mIsCastViewLoaded = true;
        reportLoadtime();
    }

    private void reportLoadtime() {
        mActivityLoadtimeTracker.trigger(getLoadtimeBindingKey());
    }

    /*
     * Event handlers
     */

    @ListensTo(OnRestart.class)
    public void reloadView(final LifecycleEvent event) {
        // Lifecycle events can arrive before initialize. Every handler does nothing until then.
        if (mIsInitialized) {
            // Allows one more impression to be logged after the activity restarts.
            mImpressionLogger.reset();
            // mCastView is null if inflateView was never called. Without data there is nothing to
            // redraw.
            if (mCastView != null && mLoadedData.isPresent()) {
                updateViews(mPreviousRefMarker);
            }
        }
    }

    /**
     * Both this and the next handler listen to OnStop. Neither depends on the other running first.
     */
    @ListensTo(OnStop.class)
    public void clearView(final LifecycleEvent event) {
        if (mIsInitialized) {
            if (mCastView != null) {
                mCastView.clearViews();
                // With the views cleared, the next loadAndDraw takes the cached-data branch and
                // redraws.
                mIsCastViewLoaded = false;
            }
            mCastImageViews.clear();
        }
    }

    @ListensTo(OnStop.class)
    public void cancelLoadingTaskAndClearImageCache(final LifecycleEvent event) {
        if (mIsInitialized) {
            if (mCurrentTask != null && !mCurrentTask.isDone()) {
                // A cancelled load never sets mLoadedData, so any data from an earlier load stays.
                mCurrentTask.cancel(true);
            }
            clearImageCaches();
        }
    }

    @ListensTo(OnDestroy.class)
    public void shutdown(final LifecycleEvent event) {
        if (mIsInitialized) {
            // Set first, so a later initialize call will refuse to start new executors.
            mIsShutdown = true;
            mExecutor.shutdown();
            mUiExecutor.shutdown();
            if (mPortraitDrawableSupplier != null) {
                mPortraitDrawableSupplier.destroy();
            }
            if (mLandscapeDrawableSupplier != null) {
                mLandscapeDrawableSupplier.destroy();
            }
        }
    }

    /**
     * Step 0: Clear the cast views.
     *
     * <p>Step 1: Evict the cached images and switch to the drawable supplier for the new orientation.
     *
     * <p>Step 2: Rebuild the views using the same logic as the previous loadAndDraw() call.
     */
    public void onOrientationChange() {
        //Step 0
        clearView(null);
        //Step 1
        clearImageCaches();
        // Must run after the caches are evicted, so photos load through the supplier for the new
        // orientation.
        createDrawableSupplier();

        //Step 2
        if (mPreviousItem != null) {
            // clearView reset mIsCastViewLoaded. Cached data is therefore redrawn; without it the
            // item is fetched again.
            loadAndDraw(mPreviousItem, mPreviousRefMarker);
        }
    }

    /**
     * Logs impressions of the IMDB component.
     */
    static class ImpressionLogger {
        private final int mImpressionZonePercentage;
        private final PageInfoSource mPageInfoSource;
        private final ClickstreamUILogger mClickstreamUILogger;
        private final String mRefMarker;
        private View mIMDBView;
        private boolean mIsImpressionLogged = false;

        public ImpressionLogger(final ClickstreamConfig clickstreamConfig, final PageInfoSource pageInfoSource, final ClickstreamUILogger clickstreamUILogger, final String refMarker) {
            // The impression zone is a band of this many percent of the list height, centred on
            // the list.
            mImpressionZonePercentage = clickstreamConfig.getIMDbMidScreenImpressionZonePercentage();
            mPageInfoSource = pageInfoSource;
            mClickstreamUILogger = clickstreamUILogger;
            mRefMarker = refMarker;
        }

        public void reset() {
            mIsImpressionLogged = false;
        }

        public void setView(final View imdbView) {
            mIMDBView = imdbView;
        }

        public void onScroll(final ListViewController.ListViewScrollState scrollState) {
            if (!mIsImpressionLogged) {
                // The IMDb section is taken to be the last item in the list.
                final int sectionNumber = scrollState.getTotalItemCount() - 1;
                // The view is null until inflateView has run, so scrolls before that are ignored.
                if (scrollState.isSectionVisible(sectionNumber) && mIMDBView != null) {
                    final int windowHeight = scrollState.getListViewHeight();
                    final int sectionTop = scrollState.getSectionTop(sectionNumber);
                    final int viewTop = mIMDBView.getTop();
                    final int viewHeight = mIMDBView.getHeight();

                    // The view's top within its section plus the section's top within the list
                    // gives the view's position in the list window.
                    final int viewTopPosition = viewTop + sectionTop;
                    final int viewBottomPosition = viewTopPosition + viewHeight;

                    final int midPoint = (windowHeight/2);
                    // Integer math. A 1000 px list at 20% gives halfZoneSize 100 and a zone from
                    // 400 to 600.
                    final int halfZoneSize = (mImpressionZonePercentage * windowHeight / 100) / 2;

                    final int zoneTop = midPoint - halfZoneSize;
                    final int zoneBottom = midPoint + halfZoneSize;

                    // Any overlap with the zone counts, including touching at its edge.
                    if (viewTopPosition <= zoneBottom && viewBottomPosition >= zoneTop) {
                        mClickstreamUILogger.reportEvent(mRefMarker, mPageInfoSource.getPageInfo(), PageAction.IMPRESSION);
                        // One impression per reset. Later scrolls do nothing until reset() is
                        // called.
                        mIsImpressionLogged = true;
                    }
                }
            }
        }
    }
}
