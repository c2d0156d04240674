/*
 * Shows one cast member's page. Name, photo, known-for titles, biography, trivia and quotes come
 * from a parcelled IMDbCastMember in the launching intent, while the filmography carousel is
 * fetched from the browse service on a background task. onCreateAfterInject reads the intent and
 * either finishes or inflates the layout. Start and configuration changes call refreshUI, which
 * redraws the kept filmography or starts FilmographyResultsTask. Each section triggers its own
 * load-time marker on the shared tracker, and a page hit is reported on every resume.
 */
package com.amazon.avod.client.activity;

import amazon.android.di.events.Feature;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.Clickstream;
import com.amazon.avod.clickstream.ClickstreamScrollUtils;
import com.amazon.avod.clickstream.PageInfo;
import com.amazon.avod.clickstream.PageType;
import com.amazon.avod.clickstream.PageTypeIDSource;
import com.amazon.avod.clickstream.page.PageInfoBuilder;
import com.amazon.avod.clickstream.ref.RefMarkerStringFormatter;
import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.client.activity.clickstream.ActivityPageHitReporter;
import com.amazon.avod.client.activity.clickstream.ActivityRefMarkerTracker;
import com.amazon.avod.client.activity.feature.CarouselCacheManager;
import com.amazon.avod.client.clicklistener.ClickListenerFactory;
import com.amazon.avod.client.controller.CastMemberPhotoController;
import com.amazon.avod.client.dialog.ItemLongClickMenuRefMarkerHolder;
import com.amazon.avod.client.loadlistener.LoadEventListener;
import com.amazon.avod.client.util.imdb.IMDbHelper;
import com.amazon.avod.client.views.CastKnownForView;
import com.amazon.avod.client.views.CollapsibleTextView;
import com.amazon.avod.client.views.DidYouKnowView;
import com.amazon.avod.client.views.ScrollViewWithFadingEdge;
import com.amazon.avod.client.views.gallery.CarouselCache;
import com.amazon.avod.client.views.gallery.ItemsGalleryView;
import com.amazon.avod.config.SicsCacheServerConfig;
import com.amazon.avod.controls.base.util.AccessibilityUtils;
import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.core.CoverArtTitleModel;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.ItemContainer;
import com.amazon.avod.graphics.cache.config.SicsCacheConfig;
import com.amazon.avod.graphics.config.DetailPageCacheConfigFactory;
import com.amazon.avod.imdb.IMDbCastMember;
import com.amazon.avod.imdb.IMDbParseUtilities;
import com.amazon.avod.imdb.filmography.FilmographyQueryConfig;
import com.amazon.avod.nitro.NitroController;
import com.amazon.avod.sections.PageContext;
import com.amazon.avod.service.BrowseServiceClient;
import com.amazon.avod.threading.AsyncTaskExecutor;
import com.amazon.avod.util.BrowseParams;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.GeneralUtils;
import com.amazon.avod.widget.GalleryAdapter;
import com.amazon.avod.widget.GalleryAdapterFactory;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

import org.apache.http.HttpException;

/**
 * Pulls a cast member's details from a {@link IMDbCastMember} data structure
 * provided in the intent and displays it.
 */
public class CastDetailsActivity extends BaseClientActivity
{
    /**
     * Intent extras read by processIntent: the parcelable cast member, and whether to query
     * director rather than cast filmography.
     */
    public static final String IMDB_CAST_MEMBER_INTENT_KEY = "cast_member";
    public static final String IMDB_IS_DIRECTOR_INTENT_KEY = "is_director";

    /**
     * Load-time marker names. bindLoadtimeElements binds NAME, KNOWN_FOR and BIO to above-the-fold
     * and DYK and SEARCH to page-loaded, and each create step triggers its own marker.
     */
    private static final String LOADTIME_NAME = "NAME";
    private static final String LOADTIME_KNOWN_FOR = "KNOWN_FOR";
    private static final String LOADTIME_BIO = "BIO";
    private static final String LOADTIME_DYK = "DYK";
    private static final String LOADTIME_SEARCH_RESULTS = "SEARCH";

    private static final PageType PAGE_TYPE = PageType.IMDB;

    /**
     * Cache name handed to DetailPageCacheConfigFactory when the filmography carousel cache is
     * built.
     */
    private static final String FILMOGRAPHY_CACHE_NAME = "DetailPageCarouselCache_CastMemberFilmography";

    @Nonnull
    private static PageInfo determinePageInfo(@Nullable final IMDbCastMember castMember) {
        // Without a cast member, the page info carries only the page type; with one, it also
        // carries the name constant derived from the member's id, tagged with the IMDB_CAST_ID
        // source.
        return (castMember == null) ?
                PageInfoBuilder.newBuilder(PAGE_TYPE).build() :
                    PageInfoBuilder.newBuilder(PAGE_TYPE)
                    .withPageTypeIDSource(PageTypeIDSource.IMDB_CAST_ID)
                    .withPageTypeID(IMDbParseUtilities.getNameConstantFromId(castMember.getId()))
                    .build();
    }

    @Inject BrowseServiceClient mBrowseServiceClient;
    @Inject IMDbHelper mIMDbHelper;
    @Inject ClickListenerFactory mClickListenerFactory;
    @Inject @Feature CarouselCacheManager mCarouselCacheManager;
    @Inject @Feature CastMemberPhotoController mCastMemberPhotoController;
    @Inject NitroController mNitroController;

    private CollapsibleTextView mCastBioView;
    private DidYouKnowView mCastDidYouKnowView;
    private CastKnownForView mCastKnownForView;
    private ItemsGalleryView mFilmographyGalleryView;
    private IMDbCastMember mCastMember;

    /**
     * Result of the last completed filmography task. It stays null until a task finishes, and a
     * failed fetch also leaves it null, so the next refreshUI starts another task.
     */
    private ImmutableList<CoverArtTitleModel> mFilmographyData;

    private GalleryAdapter mFilmographyAdapter;
    private GalleryAdapterFactory mGalleryAdapterFactory;

    /**
     * Starts with page info that has no cast id; onResumeAfterInject moves it to the full info
     * built by determinePageInfo.
     */
    private final ActivityPageHitReporter mPageHitReporter = new ActivityPageHitReporter(
            PageInfoBuilder.newBuilder(PAGE_TYPE).build());
    /**
     * Stays false when the intent lacks the director extra, which selects cast filmography and
     * cast header text.
     */
    private boolean mIsDirector = false;

    /** For handling the reference marker tracking for scroll stops */
    private ClickstreamScrollUtils.ClickstreamFadingEdgeOnScrollListener mClickstreamScrollListener;

    @Override
    protected void configureRefMarkerTracker(@Nonnull final ActivityRefMarkerTracker tracker) {
        // Incoming ref markers fall back to the bio suffix, and back presses leave with the cdp
        // prefix.
        tracker.configureIncomingFallbackSuffix("bio");
        tracker.configureOutgoingBackPressPagePrefix("cdp");
    }

    @Override
    protected void onBeforeInject(final Bundle savedInstanceState)
    {
        super.onBeforeInject(savedInstanceState);
        registerBeforeInjectLifecycleListener(mPageHitReporter);
    }

    @Override
    public void postInjectionInitializeInBackground() {
        super.postInjectionInitializeInBackground();
        // Built here because it needs the injected NitroController; initializeFilmographyGallery
        // uses it to create each new filmography adapter.
        mGalleryAdapterFactory = new GalleryAdapterFactory(getBaseContext(), mNitroController);
    }

    @Override
    public void onCreateAfterInject(final Bundle savedInstanceState)
    {
        super.onCreateAfterInject(savedInstanceState);

        final String refMarker = getString(R.string.ref_cast_detail_scroll_bio);
        // Must be created before processIntent, which calls reset on this listener whenever a cast
        // member is present; in the other order that call would hit null.
        mClickstreamScrollListener = ClickstreamScrollUtils.newFadingEdgeListener(refMarker, this);

        // Gives the photo controller the shared tracker, whose binding key bindLoadtimeElements
        // later adds to the above-the-fold set.
        mCastMemberPhotoController.initialize(mActivityLoadtimeTracker);

        processIntent();

        // Every view setup step reads the cast member, so without one the activity finishes
        // instead of inflating.
        if (mCastMember == null)
        {
            DLog.error("No cast data provided in intent");
            finish();
        }
        else
        {
            inflateAndInitializeUI(mCastMember);
        }
    }

    /**
     * Leaves mCastMember null when the intent or its extra is missing, and then skips the scroll
     * reset and the page context.
     */
    public void processIntent()
    {
        final Intent intent = getIntent();
        if (intent != null)
        {
            mCastMember = intent.getParcelableExtra(IMDB_CAST_MEMBER_INTENT_KEY);
            mIsDirector = intent.getBooleanExtra(IMDB_IS_DIRECTOR_INTENT_KEY, false);

            if (mCastMember != null) {
                // Restarts scroll-stop tracking for the member just read.
                mClickstreamScrollListener.reset();
                final String nameConstant = IMDbParseUtilities.getNameConstantFromId(mCastMember.getId());
                final Optional<String> pageId = Optional.of(nameConstant);
                // The page context is an ENTITY keyed by the member's name constant, the same
                // value determinePageInfo uses as page type ID.
                final PageContext pageContext = new PageContext(PageContext.Type.ENTITY, pageId);
                setPageContext(pageContext);
            }
        }
    }

    @Override
    protected void bindLoadtimeElements()
    {
        // The photo controller supplies its own key, so the cast photo counts among the
        // above-the-fold elements together with name, known-for and bio.
        mActivityLoadtimeTracker.bindToATF(
                LOADTIME_NAME, LOADTIME_KNOWN_FOR, LOADTIME_BIO, mCastMemberPhotoController.getLoadtimeBindingKey());
        mActivityLoadtimeTracker.bindToPL(LOADTIME_DYK, LOADTIME_SEARCH_RESULTS);
    }

    @Override
    public void onStartAfterInject()
    {
        super.onStartAfterInject();
        // Logs an empty message when no cast member was read.
        DLog.log((mCastMember == null) ? "" : "Showing cast member page for " + mCastMember.getId());

        refreshUI();

        // Runs after refreshUI, which also hides the spinner shown by the see-more click once this
        // activity starts again.
        getLoadingSpinner().hide();
    }

    @Override
    protected void onResumeAfterInject()
    {
        super.onResumeAfterInject();

        // Each resume reports a hit with page info rebuilt from the current cast member.
        mPageHitReporter.transition(getRefMarkerTracker().getRefMarkerOrThrow(), determinePageInfo(mCastMember));
    }

    @Override
    public void onStopAfterInject()
    {
        // The gallery is emptied before the parent stop handling; the adapter stays alive until
        // onDestroyAfterInject shuts it down.
        clearGalleryAndAdapterAndHandlers();
        super.onStopAfterInject();
    }

    @Override
    public void onDestroyAfterInject()
    {
        super.onDestroyAfterInject();

        if (mFilmographyAdapter != null)
        {
            mFilmographyAdapter.shutdown();
        }
    }

    private void clearGalleryAndAdapterAndHandlers()
    {
        if (mFilmographyGalleryView != null)
        {
            // Only the gallery view is cleared, and the kept mFilmographyData lets refreshUI
            // repopulate it without another fetch.
            mFilmographyGalleryView.clear();
        }

    }

    @Override
    public void onConfigurationChangedAfterInject(final Configuration newConfig)
    {
        super.onConfigurationChangedAfterInject(newConfig);

        // The old gallery is cleared and the layout inflated again for the new configuration;
        // refreshUI then redraws the kept filmography or fetches it if none is stored yet.
        clearGalleryAndAdapterAndHandlers();
        inflateAndInitializeUI(mCastMember);
        refreshUI();
    }

    /**
     * Inflates the layout and fills its views with the cast member's details.
     *
     * @param castMember The cast member being displayed.
     */
    protected void inflateAndInitializeUI(@Nonnull final IMDbCastMember castMember) {
        // Gives the activity an accessibility description set to the member's name before the
        // title is announced.
        AccessibilityUtils.setDescription(this, castMember.getName());

        announceTitle();

        // Replaces any earlier layout, so every view field below is looked up again, including
        // after a configuration change.
        setContentView(R.layout.activity_cast_details);

        mCastKnownForView = (CastKnownForView) findViewById(R.id.cast_known_for);
        mCastBioView = (CollapsibleTextView) findViewById(R.id.cast_bio);
        mCastDidYouKnowView = (DidYouKnowView) findViewById(R.id.cast_dyk);

        // Set up the tracking refMarkers here to the views when they are set up
        String expandRefMarker = getString(R.string.ref_cast_detail_bio_read_more);
        String collapseRefMarker = getString(R.string.ref_cast_detail_bio_read_less);
        // The bio view reports one ref marker when expanded and another when collapsed.
        mCastBioView.setRefMarkers(expandRefMarker, collapseRefMarker);

        final ScrollViewWithFadingEdge bioScrollView = (ScrollViewWithFadingEdge) findViewById(R.id.CastDetailPageScrollContainer);
        // Scroll stops on the page's scroll container go to the clickstream listener created in
        // onCreateAfterInject.
        bioScrollView.setOnScrollListener(mClickstreamScrollListener);
        onScrollableBodyChanged(bioScrollView);

        setHeaderTitle(castMember.getName());
        // The NAME marker fires as soon as the header title is set.
        mActivityLoadtimeTracker.trigger(LOADTIME_NAME);

        createKnownForView(castMember);

        createBioView(castMember);

        createDidYouKnowView(castMember);

        createSeeMoreView();

        mCastMemberPhotoController.setCastPhoto(castMember.getName(), castMember.getImageData());

        // Runs last because it reads mIsDirector and the member's name for the gallery header.
        initializeFilmographyGallery();
    }

    /**
     * Populates the UI with data acquired by our async operations
     */
    private void refreshUI() {
        // Called from onStartAfterInject and after configuration changes, so the gallery is
        // repopulated every time the activity becomes visible again.
        drawFilmographyResults();
    }

    private void createSeeMoreView() {
        final TextView seeMoreTextView = (TextView) findViewById(R.id.imdb_see_more_textview);

        final String refMarker = getString(R.string.ref_cast_detail_imdb_see_more);
        RefMarkerUtils.setRefMarker(seeMoreTextView, refMarker);

        // This listener only shows the loading spinner; setIMDbLink receives it as the preparation
        // actions for the see-more link.
        final View.OnClickListener preparationActions =
                Clickstream.newOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View v)
                    {
                        getLoadingSpinner().show();
                    }

                });

        // Uses the field mCastMember, which onCreateAfterInject has already checked is not null.
        mIMDbHelper.setIMDbLink(preparationActions,
                seeMoreTextView,
                mCastMember.getId(),
                getResources().getString(R.string.ref_cast_detail_page_imdb_see_more));
    }

    private void createDidYouKnowView(@Nonnull final IMDbCastMember castMember) {
        // Trivia and quote are checked separately, so either one alone makes the view visible;
        // with neither, the view keeps its layout visibility, and DYK fires in every case.
        if (!TextUtils.isEmpty(castMember.getTrivia()))
        {
            mCastDidYouKnowView.addTrivia(castMember.getTrivia());
            mCastDidYouKnowView.setTriviaVisibility(View.VISIBLE);
            mCastDidYouKnowView.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(castMember.getQuote()))
        {
            mCastDidYouKnowView.addQuote(castMember.getQuote());
            mCastDidYouKnowView.setTriviaVisibility(View.VISIBLE);
            mCastDidYouKnowView.setVisibility(View.VISIBLE);
        }
        mActivityLoadtimeTracker.trigger(LOADTIME_DYK);
    }

    private void createBioView(@Nonnull final IMDbCastMember castMember) {
        // An empty or null biography hides the bio view entirely, and BIO is triggered either way.
        if (!TextUtils.isEmpty(castMember.getBiography()))
        {
            mCastBioView.setText(castMember.getBiography());
            mCastBioView.setVisibility(View.VISIBLE);
        }
        else
        {
            mCastBioView.setVisibility(View.GONE);
        }
        mActivityLoadtimeTracker.trigger(LOADTIME_BIO);
    }

    private void createKnownForView(@Nonnull final IMDbCastMember castMember) {
        // A null or empty known-for list leaves the view at its layout visibility, but KNOWN_FOR
        // still fires.
        if(castMember.getKnownFor() != null && !castMember.getKnownFor().isEmpty())
        {
            mCastKnownForView.setKnownFor(castMember.getKnownFor());
            mCastKnownForView.setVisibility(View.VISIBLE);
        }
        mActivityLoadtimeTracker.trigger(LOADTIME_KNOWN_FOR);
    }

    private void initializeFilmographyGallery() {
        mFilmographyGalleryView = (ItemsGalleryView) findViewById(R.id.FilmographyGalleryView);
        // Returns early when the layout has no gallery view, so no cache or adapter is created.
        if (mFilmographyGalleryView == null) {
            return;
        }

        final SicsCacheConfig cacheConfig = DetailPageCacheConfigFactory.create(this,
                getSicsThreadingModel(),
                FILMOGRAPHY_CACHE_NAME,
                SicsCacheServerConfig.SicsCacheType.DETAIL_PAGE_CAROUSEL);
        // Shuts down the adapter from an earlier inflation, such as before a configuration change,
        // before replacing it.
        if (mFilmographyAdapter != null) {
            mFilmographyAdapter.shutdown();
        }
        final CarouselCache carouselCache = mCarouselCacheManager.generateCache(this, cacheConfig);
        mFilmographyAdapter = mGalleryAdapterFactory.newGalleryAdapter(this, carouselCache);
        mFilmographyAdapter.setGalleryHeightId(mFilmographyGalleryView.getGalleryHeightId());
        // The format string produces each filmography item's ref marker.
        final RefMarkerStringFormatter refMarkerFormatter = new RefMarkerStringFormatter(getString(R.string.ref_fmt_cast_detail_filmo));
        mFilmographyAdapter.setRefMarkerFormatter(refMarkerFormatter);

        mFilmographyGalleryView
                .setGalleryHeaderTextId(
                        mIsDirector ? R.string.dyk_directordetails_similarities_text
                                : R.string.dyk_castdetails_similarities_text);

        mFilmographyGalleryView.initialize(mActivity,
                mMarketplaceResourceProvider,
                mOfflineTransitionFeature,
                mDataConnection,
                mFilmographyAdapter,
                mClickListenerFactory,
                new CastDetailsLongClickMenuRefMarkerHolder());

        mFilmographyGalleryView.updateGalleryHeader(mCastMember.getName());

        mFilmographyGalleryView.setOnLoadListener(new LoadEventListener() {
            @Override
            public void onLoad() {
                // Once the gallery reports a load, the SEARCH marker fires and the cache is
                // activated.
                mActivityLoadtimeTracker.trigger(LOADTIME_SEARCH_RESULTS);
                carouselCache.activateWhenReady(true);
            }
        });
        // Ties the new adapter to the gallery's view inside the carousel cache.
        carouselCache.register(mFilmographyAdapter, mFilmographyGalleryView.getGallery());
    }

    /**
     * Draws the already loaded filmography, or starts loading it in the background
     * when it hasn't been retrieved yet.
     */
    private void drawFilmographyResults() {
        // A non-null list means a task already finished with data, so it is drawn straight away
        // with no further network call.
        if (mFilmographyData != null) {
            drawFilmographyGallery(mFilmographyData);
        }
        else {
            // fire async task to retrieve data.
            final String nameConstant = IMDbParseUtilities.getNameConstantFromId(mCastMember.getId());
            // The name constant and display name are passed in the order doInBackground reads them
            // as params[0] and params[1].
            mAsyncTaskExecutor.execute(new FilmographyResultsTask(), nameConstant, mCastMember.getName());
        }
    }

    private void drawFilmographyGallery(final List<CoverArtTitleModel> filmographyData) {
        // A null or empty list hides the gallery, which covers a failed fetch as well as a member
        // with no titles.
        if(filmographyData == null || filmographyData.isEmpty()) {
            findViewById(R.id.FilmographyGalleryView).setVisibility(View.GONE);
        } else {
            mFilmographyGalleryView.populateGallery(filmographyData);
            findViewById(R.id.FilmographyGalleryView).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Async Task for retrieving search results
     */
    private class FilmographyResultsTask extends AsyncTask<String, Void, ImmutableList<CoverArtTitleModel>> {

        @Override
        protected ImmutableList<CoverArtTitleModel> doInBackground(final String... params) {
            final String nameConstant = params[0];
            final String castName = params[1];
            try
            {
                final FilmographyQueryConfig queryConfig = FilmographyQueryConfig.getInstance();

                // The director or cast builder is chosen by mIsDirector, each capped at 12 results
                // plus any extra query parameters from FilmographyQueryConfig.
                final BrowseParams parameters =
                        (mIsDirector
                            ? BrowseParams.FilmographyBuilder.newDirectorFilmographyBuilder(nameConstant, castName)
                            : BrowseParams.FilmographyBuilder.newCastFilmographyBuilder(nameConstant, castName))
                        .setNumberOfResults(12)
                        .setAdditionalQueryParams(queryConfig.getAdditionalQueryParams())
                        .build();

                final ItemContainer<Item> itemContainer = mBrowseServiceClient.getBrowseItems(parameters);
                return GeneralUtils.convertItemsToCoverArtTitleModels(itemContainer);

            }
            catch (final Resources.NotFoundException e)
            {
                DLog.error("Failed to retrieve search results on cast member page", e);
            }
            catch (final AVODRemoteException ex)
            {
                DLog.error("Failed to retrieve search results on cast member page", ex);
            }
            catch (final HttpException ex)
            {
                DLog.error("Failed to retrieve search results on cast member page", ex);
            }

            // Reached only after one of the three caught exceptions; onPostExecute then stores
            // null and the gallery is hidden.
            return null;
        }

        @Override
        protected void onPostExecute(final ImmutableList<CoverArtTitleModel> titles) {
            // Nothing is stored or drawn once the activity is finishing, so a late result doesn't
            // touch a closing page.
            if(mActivity.isFinishing()) {
                return;
            }

            // A null result is stored too, so the next refreshUI starts a fresh task.
            mFilmographyData = titles;
            drawFilmographyGallery(mFilmographyData);
        }
    }

    /**
     * @return the cast member being displayed
     */
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        return mCastMember;
    }

    /**
     * Supplies cast-detail ref marker string ids for the long-click menu's view details and
     * watchlist actions on filmography items.
     */
    private static class CastDetailsLongClickMenuRefMarkerHolder extends ItemLongClickMenuRefMarkerHolder {
        @Override public int getViewDetailsDownloadResId() { return R.string.ref_view_details_cast_detail_filmo; }
        @Override public int getRemoveFromWatchlistResId() { return R.string.ref_watchlist_remove_cast_detail_filmo; }
        @Override public int getAddToWatchlistResId() { return R.string.ref_watchlist_add_cast_detail_filmo; }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PageInfo getPageInfo()
    {
        // Returns the reporter's page info, which holds the cast id only after the first resume.
        return mPageHitReporter.getPageInfo();
    }

    /**
     * Set up when the activity is constructed, so it is ready before drawFilmographyResults first
     * queues a task.
     */
    AsyncTaskExecutor mAsyncTaskExecutor = new AsyncTaskExecutor();
}
