/*
 * Builds and runs a carousel-based home screen. onSetup inflates the layout and creates a
 * HomeScreenEventDispatcher, which passes scroll and rotate events to the cache policy and the
 * impression logger; attach then adds the view to a root container. setConfig validates the
 * configured sections and splits them into above-the-fold (ATF) and below-the-fold groups: it adds
 * the ATF sections at once and queues the rest on an AboveTheFoldMonitor, which runs them once the
 * ATF sections have loaded. Each added section gets an index, a load-time binding, a carousel
 * cache, a view creator and a shelf that is registered for rotation. onSetup must run before
 * attach and setConfig, and setActivityLoadtimeTracker must run before setConfig.
 */
package com.amazon.avod.homescreen;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.amazon.avod.R;
import com.amazon.avod.client.BaseActivity;
import com.amazon.avod.client.activity.BaseClientActivity;
import com.amazon.avod.client.activity.feature.CarouselCacheManager;
import com.amazon.avod.client.activity.offline.OfflineTransitionFeature;
import com.amazon.avod.client.loadlistener.LoadEventListener;
import com.amazon.avod.client.views.ScrollViewWithFadingEdge;
import com.amazon.avod.client.views.dynamic.DynamicViewCreator;
import com.amazon.avod.client.views.dynamic.home.HomeCarouselShelf;
import com.amazon.avod.client.views.dynamic.home.HomeScreenSectionLoader;
import com.amazon.avod.client.views.dynamic.home.HomeViewCreator;
import com.amazon.avod.client.views.dynamic.home.HomeViewCreatorFactory;
import com.amazon.avod.client.views.gallery.CarouselCache;
import com.amazon.avod.client.views.rotation.RotationWatcher;
import com.amazon.avod.config.FeatureConfig;
import com.amazon.avod.config.LandingPageConfig;
import com.amazon.avod.graphics.cache.config.SicsCacheConfig;
import com.amazon.avod.perf.ActivityLoadtimeTracker;
import com.amazon.avod.sections.PageContext;
import com.amazon.avod.threading.UIThreadUtils;
import com.amazon.avod.util.AVODServiceClient;
import com.amazon.avod.util.CastUtils;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.HomeScreenUpdateHelper;
import com.amazon.avod.util.ProfiledLayoutInflater;
import com.amazon.avod.util.ViewUtils;
import com.amazon.avod.util.config.categories.HomeScreenSection;
import com.amazon.avod.util.config.categories.HomeSectionsConfig;
import com.amazon.avod.widget.toucheventwizard.TouchEventWizard;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

/**
 * Encapsulates fetching and display of the homescreen carousels.
 */
public class CarouselHomeScreenViewState extends HomeScreenViewStateEmptyImpl {

    /**
     * Key for the whole-page load binding; setConfig binds it before adding any section and
     * triggers it only after the below-the-fold sections have been added.
     */
    private static final String PAGELOAD_BINDING = "pageload_binding";

    /**
     * This view field and the ones below are set only in onSetup and stay null until it runs.
     */
    private BaseClientActivity mActivity;
    private View mHomeScreenContainerView;
    private ScrollViewWithFadingEdge mHomeScreenScrollView;
    private LinearLayout mHomeSectionsViewContainer;
    private View mSectionsLoadingView;

    // Event management
    private final List<DynamicViewCreator> mDynamicViews = Lists.newArrayList();
    /**
     * Created in onSetup; the cache policy and the impression logger are registered on it as
     * listeners.
     */
    private HomeScreenEventDispatcher mHomeScreenEventDispatcher;
    private CarouselVerticalListCachePolicy mCarouselCachePolicy;
    /**
     * Read once when the object is constructed.
     */
    private final LandingPageConfig mLandingConfig = LandingPageConfig.getInstance();
    private OfflineTransitionFeature mOfflineTransitionFeature;

    private final HomeViewCreatorFactory mHomeViewCreatorFactory;
    private final HomeScreenSectionLoader mHomeScreenSectionLoader;
    private final CarouselImpressionLogger mCarouselImpressionLogger;
    private final CarouselCacheManager mCarouselCacheManager;
    private final RotationWatcher mRotationWatcher;
    private final LoadtimeMetricsBinder mLoadtimeMetricsBinder;
    private final HomeScreenEventDispatcherCreator mHomeScreenEventDispatcherCreator;
    private final CarouselCacheConfigFactory mCarouselCacheConfigFactory;

    /**
     * Dagger entry point; it supplies FeatureConfig's shared instance and new default
     * collaborators for everything Dagger does not provide.
     */
    @Inject
    public CarouselHomeScreenViewState(final HomeViewCreatorFactory homeViewCreatorFactory,
                                   final CarouselImpressionLogger carouselImpressionLogger,
                                   final CarouselCacheManager carouselCacheManager,
                                   final AVODServiceClient serviceClient) {
        this(FeatureConfig.getInstance(),
             homeViewCreatorFactory,
             new HomeScreenSectionLoader(),
             carouselImpressionLogger,
             carouselCacheManager,
             new RotationWatcher(),
             new LoadtimeMetricsBinder(),
             new HomeScreenEventDispatcherCreator(),
             new CarouselCacheConfigFactory());
    }

    /**
     * Lets tests pass in every collaborator, including the fake dispatcher creator and metrics
     * binder.
     */
    @VisibleForTesting
    CarouselHomeScreenViewState(@Nonnull final FeatureConfig featureConfig,
                                @Nonnull final HomeViewCreatorFactory viewCreatorFactory,
                                @Nonnull final HomeScreenSectionLoader homeScreenSectionLoader,
                                @Nonnull final CarouselImpressionLogger carouselImpressionLogger,
                                @Nonnull final CarouselCacheManager carouselCacheManager,
                                @Nonnull final RotationWatcher rotationWatcher,
                                @Nonnull final LoadtimeMetricsBinder loadtimeMetricsBinder,
                                @Nonnull final HomeScreenEventDispatcherCreator homeScreenEventDispatcherCreator,
                                @Nonnull final CarouselCacheConfigFactory carouselCacheConfigFactory) {
        // Read once, so the multi-scroll behaviour is fixed for the lifetime of this object.
        mHomeScreenMultiScrollEnabled = featureConfig.isHomeScreenMultiScrollEnabled();
        mHomeViewCreatorFactory = viewCreatorFactory;
        mHomeScreenSectionLoader = homeScreenSectionLoader;
        mCarouselImpressionLogger = carouselImpressionLogger;
        mCarouselCacheManager = carouselCacheManager;

        mRotationWatcher = rotationWatcher;
        mLoadtimeMetricsBinder = loadtimeMetricsBinder;
        mHomeScreenEventDispatcherCreator = homeScreenEventDispatcherCreator;
        mCarouselCacheConfigFactory = carouselCacheConfigFactory;
    }

    /**
     * The tracker goes to both the binder and this object; setConfig calls bindToPL on it, so it
     * must be set before setConfig.
     */
    public void setActivityLoadtimeTracker(@Nonnull final ActivityLoadtimeTracker loadTimeTracker) {
        mLoadtimeMetricsBinder.setActivityLoadtimeTracker(loadTimeTracker);
        mActivityLoadtimeTracker = loadTimeTracker;
    }

    private HomeScreenSectionValidator mSectionValidator;
    private final boolean mHomeScreenMultiScrollEnabled;
    private TouchEventWizard mScrollViewTouchEventWizard;
    /**
     * Starts as a monitor for zero sections; setConfig replaces it with one sized to the ATF
     * count.
     */
    private AboveTheFoldMonitor mATFMonitor = new AboveTheFoldMonitor(0);
    /**
     * Taken from resources in onSetup, and possibly lowered in setConfig to the number of valid
     * sections.
     */
    private int mNumATFSections;
    /**
     * Hands out section indexes in the order sections are added; clearHomescreen resets it to 0.
     */
    private final AtomicInteger mSectionIndexGenerator = new AtomicInteger(0);
    private ActivityLoadtimeTracker mActivityLoadtimeTracker;

    @Override
    public void onSetup(@Nonnull final BaseClientActivity activity) {
        // Inflated without a parent; attach adds it to the root container later.
        mHomeScreenContainerView =
                ProfiledLayoutInflater.from(activity).inflate(R.layout.home_browse_carousel_section, null);
        mActivity = activity;
        mHomeScreenScrollView =
                (ScrollViewWithFadingEdge) mHomeScreenContainerView.findViewById(R.id.HomescreenContainer);
        mHomeSectionsViewContainer = (LinearLayout) mHomeScreenScrollView.findViewById(R.id.BrowseHomeView);
        mSectionsLoadingView = mHomeScreenScrollView.findViewById(R.id.HomeGalleryLoading);

        // The cache policy keeps extra carousels in memory, using separate counts for landscape
        // and portrait.
        mCarouselCachePolicy = new CarouselVerticalListCachePolicy(activity,
                mCarouselCacheManager, mHomeSectionsViewContainer,
                mLandingConfig.getExtraInMemoryCarouselsLandscape(),
                mLandingConfig.getExtraInMemoryCarouselsPortrait());

        // Set carousel listeners
        mHomeScreenEventDispatcher = mHomeScreenEventDispatcherCreator.create(activity,
                mHomeSectionsViewContainer, mHomeScreenScrollView);
        mHomeScreenEventDispatcher.addListener(mCarouselCachePolicy);
        mHomeScreenEventDispatcher.addListener(mCarouselImpressionLogger);
        // The dispatcher receives both scroll and rotate events from the scroll view.
        mHomeScreenScrollView.setOnScrollListener(mHomeScreenEventDispatcher);
        mHomeScreenScrollView.setOnRotateListener(mHomeScreenEventDispatcher);
        // The binder notifies this dispatcher whenever a section finishes loading.
        mLoadtimeMetricsBinder.setHomeScreenEventDispatcher(mHomeScreenEventDispatcher);

        // Calculate ATF config.
        mNumATFSections = mHomeSectionsViewContainer.getResources()
                .getInteger(activity.isLandscapeOrientation()
                        ? R.integer.homescreen_carousels_atf_landscape
                        : R.integer.homescreen_carousels_atf_portrait);
        // Allows as many parallel load requests as there are ATF sections, so all ATF sections can
        // load at the same time.
        mHomeScreenSectionLoader.setNumberOfParallelLoadRequest(mNumATFSections);
        mLoadtimeMetricsBinder.setATFSectionCount(mNumATFSections);

        // Section load listeners are called in section order.
        mHomeScreenSectionLoader.setSectionLoadListenerOrder(HomeScreenSectionLoader.LoadListenerOrder.IN_ORDER);

        // The validator is built from the application context, not the activity.
        mSectionValidator = new HomeScreenSectionValidator(
                mHomeSectionsViewContainer.getContext().getApplicationContext());
    }

    @Override
    public void onConfigurationChanged(final Activity activity) {
        // Forwards the rotation to the shelves registered in createAndAddShelf.
        mRotationWatcher.informDelegatesOfRotation(activity);
    }

    @Override
    public void onTearDown(final Activity activity) {
        // Each view creator is finished before the list is cleared, so nothing is left running
        // once the list no longer holds it.
        for (final DynamicViewCreator dispatcher: mDynamicViews) {
            dispatcher.finish();
        }
        mDynamicViews.clear();

        // The container is set only in onSetup, so this check covers a teardown that happens
        // without setup.
        if (mHomeSectionsViewContainer != null) {
            mHomeSectionsViewContainer.removeAllViews();
        }
        if (mCarouselCacheManager != null) {
            mCarouselCacheManager.shutdownAndRemoveCaches();
        }

        // Drops the shelves registered for rotation, so they are not kept by the watcher after
        // teardown.
        mRotationWatcher.clearRotationListeners();
    }

    @Override
    public boolean attach(final ViewGroup rootContainer) {
        // The home screen always uses a LANDING page context.
        final PageContext pageContext =
                new PageContext(PageContext.Type.LANDING, Optional.absent());
        // The page context is set on the activity before the view is added.
        mActivity.setPageContext(pageContext);

        rootContainer.addView(mHomeScreenContainerView);
        // Tells the activity that the carousel scroll view is now its scrollable body.
        mActivity.onScrollableBodyChanged(mHomeScreenScrollView);

        refreshOnScreenCarouselsAfterAttach();

        // Always reports success.
        return true;
    }

    /**
     * Refreshes the on-screen carousels after attaching, posted asynchronously to the UI thread.
     */
    private void refreshOnScreenCarouselsAfterAttach() {
        // Runs later on the UI thread, after the container has been added, and logs how many
        // milliseconds the dispatcher's onResume took.
        UIThreadUtils.postToUIThread(new Runnable() {
            @Override
            public void run() {
                final long timeStart = System.currentTimeMillis();
                mHomeScreenEventDispatcher.onResume();
                final long timeEnd = System.currentTimeMillis();
                DLog.logf("[web] duration: %d", timeEnd - timeStart);
            }
        });
    }

    @Override
    public void resume() {
        // Resumes each tracked view creator first, then lets the dispatcher run its own resume
        // handling.
        resumeViews();
        mHomeScreenEventDispatcher.onResume();
    }

    @Override
    public void pause() {
        pauseViews();
        // Pausing drops every carousel cache in addition to pausing the views.
        mCarouselCacheManager.clearAndResetAllCaches();
    }

    @Override
    public void setOfflineTransitionFeature(final OfflineTransitionFeature offlineTransitionFeature) {
        // Only view creators built after this call receive the new feature, because
        // createViewCreator reads this field when it runs.
        mOfflineTransitionFeature = offlineTransitionFeature;
    }

    @Override
    public void setConfig(final HomeScreenUpdateHelper.HomeSectionsConfigResult configResult) {
        // Rebuilds the whole screen from the config: it filters the sections, splits them into ATF
        // and BTF, clears the old screen, adds the ATF sections and queues the BTF sections.
        final HomeSectionsConfig config = configResult.getHomeConfig();

        final ImmutableList<HomeScreenSection> validSections = getValidHomeScreenSections(config);
        // Ensure that in case that there are fewer sections than required for total ATF sections,
        // we split the sections correctly among ATF and BTF.
        mNumATFSections = Math.min(mNumATFSections, validSections.size());

        // Example: with an ATF count of 4 and 3 valid sections, the count becomes 3, the ATF list
        // holds indexes 0 to 2 and the BTF list is empty; the count is never raised here, so a
        // later config keeps the lower value until onSetup runs again.
        final ImmutableList<HomeScreenSection> aboveTheFoldSections = validSections.subList(0, mNumATFSections);
        final ImmutableList<HomeScreenSection> belowTheFoldSections =
                validSections.subList(mNumATFSections, validSections.size());

        // Clearing resets the index generator to 0, so the new sections get indexes that match the
        // ATF split above.
        clearHomescreen();
        // The new monitor expects exactly as many ATF sections as the trimmed count.
        mATFMonitor = new AboveTheFoldMonitor(mNumATFSections);
        ViewUtils.setViewVisibility(mSectionsLoadingView, true);

        // A fresh wizard is made for each config; it must exist before addSection, because
        // createAndAddShelf registers each view creator with it.
        if (mHomeScreenMultiScrollEnabled) {
            mScrollViewTouchEventWizard = TouchEventWizard.Factory.createScrollViewWizard();
            mHomeScreenScrollView.setTouchEventWizard(mScrollViewTouchEventWizard);

        }

        // The page-load binding is registered before any section binds its own key.
        mActivityLoadtimeTracker.bindToPL(PAGELOAD_BINDING);
        for (final HomeScreenSection section : aboveTheFoldSections) {
            addSection(section);
        }

        // The BTF sections get indexes that continue after the ATF count, so addSection does not
        // register them with the ATF monitor and the binder treats them as page-load sections.
        final Runnable loadBTFSections = new Runnable() {
            @Override
            public void run() {
                for (final HomeScreenSection section : belowTheFoldSections) {
                    addSection(section);
                }
                mActivityLoadtimeTracker.trigger(PAGELOAD_BINDING);
            }
        };
        mATFMonitor.addTaskOnFinish(loadBTFSections);
        // Hides the loading indicator once the loader reports that its loads are complete.
        mHomeScreenSectionLoader.setOnCompleteLoadListener(new LoadEventListener() {
            @Override
            public void onLoad() {
                ViewUtils.setViewVisibility(mSectionsLoadingView, false);
            }
        });
    }

    /**
     * Keeps the valid sections in their configured order and logs and drops the rest; an empty
     * config gives an empty list.
     */
    private ImmutableList<HomeScreenSection> getValidHomeScreenSections(final HomeSectionsConfig config) {
        final List<HomeScreenSection> validSections = Lists.newArrayList();
        final ImmutableList<HomeScreenSection> sections = config.getSections();
        for (final HomeScreenSection section : sections) {
            if (mSectionValidator.isSectionValid(section)) {
                validSections.add(section);
            } else {
                DLog.warnf("Not adding the section %s, as it is not valid.", section.getSectionType());
            }
        }
        return ImmutableList.copyOf(validSections);

    }

    @Override
    public void onLowMemory(final HomeScreenViewSwitcher.TrimMemoryOption minimumAction) {
        // At the TRIM_ALL_MEMORY level every carousel cache is dropped; any lower level is handled
        // by the dispatcher instead.
        if (minimumAction == HomeScreenViewSwitcher.TrimMemoryOption.TRIM_ALL_MEMORY) {
            DLog.log("Low Memory Alert Received: clearing all carousel caches");
            mCarouselCacheManager.clearAndResetAllCaches();
        } else {
            mHomeScreenEventDispatcher.onLowMemory();
        }
    }

    public void scrollToTop() {
        // The scroll view exists only after onSetup.
        if (mHomeScreenScrollView != null) {
            mHomeScreenScrollView.fullScroll(View.FOCUS_UP);
        }
    }

    /**
     * Clears the section views, rotation listeners and carousel caches, and resets the section index.
     */
    private void clearHomescreen() {
        if (mHomeScreenMultiScrollEnabled) {
            // Puts the default wizard back before the old views are finished; setConfig installs a
            // new wizard afterwards.
            mHomeScreenScrollView.setTouchEventWizard(TouchEventWizard.DEFAULT_WIZARD);
        }
        for (final DynamicViewCreator dispatcher: mDynamicViews) {
            dispatcher.finish();
        }
        mDynamicViews.clear();
        mHomeSectionsViewContainer.removeAllViews();
        mRotationWatcher.clearRotationListeners();

        // Shuts down the caches of the old sections; addSection creates new ones for each section.
        mCarouselCacheManager.shutdownAndRemoveCaches();

        // Restarts indexing so the next section added gets index 0.
        mSectionIndexGenerator.set(0);
    }

    private void resumeViews() {
        // Resumes each tracked view creator in the order the sections were added.
        for (final DynamicViewCreator dispatcher: mDynamicViews) {
            dispatcher.resume();
        }
    }

    private void pauseViews() {
        // Pauses each tracked view creator in the order the sections were added.
        for (final DynamicViewCreator dispatcher: mDynamicViews) {
            dispatcher.pause();
        }
    }

    private void addSection(final HomeScreenSection section) {
        // The index is taken before the view creator is built, so a section that fails to build
        // still uses up an index.
        final int sectionIndex = mSectionIndexGenerator.getAndIncrement();
        LoadEventListener sectionLoadListener = mLoadtimeMetricsBinder.bindLoadtimeMetrics(section, sectionIndex);
        // Example: with an ATF count of 3, indexes 0 to 2 have their load listener wrapped by the
        // ATF monitor and so count toward ATF completion, while index 3 does not.
        if (sectionIndex < mNumATFSections) {
            sectionLoadListener = mATFMonitor.registerATFSection(sectionLoadListener);
        }
        HomeViewCreator viewCreator = createViewCreator(section, sectionIndex, sectionLoadListener);
        // When no view creator is made, the section gets no shelf, no load request and no
        // impression registration.
        if (viewCreator != null) {
            createAndAddShelf(viewCreator, section.getSectionType(), sectionIndex);
            // Keep the view hidden until the section has loaded.
            viewCreator.setShowViewEnabled(false);
            // The loader calls this listener when the section has loaded; the metrics listener
            // goes separately to the view creator factory.
            mHomeScreenSectionLoader.loadSection(viewCreator, new LoadEventListener() {
                @Override
                public void onLoad() {
                    // Notify the scroller before showing the view.
                    mHomeScreenEventDispatcher.onSectionLoad();
                    // The view is shown only after the dispatcher has been told that the section
                    // loaded.
                    viewCreator.setShowViewEnabled(true);
                }
            });
            // Impressions are tracked by section id together with its index.
            mCarouselImpressionLogger.registerCarousel(section.getId(), sectionIndex);
        }
    }

    /**
     * Creates a {@link HomeViewCreator} for a given section. Returns null in case of a failure.
     */
    @Nullable
    private HomeViewCreator createViewCreator(@Nonnull final HomeScreenSection section, final int sectionIndex,
            final LoadEventListener listener) {
        final HomeScreenSection.SectionType sectionType = section.getSectionType();
        HomeViewCreator viewCreator;
        // The container's context must be a BaseActivity; the cast gives null otherwise, and the
        // section is then skipped.
        final BaseActivity baseActivity =
                CastUtils.castTo(mHomeSectionsViewContainer.getContext(),
                                 BaseActivity.class);
        if (baseActivity == null) {
            DLog.errorf("BaseActivity cast failed for %s section, ('%s'), section type %s", section.getTitle(),
                        section.getId(), sectionType);
            viewCreator = null;
        } else {
            // The cache settings depend on the section type and its title.
            final SicsCacheConfig config = mCarouselCacheConfigFactory.create(baseActivity, sectionType, section.getTitle());
            final CarouselCache carouselCache =
                    generateCarouselCacheForSection(baseActivity, config, sectionType, sectionIndex);
            viewCreator =
                    mHomeViewCreatorFactory.create(baseActivity, section, listener, mOfflineTransitionFeature,
                            carouselCache);
            if (viewCreator == null) {
                DLog.warnf("Ignoring homescreen section: title=%s, id=%s, type=%s", section.getTitle(),
                        section.getId(), sectionType);
                viewCreator = null;
            } else {
                // Only view creators that were built successfully are tracked, so they are paused,
                // resumed and finished with the screen.
                mDynamicViews.add(viewCreator);
            }
        }
        return viewCreator;
    }

    /**
     * Returns a carousel cache for a given section. It is never null, but preloading is disabled
     * until all sections above the fold have finished loading.
     */
    private CarouselCache generateCarouselCacheForSection(final BaseActivity baseActivity,
            final SicsCacheConfig cacheConfig, final HomeScreenSection.SectionType sectionType,
            int sectionIndex) {
        // The manager creates the cache for this section's index and type; clearHomescreen and
        // onTearDown shut it down.
        final CarouselCache cache =
                mCarouselCacheManager.generateCache(baseActivity, cacheConfig, sectionIndex, sectionType);
        // Sections added after ATF completion, such as the BTF sections added from
        // loadBTFSections, keep the preloading setting the manager gave them.
        if (!mATFMonitor.isATFComplete()) {
            // Disable preloading until all sections above the fold have finished loading.
            cache.allowPreloading(false);
            // Set a listener to enable preloading later.
            final Runnable enablePreloading = new Runnable() {
                @Override
                public void run() {
                    cache.allowPreloading(true);
                }
            };
            mATFMonitor.addTaskOnFinish(enablePreloading);
        }
        return cache;
    }

    /**
     * Wraps the section view in a shelf and adds it to the sections container.
     */
    private void createAndAddShelf(final HomeViewCreator viewCreator,
                                   final HomeScreenSection.SectionType sectionType, final int sectionIndex) {
        // The shelf is built with the container's context, the same context that createViewCreator
        // casts to BaseActivity.
        final Context context = mHomeSectionsViewContainer.getContext();
        final View view = viewCreator.getView();

        if (mHomeScreenMultiScrollEnabled) {
            // Uses the wizard created in setConfig; addSection calls this only after setConfig has
            // created it.
            viewCreator.registerScrollTouchEventWizard(mScrollViewTouchEventWizard);
        }

        final HomeCarouselShelf shelf =
                new HomeCarouselShelf(context);
        shelf.setShelfItemView(view);
        // The shelf observes the view creator, so later changes to its view reach the shelf.
        viewCreator.setViewObserver(shelf);
        mHomeSectionsViewContainer.addView(shelf);
        // Registering the shelf lets onConfigurationChanged forward rotations to it;
        // clearHomescreen and onTearDown unregister it.
        mRotationWatcher.add(shelf);
    }

    /**
     * Exists so tests can substitute the dispatcher.
     * Returns a new HomeScreenEventDispatcher on every call to {@link #create(android.content.Context, android.widget.LinearLayout, android.view.View)}.
     */
    @VisibleForTesting
    static class HomeScreenEventDispatcherCreator {
        /**
         * Builds a new dispatcher on every call, wired to the given container and scroll view.
         */
        public HomeScreenEventDispatcher create(final Context context, final LinearLayout homeSectionsViewContainer,
                                                final View homeScreenScrollView) {
            return new HomeScreenEventDispatcher(context, homeSectionsViewContainer, homeScreenScrollView);
        }
    }

    @VisibleForTesting
    static class LoadtimeMetricsBinder {
        private HomeScreenEventDispatcher mHomeScreenEventDispatcher;
        private int mNumATFSections;
        private ActivityLoadtimeTracker mActivityLoadtimeTracker;

        public void setHomeScreenEventDispatcher(final HomeScreenEventDispatcher homeScreenEventDispatcher) {
            mHomeScreenEventDispatcher = homeScreenEventDispatcher;
        }

        public void setATFSectionCount(final int numATFSections) {
            // Holds the count from onSetup; setConfig lowers only the outer class's copy, so this
            // value is not updated by it.
            mNumATFSections = numATFSections;
        }

        public void setActivityLoadtimeTracker(final ActivityLoadtimeTracker loadTimeTracker) {
            mActivityLoadtimeTracker = loadTimeTracker;
        }

        /**
         * Binds an individual section to load time metrics gathering and returns a LoadEventListener
         * that triggers the binding when the section loads.
         */
        public LoadEventListener bindLoadtimeMetrics(@Nonnull final HomeScreenSection section, final int sectionIndex) {
            // The binding key combines the section id with its index.
            final String loadtimeBindingKey = 
                    SectionLoadTimeUtils.getSectionLoadtimeBindingKey(section.getId(), sectionIndex);
            // Sections below the stored ATF count are bound to the above-the-fold metric, and the
            // rest to the page-load metric.
            if (sectionIndex < mNumATFSections) {
                DLog.logf("Section %s is above the fold.", section.getTitle());
                mActivityLoadtimeTracker.bindToATF(loadtimeBindingKey);
            } else {
                DLog.logf("Section %s is NOT above the fold.", section.getTitle());
                mActivityLoadtimeTracker.bindToPL(loadtimeBindingKey);
            }

            // When the section loads, the listener triggers its binding and then notifies the
            // dispatcher.
            final LoadEventListener loadEventListener = new LoadEventListener() {
                @Override
                public void onLoad() {
                    mActivityLoadtimeTracker.trigger(loadtimeBindingKey);
                    mHomeScreenEventDispatcher.onSectionLoad();
                }
            };
            return loadEventListener; 
        }
    }
}
