/*
 * Turns a home screen section description into the matching carousel view controller. create
 * dispatches on the section's type to one builder per supported type. Each builder wraps a section
 * data source in a PermanentDataModule and constructs the controller with the shared click,
 * drawable and offline helpers. It then gives the carousel header a click listener when the
 * section carries a link action. Browse and watchlist controllers reuse the injected section
 * modules, while each smartlist controller gets its own new module, which is also registered with
 * the SmartlistChangeManager for the section's refresh event.
 */
package com.amazon.avod.sections.viewcontrollers.gclfallback;

import com.amazon.avod.client.BaseActivity;
import com.amazon.avod.client.activity.offline.OfflineTransitionFeature;
import com.amazon.avod.client.clicklistener.ClickListenerFactory;
import com.amazon.avod.client.clicklistener.LinkActionResolver;
import com.amazon.avod.client.loadlistener.LoadEventListener;
import com.amazon.avod.graphics.supplier.DrawableSupplierFactory;
import com.amazon.avod.provider.module.impl.HomeBrowseSectionModule;
import com.amazon.avod.provider.module.impl.HomeSmartlistSectionModule;
import com.amazon.avod.provider.module.impl.HomeWatchlistSectionModule;
import com.amazon.avod.provider.module.impl.PermanentDataModule;
import com.amazon.avod.provider.module.impl.PermanentDataModuleFactory;
import com.amazon.avod.provider.module.impl.SmartlistMemoryCacheConfig;
import com.amazon.avod.smartlist.SmartlistChangeManager;
import com.amazon.avod.smartlist.SmartlistOptionsModel;
import com.amazon.avod.util.AVODServiceClient;
import com.amazon.avod.util.config.categories.HomeScreenSection;
import com.amazon.avod.util.config.categories.LinkAction;
import com.amazon.avod.util.config.categories.SingleLinkCarouselSection;
import com.amazon.avod.util.config.categories.SmartlistCarouselSection;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

/**
 * Creates a CollectionSectionViewController or one of its subclasses from a given HomeScreenSection.
 */
public class CollectionSectionViewControllerFactory {

    private final PermanentDataModuleFactory mPermanentDataModuleFactory;

    private final HomeBrowseSectionModule mBrowseSectionModule;

    private final HomeWatchlistSectionModule mWatchlistSectionModule;

    private final ClickListenerFactory mClickListenerFactory;

    /**
     * Built from the same ClickListenerFactory in the injected constructor, it turns a section's
     * LinkAction into the header click listener.
     */
    private final LinkActionResolver mLinkActionResolver;

    private final AVODServiceClient mAvodServiceClient;

    private final DrawableSupplierFactory mDrawableSupplierFactory;

    private final OfflineTransitionFeature mOfflineTransitionFeature;

    /**
     * Shared with every smartlist controller created here, and also handed each new smartlist
     * section module as a listener.
     */
    private final SmartlistChangeManager mSmartlistChangeManager;

    /**
     * Used by dependency injection. It derives the two remaining collaborators itself, a
     * LinkActionResolver over the given click listener factory and the process-wide
     * SmartlistChangeManager instance, and forwards everything to the full constructor.
     */
    @Inject
    CollectionSectionViewControllerFactory(final @Nonnull PermanentDataModuleFactory dataModuleFactory,
                                           final @Nonnull HomeBrowseSectionModule browseSectionModule,
                                           final @Nonnull HomeWatchlistSectionModule watchlistSectionModule,
                                           final @Nonnull ClickListenerFactory clickListenerFactory,
                                           final @Nonnull AVODServiceClient avodServiceClient,
                                           final @Nonnull DrawableSupplierFactory drawableSupplierFactory,
                                           final @Nonnull OfflineTransitionFeature offlineTransitionFeature) {
        this(dataModuleFactory, browseSectionModule, watchlistSectionModule,
                clickListenerFactory, new LinkActionResolver(clickListenerFactory),
                avodServiceClient, drawableSupplierFactory, offlineTransitionFeature,
                SmartlistChangeManager.getInstance());
    }

    /**
     * Takes every collaborator explicitly so tests can pass their own resolver and change manager.
     * Each argument is null-checked, so a missing dependency fails here with a
     * NullPointerException that names it, rather than later when a controller is built.
     */
    @VisibleForTesting
    CollectionSectionViewControllerFactory(final @Nonnull PermanentDataModuleFactory dataModuleFactory,
                                           final @Nonnull HomeBrowseSectionModule browseSectionModule,
                                           final @Nonnull HomeWatchlistSectionModule watchlistSectionModule,
                                           final @Nonnull ClickListenerFactory clickListenerFactory,
                                           final @Nonnull LinkActionResolver linkActionResolver,
                                           final @Nonnull AVODServiceClient avodServiceClient,
                                           final @Nonnull DrawableSupplierFactory drawableSupplierFactory,
                                           final @Nonnull OfflineTransitionFeature offlineTransitionFeature,
                                           final @Nonnull SmartlistChangeManager smartlistChangeManager) {
        mPermanentDataModuleFactory = Preconditions.checkNotNull(dataModuleFactory, "PermanentDataModuleFactory");
        mBrowseSectionModule = Preconditions.checkNotNull(browseSectionModule, "HomeBrowseSectionModule");
        mWatchlistSectionModule = Preconditions.checkNotNull(watchlistSectionModule, "HomeWatchlistSectionModule");
        mClickListenerFactory = Preconditions.checkNotNull(clickListenerFactory, "ClickListenerFactory");
        mLinkActionResolver = Preconditions.checkNotNull(linkActionResolver, "LinkActionResolver");
        mAvodServiceClient = Preconditions.checkNotNull(avodServiceClient, "AVODServiceClient");
        mDrawableSupplierFactory = Preconditions.checkNotNull(drawableSupplierFactory, "DrawableSupplierFactory");
        mOfflineTransitionFeature = Preconditions.checkNotNull(offlineTransitionFeature, "OfflineTransitionFeature");
        mSmartlistChangeManager = Preconditions.checkNotNull(smartlistChangeManager, "SmartlistChangeManager");
    }

    /**
     * Creates a CollectionSectionViewController or one of its subclasses from a given HomeScreenSection.
     * If the section type is not supported, null is returned.
     */
    public @Nullable CollectionSectionViewController create(final @Nonnull BaseActivity activity,
                                                            final @Nonnull HomeScreenSection section,
                                                            final @Nullable LoadEventListener loadEventListener) {
        // A null activity or section fails fast, while loadEventListener may be null and is passed
        // on unchanged.
        Preconditions.checkNotNull(activity, "BaseActivity");
        Preconditions.checkNotNull(section, "HomeScreenSection");

        final CollectionSectionViewController viewController;
        // The section type decides both which builder runs and which subclass the section is cast
        // to, so a section whose type and class disagree fails with a ClassCastException.
        final HomeScreenSection.SectionType sectionType = section.getSectionType();

        // For example, a section reporting BROWSE_CAROUSEL must be a SingleLinkCarouselSection and
        // yields a plain CollectionSectionViewController.
        if (sectionType == HomeScreenSection.SectionType.BROWSE_CAROUSEL) {
            SingleLinkCarouselSection castedSection = (SingleLinkCarouselSection) section;
            viewController = newBrowseViewController(activity, castedSection, loadEventListener);
        } else if (sectionType == HomeScreenSection.SectionType.SMART_CAROUSEL) {
            SmartlistCarouselSection castedSection = (SmartlistCarouselSection) section;
            viewController = newSmartlistViewController(activity, castedSection, loadEventListener);
        } else if (sectionType == HomeScreenSection.SectionType.WATCHLIST_CAROUSEL) {
            SingleLinkCarouselSection castedSection = (SingleLinkCarouselSection) section;
            viewController = newWatchlistViewController(activity, castedSection, loadEventListener);
        } else {
            viewController = null;
        }

        return viewController;
    }

    private @Nonnull CollectionSectionViewController newBrowseViewController(final @Nonnull BaseActivity activity,
                                                                            final @Nonnull SingleLinkCarouselSection section,
                                                                            final LoadEventListener loadEventListener) {
        // The injected browse module is shared by every browse controller this factory builds;
        // only the wrapping PermanentDataModule is new on each call.
        final PermanentDataModule module = mPermanentDataModuleFactory.create(mBrowseSectionModule);
        // The section is passed twice: once in the query-request position, where the smartlist
        // controller passes a generated TaggedQueryRequest, and once as the section itself. Browse
        // carousels get no smartlist options.
        final CollectionSectionViewController controller = new CollectionSectionViewController(activity,
                                                                                    mClickListenerFactory,
                                                                                    mDrawableSupplierFactory,
                                                                                    module,
                                                                                    section,
                                                                                    mOfflineTransitionFeature,
                                                                                    SmartlistOptionsModel.NO_SMARTLIST_OPTIONS,
                                                                                    section,
                                                                                    loadEventListener);

        assignHeaderOnClickListener(controller, section.getLinkAction());
        return controller;
    }

    private @Nonnull CollectionSectionViewController newSmartlistViewController(final @Nonnull BaseActivity activity,
                                                                                final @Nonnull SmartlistCarouselSection section,
                                                                                final @Nullable LoadEventListener loadEventListener) {
        // Each smartlist section gets its own cache config and section module, because both are
        // built from this section's settings rather than shared like the browse and watchlist
        // modules.
        final SmartlistMemoryCacheConfig cacheConfig = new SmartlistMemoryCacheConfig(section);
        final HomeSmartlistSectionModule sectionModule = new HomeSmartlistSectionModule(mAvodServiceClient, cacheConfig);
        final PermanentDataModule dataModule = mPermanentDataModuleFactory.create(sectionModule);

        // The section module, not the controller, is registered here, once for each created
        // controller and independent of the controller's start and stop. The controller registers
        // its own reload listener for the same event when it starts.
        mSmartlistChangeManager.registerListener(sectionModule, section.getRefreshEvent());

        // The smartlist controller builds its own query request and options model from the
        // section, so beyond the shared helpers only the data module and the change manager are
        // passed in.
        final SmartlistSectionViewController smartListViewController = new SmartlistSectionViewController(
                                                                                    activity,
                                                                                    mClickListenerFactory,
                                                                                    mDrawableSupplierFactory,
                                                                                    mOfflineTransitionFeature,
                                                                                    dataModule,
                                                                                    section,
                                                                                    mSmartlistChangeManager,
                                                                                    loadEventListener);

        assignHeaderOnClickListener(smartListViewController, section.getLinkAction());

        return smartListViewController;
    }

    private @Nonnull CollectionSectionViewController newWatchlistViewController(final @Nonnull BaseActivity activity,
                                                                                final @Nonnull SingleLinkCarouselSection section,
                                                                                final @Nullable LoadEventListener loadEventListener) {
        // As on the browse path, the injected watchlist module is shared across all watchlist
        // controllers.
        final PermanentDataModule dataModule = mPermanentDataModuleFactory.create(mWatchlistSectionModule);
        final WatchlistSectionViewController watchlistController = new WatchlistSectionViewController(activity,
                                                                                        mClickListenerFactory,
                                                                                        mDrawableSupplierFactory,
                                                                                        mOfflineTransitionFeature,
                                                                                        dataModule,
                                                                                        section,
                                                                                        loadEventListener);

        assignHeaderOnClickListener(watchlistController, section.getLinkAction());
        return watchlistController;
    }

    /**
     * A null link action leaves the header without a listener set here. Otherwise the resolver
     * creates a new listener for that action.
     */
    private void assignHeaderOnClickListener(final CollectionSectionViewController controller, final LinkAction linkAction) {
        if (linkAction != null) {
            controller.setCarouselHeaderOnClickListener(mLinkActionResolver.newClickListener(linkAction));
        }
    }
}
