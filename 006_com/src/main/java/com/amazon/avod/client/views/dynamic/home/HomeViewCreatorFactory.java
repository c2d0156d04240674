/*
 * Turns one home-screen section description into the view controller that renders it, choosing the
 * controller by the section's type. The injected constructor fills in the remaining collaborators
 * (hero data module, network connection, link resolver, smartlist change manager) and delegates to
 * the full constructor used in tests. create() switches on the section type and hands off to one
 * builder per carousel kind. Each builder casts the section to its concrete class, wraps a section
 * module in a PermanentDataModule, builds the controller and attaches a header click listener when
 * the section has a link action. create() returns null for unhandled types, and also for hero
 * sections when no hero data is available.
 */
package com.amazon.avod.client.views.dynamic.home;

import com.amazon.avod.R;
import com.amazon.avod.client.BaseActivity;
import com.amazon.avod.client.activity.offline.OfflineTransitionFeature;
import com.amazon.avod.client.clicklistener.ClickListenerFactory;
import com.amazon.avod.client.clicklistener.LinkActionResolver;
import com.amazon.avod.client.loadlistener.LoadEventListener;
import com.amazon.avod.client.views.dynamic.home.carousel.HomeBrowseViewController;
import com.amazon.avod.client.views.dynamic.home.carousel.HomeCarouselViewController;
import com.amazon.avod.client.views.dynamic.home.carousel.HomeSmartlistViewController;
import com.amazon.avod.client.views.dynamic.home.carousel.HomeWatchlistViewController;
import com.amazon.avod.client.views.dynamic.home.hero.AsinBasedHeroViewAdapter;
import com.amazon.avod.client.views.dynamic.home.hero.HeroCarouselViewController;
import com.amazon.avod.client.views.dynamic.home.hero.HeroDataLoader;
import com.amazon.avod.client.views.gallery.CarouselCache;
import com.amazon.avod.client.views.hero.AsinBasedHeroTileCreator;
import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.nitro.NitroController;
import com.amazon.avod.provider.module.impl.HomeBrowseSectionModule;
import com.amazon.avod.provider.module.impl.HomeHeroDataModule;
import com.amazon.avod.provider.module.impl.HomeSmartlistSectionModule;
import com.amazon.avod.provider.module.impl.HomeWatchlistSectionModule;
import com.amazon.avod.provider.module.impl.PermanentDataModule;
import com.amazon.avod.provider.module.impl.PermanentDataModuleFactory;
import com.amazon.avod.provider.module.impl.SmartlistMemoryCacheConfig;
import com.amazon.avod.smartlist.SmartlistChangeManager;
import com.amazon.avod.util.AVODServiceClient;
import com.amazon.avod.util.config.categories.HomeHeroCarouselSection;
import com.amazon.avod.util.config.categories.HomeScreenSection;
import com.amazon.avod.util.config.categories.LinkAction;
import com.amazon.avod.util.config.categories.SingleLinkCarouselSection;
import com.amazon.avod.util.config.categories.SmartlistCarouselSection;
import com.amazon.avod.widget.GalleryAdapterFactory;
import com.google.common.annotations.VisibleForTesting;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

/**
 * Provides the glue to create a {@link HomeViewCreator} from a {@link HomeScreenSection}. The type
 * of {@link HomeViewCreator} we'll use is dependent on the section type of the {@link HomeScreenSection}.
 */
public class HomeViewCreatorFactory {
    /**
     * Wraps a section module in a new PermanentDataModule on every create call; the browse and
     * watchlist modules themselves are shared across calls.
     */
    private final PermanentDataModuleFactory mPermanentDataModuleFactory;
    private final HomeBrowseSectionModule mBrowseSectionModule;
    private final HomeWatchlistSectionModule mWatchlistSectionModule;
    /**
     * The hero builder reads its section data from here rather than from the section passed to
     * create().
     */
    private final HomeHeroDataModule mHeroDataModule;
    private final DataConnection mDataConnection;
    private final ClickListenerFactory mClickListenerFactory;
    /**
     * Built from the same ClickListenerFactory, so carousel header listeners and hero tiles
     * resolve link actions in the same way.
     */
    private final LinkActionResolver mLinkActionResolver;
    private final AVODServiceClient mAvodServiceClient;
    /**
     * Receives one listener registration for each smartlist carousel that is created.
     */
    private final SmartlistChangeManager mSmartlistChangeManager;
    private final NitroController mNitroController;

    /**
     * Used by Dagger; takes the six injectable collaborators and builds or looks up the other four
     * itself.
     */
    @Inject
    /* package */ HomeViewCreatorFactory(@Nonnull final PermanentDataModuleFactory dataModuleFactory,
            @Nonnull final HomeBrowseSectionModule browseSectionModule,
            @Nonnull final HomeWatchlistSectionModule watchlistSectionModule,
            @Nonnull final ClickListenerFactory clickListenerFactory,
            @Nonnull final AVODServiceClient avodServiceClient,
            @Nonnull final NitroController nitroController) {
        this(dataModuleFactory, 
            browseSectionModule,
            watchlistSectionModule,
            new HomeHeroDataModule(),
            NetworkConnectionManager.getInstance(),
            clickListenerFactory,
            new LinkActionResolver(clickListenerFactory),
            avodServiceClient,
            SmartlistChangeManager.getInstance(),
            nitroController);
    }

    /**
     * Takes every collaborator explicitly so that tests can substitute each one.
     */
    @VisibleForTesting
    /* package */ HomeViewCreatorFactory(@Nonnull final PermanentDataModuleFactory dataModuleFactory,
            @Nonnull final HomeBrowseSectionModule browseSectionModule,
            @Nonnull final HomeWatchlistSectionModule watchlistSectionModule,
            @Nonnull final HomeHeroDataModule heroDataModule,
            @Nonnull DataConnection dataConnection,
            @Nonnull final ClickListenerFactory clickListenerFactory,
            @Nonnull final LinkActionResolver linkActionResolver,
            @Nonnull final AVODServiceClient avodServiceClient,
            @Nonnull final SmartlistChangeManager smartlistChangeManager,
            @Nonnull final NitroController nitroController) {
        mPermanentDataModuleFactory = dataModuleFactory;
        mBrowseSectionModule = browseSectionModule;
        mWatchlistSectionModule = watchlistSectionModule;
        mHeroDataModule = heroDataModule;
        mDataConnection = dataConnection;
        mClickListenerFactory = clickListenerFactory;
        mLinkActionResolver = linkActionResolver;
        mAvodServiceClient = avodServiceClient;
        mSmartlistChangeManager = smartlistChangeManager;
        mNitroController = nitroController;
    }

    /**
     * Callers must handle a null result, which means no view is produced for this section.
     */
    @Nullable
    public HomeViewCreator create(final BaseActivity activity, final HomeScreenSection section,
            final LoadEventListener loadEventListener,
            final OfflineTransitionFeature offlineTransitionFeature,
            final CarouselCache carouselCache) {
        // The switch dereferences the section type, so a null section or a null type throws
        // NullPointerException here.
        final HomeScreenSection.SectionType sectionType = section.getSectionType();
        final HomeViewCreator viewCreator;
        switch (sectionType) {
            case BROWSE_CAROUSEL: {
                viewCreator = newBrowseViewCreator(activity, section, loadEventListener,
                        offlineTransitionFeature, carouselCache);
                break;
            }
            case SMART_CAROUSEL: {
                viewCreator = newSmartlistViewCreator(activity, section, loadEventListener,
                        offlineTransitionFeature, carouselCache);
                break;
            }
            case WATCHLIST_CAROUSEL: {
                viewCreator = newWatchlistViewCreator(activity, section, loadEventListener,
                        offlineTransitionFeature, carouselCache);
                break;
            }
            case HERO_CAROUSEL: {
                viewCreator = newHeroCarouselCreator(activity, section, loadEventListener,
                        offlineTransitionFeature, carouselCache);
                break;
            }
            // Any section type not listed above yields no view creator.
            default: {
                viewCreator = null;
                break;
            }
        }

        return viewCreator;
    }
    
    @Nonnull
    private HomeViewCreator newBrowseViewCreator(final BaseActivity activity,
            final HomeScreenSection section, final LoadEventListener loadEventListener,
            final OfflineTransitionFeature offlineTransition,
                                     final CarouselCache carouselCache) {
        // Assumes every BROWSE_CAROUSEL section is a SingleLinkCarouselSection; any other class
        // fails with ClassCastException.
        final SingleLinkCarouselSection carouselSection = (SingleLinkCarouselSection)section;

        final PermanentDataModule dataModule = mPermanentDataModuleFactory.create(mBrowseSectionModule);
        // Each controller gets its own GalleryAdapterFactory, built on the application context
        // rather than the activity.
        final HomeBrowseViewController viewCreator = new HomeBrowseViewController(activity, dataModule, carouselSection, loadEventListener, 
                new GalleryAdapterFactory(activity.getApplicationContext(), mNitroController), mDataConnection, offlineTransition, carouselCache,
                mClickListenerFactory);
        // Without a link action the header has no click listener.
        assignHeaderOnClickListener(viewCreator, carouselSection.getLinkAction());
        return viewCreator;
    }
    
    @Nonnull
    private HomeViewCreator newSmartlistViewCreator(final BaseActivity activity,
            final HomeScreenSection section, final LoadEventListener loadEventListener,
            final OfflineTransitionFeature offlineTransition,
            final CarouselCache carouselCache) {
        final SmartlistCarouselSection carouselSection = (SmartlistCarouselSection)section;
        // Unlike browse and watchlist, a smartlist gets a new section module per call, with a
        // memory cache configured from this section's own settings.
        final SmartlistMemoryCacheConfig cacheConfig = new SmartlistMemoryCacheConfig(carouselSection);
        final HomeSmartlistSectionModule sectionModule = new HomeSmartlistSectionModule(mAvodServiceClient, cacheConfig);

        final PermanentDataModule dataModule = mPermanentDataModuleFactory.create(sectionModule);
        // Ties the new module to the section's refresh event, so change notifications reach this
        // section's data. Every call adds a further registration.
        mSmartlistChangeManager.registerListener(sectionModule, carouselSection.getRefreshEvent());

        // The change manager is also handed to the controller itself, in addition to the module
        // registration above.
        final HomeSmartlistViewController viewCreator = new HomeSmartlistViewController(activity, dataModule, carouselSection,
                loadEventListener, new GalleryAdapterFactory(activity.getApplicationContext(), mNitroController),
                mDataConnection, offlineTransition, carouselCache, mClickListenerFactory, mSmartlistChangeManager);
        assignHeaderOnClickListener(viewCreator, carouselSection.getLinkAction());
        return viewCreator;
    }
    
    @Nonnull
    private HomeViewCreator newWatchlistViewCreator(final BaseActivity activity,
            final HomeScreenSection section, final LoadEventListener loadEventListener,
            final OfflineTransitionFeature offlineTransition,
            final CarouselCache carouselCache) {
        final SingleLinkCarouselSection carouselSection = (SingleLinkCarouselSection)section;
        // Same construction as the browse case, but the shared watchlist module supplies the data.
        final PermanentDataModule dataModule = mPermanentDataModuleFactory.create(mWatchlistSectionModule);
        final HomeWatchlistViewController viewCreator = new HomeWatchlistViewController(activity, dataModule, carouselSection, loadEventListener, 
                new GalleryAdapterFactory(activity.getApplicationContext(), mNitroController), mDataConnection, offlineTransition, carouselCache,
                mClickListenerFactory);
        assignHeaderOnClickListener(viewCreator, carouselSection.getLinkAction());
        return viewCreator;
    }

    @Nullable
    private HomeViewCreator newHeroCarouselCreator(final BaseActivity activity,
            final HomeScreenSection section, final LoadEventListener loadEventListener,
            final OfflineTransitionFeature offlineTransitionFeature,
            final CarouselCache carouselCache) {
        // The section passed to create() is ignored here; when the hero data module has nothing,
        // no hero view is created.
        final HomeHeroCarouselSection heroSection = mHeroDataModule.requestData();
        if (heroSection == null) {
            return null;
        }

        final AsinBasedHeroTileCreator heroTileCreator = new AsinBasedHeroTileCreator(mLinkActionResolver, activity, mNitroController);
        final HeroDataLoader heroDataLoader = new HeroDataLoader(mAvodServiceClient);
        // The orientation is checked once, at creation, to pick between the portrait and landscape
        // resource values. The resulting count fixes how many tiles the adapter shows.
        final int visibleTileCount = activity.getResources().getInteger(
                activity.isLandscapeOrientation() ? R.integer.visible_hero_tiles_landscape : R.integer.visible_hero_tiles_portrait);

        final AsinBasedHeroViewAdapter heroViewAdapter = new AsinBasedHeroViewAdapter(heroTileCreator, heroDataLoader, visibleTileCount);

        // No header click listener is assigned here; only the three HomeCarouselViewController
        // paths call assignHeaderOnClickListener.
        return new HeroCarouselViewController(activity, heroViewAdapter, heroSection, loadEventListener, offlineTransitionFeature, carouselCache);
    }
    
    /**
     * Shared by the browse, smartlist and watchlist builders; a null linkAction leaves the
     * controller unchanged.
     */
    private void assignHeaderOnClickListener(final HomeCarouselViewController viewCreator, final LinkAction linkAction) {
        if (linkAction != null) {
            viewCreator.setCarouselHeaderOnClickListener(mLinkActionResolver.newClickListener(linkAction));
        }
    }
}
