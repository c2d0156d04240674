/*
 * Supplies DetailPageActivity instances and fills their dependency fields through the Dagger 1
 * runtime. A linker first calls attach, which looks up one binding per dependency by its string
 * key. getDependencies then reports those bindings so the graph can be linked and checked. After
 * that, injectMembers copies each binding's current value into the matching field of the activity,
 * then hands the object to the BaseClientActivity members binding. The binding fields are shared
 * state written by attach and read by every later injection, so attach has to run before get or
 * injectMembers.
 */
package com.amazon.avod.client.activity;

import com.amazon.avod.client.activity.feature.CarouselCacheManager;
import com.amazon.avod.client.activity.feature.DeleteExpiredContent;
import com.amazon.avod.client.activity.feature.MonitorDownloadJob;
import com.amazon.avod.client.activity.feature.QueryExpiredContentHelper;
import com.amazon.avod.client.clicklistener.ClickListenerFactory;
import com.amazon.avod.client.controller.IMDbController;
import com.amazon.avod.client.controller.ListViewController;
import com.amazon.avod.client.controller.SimilaritiesGalleryController;
import com.amazon.avod.client.dialog.DialogsFactory;
import com.amazon.avod.client.dialog.LicenseInfoDialogBuilderFactory;
import com.amazon.avod.client.dialog.PurchaseErrorDialogPresenter;
import com.amazon.avod.client.views.TitleUnavailableViewCreator;
import com.amazon.avod.client.views.buttons.WatchlistButtonViewCreator;
import com.amazon.avod.client.views.coverart.CoverArtImageZoomer;
import com.amazon.avod.core.ItemFactory;
import com.amazon.avod.db.DBOpenHelperFactory;
import com.amazon.avod.download.ClientDownloadManager;
import com.amazon.avod.graphics.cache.PlaceholderImageCache;
import com.amazon.avod.identity.AccountManager;
import com.amazon.avod.identity.MarketplaceManager;
import com.amazon.avod.licensing.LicenseQueryManager;
import com.amazon.avod.marketplace.MarketplaceConfig;
import com.amazon.avod.metrics.DetailPageTimeToWatchNowMetricsLogger;
import com.amazon.avod.nitro.NitroController;
import com.amazon.avod.playbackclient.reactivecache.ReactiveCache;
import com.amazon.avod.prime.PrimeSignUpLauncher;
import com.amazon.avod.purchase.PurchaseInitiator;
import com.amazon.avod.resume.RemoteDeviceAwareWatchOptionGenerator;
import com.amazon.avod.service.BrowseServiceClient;
import com.amazon.avod.service.GetCustomerReviewsServiceClient;
import com.amazon.avod.util.MarketplaceAwarePriceFormatter;
import com.amazon.avod.util.OfferUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Acts as both a Provider and a MembersInjector for the activity. The same object can therefore
 * build a new activity or fill one that already exists.
 */
public final class DetailPageActivity$$InjectAdapter extends Binding<DetailPageActivity> implements Provider<DetailPageActivity>, MembersInjector<DetailPageActivity> {
    /**
     * Each field holds the linked binding for the activity field of the same name. All of them
     * stay null until attach runs, so calling injectMembers earlier would throw a
     * NullPointerException on the first get.
     */
    private Binding<AccountManager> mAccountManager;
    private Binding<BrowseServiceClient> mBrowseServiceClient;
    private Binding<CarouselCacheManager> mCarouselCacheManager;
    private Binding<ClickListenerFactory> mClickListenerFactory;
    private Binding<CoverArtImageZoomer> mCoverArtImageZoomer;
    private Binding<GetCustomerReviewsServiceClient> mCustomerReviewsServiceClient;
    private Binding<DBOpenHelperFactory> mDBOpenHelperFactory;
    private Binding<DetailPageTimeToWatchNowMetricsLogger> mDPTimeToWatchNowLogger;
    /**
     * Typed as a binding of Provider rather than of DialogsFactory itself, so the activity
     * receives a provider and no DialogsFactory has to be produced at injection time.
     */
    private Binding<Provider<DialogsFactory>> mDialogsFactoryProvider;
    private Binding<MonitorDownloadJob> mDownloadJobMonitor;
    private Binding<ClientDownloadManager> mDownloadManager;
    private Binding<IMDbController> mIMDbController;
    private Binding<ItemFactory> mItemFactory;
    private Binding<LicenseInfoDialogBuilderFactory> mLicenseInfoDialogBuilderFactory;
    private Binding<LicenseQueryManager> mLicenseQueryManager;
    private Binding<ListViewController> mListViewController;
    private Binding<MarketplaceAwarePriceFormatter> mMarketplaceAwarePriceFormatter;
    private Binding<MarketplaceConfig> mMarketplaceConfig;
    private Binding<MarketplaceManager> mMarketplaceManager;
    private Binding<NitroController> mNitroController;
    private Binding<OfferUtils> mOfferUtils;
    private Binding<PlaceholderImageCache> mPlaceholderImageCache;
    private Binding<PrimeSignUpLauncher> mPrimeSignUpLauncher;
    private Binding<PurchaseErrorDialogPresenter> mPurchaseErrorDialogPresenter;
    private Binding<PurchaseInitiator> mPurchaseInitiator;
    private Binding<DeleteExpiredContent> mQueryExpiredContent;
    private Binding<QueryExpiredContentHelper> mQueryExpiredContentHelper;
    private Binding<ReactiveCache> mReactiveCache;
    private Binding<SimilaritiesGalleryController> mSimilaritiesGalleryController;
    /**
     * Same provider form as mDialogsFactoryProvider, here for TitleUnavailableViewCreator.
     */
    private Binding<Provider<TitleUnavailableViewCreator>> mTitleUnavailableViewCreatorProvider;
    private Binding<RemoteDeviceAwareWatchOptionGenerator> mWatchOptionGenerator;
    private Binding<WatchlistButtonViewCreator> mWatchlistButtonViewCreator;
    /**
     * Members-injection binding for BaseClientActivity, used to fill the fields declared on the
     * base class after this class's own fields are set.
     */
    private Binding<BaseClientActivity> supertype;

    public DetailPageActivity$$InjectAdapter() {
        // The first key is the provide key used when something asks for a DetailPageActivity. The
        // second key, with the members/ prefix, is for injecting into an existing instance. false
        // marks the binding as not a singleton, so every get builds a new activity, and the class
        // is recorded as what requires the binding.
        super("com.amazon.avod.client.activity.DetailPageActivity", "members/com.amazon.avod.client.activity.DetailPageActivity", false, DetailPageActivity.class);
    }

    /**
     * Resolves every dependency through the linker by its fully qualified type name. Each request
     * names DetailPageActivity as the requester and loads types with this class's class loader.
     * The key strings are literal, so moving or renaming one of these types means changing the
     * matching string here too.
     */
    @Override // dagger.internal.Binding
    public void attach(Linker linker) {
        // requestBinding returns a wildcard binding, so each result is cast to the field's type.
        // The cast is unchecked, so a key naming the wrong type would only fail when injectMembers
        // assigns the value.
        this.mPurchaseErrorDialogPresenter = (Binding<PurchaseErrorDialogPresenter>) linker.requestBinding("com.amazon.avod.client.dialog.PurchaseErrorDialogPresenter", DetailPageActivity.class, getClass().getClassLoader());
        this.mLicenseInfoDialogBuilderFactory = (Binding<LicenseInfoDialogBuilderFactory>) linker.requestBinding("com.amazon.avod.client.dialog.LicenseInfoDialogBuilderFactory", DetailPageActivity.class, getClass().getClassLoader());
        this.mCarouselCacheManager = (Binding<CarouselCacheManager>) linker.requestBinding("com.amazon.avod.client.activity.feature.CarouselCacheManager", DetailPageActivity.class, getClass().getClassLoader());
        this.mPrimeSignUpLauncher = (Binding<PrimeSignUpLauncher>) linker.requestBinding("com.amazon.avod.prime.PrimeSignUpLauncher", DetailPageActivity.class, getClass().getClassLoader());
        this.mSimilaritiesGalleryController = (Binding<SimilaritiesGalleryController>) linker.requestBinding("com.amazon.avod.client.controller.SimilaritiesGalleryController", DetailPageActivity.class, getClass().getClassLoader());
        this.mIMDbController = (Binding<IMDbController>) linker.requestBinding("com.amazon.avod.client.controller.IMDbController", DetailPageActivity.class, getClass().getClassLoader());
        this.mListViewController = (Binding<ListViewController>) linker.requestBinding("com.amazon.avod.client.controller.ListViewController", DetailPageActivity.class, getClass().getClassLoader());
        this.mDownloadJobMonitor = (Binding<MonitorDownloadJob>) linker.requestBinding("com.amazon.avod.client.activity.feature.MonitorDownloadJob", DetailPageActivity.class, getClass().getClassLoader());
        this.mQueryExpiredContent = (Binding<DeleteExpiredContent>) linker.requestBinding("com.amazon.avod.client.activity.feature.DeleteExpiredContent", DetailPageActivity.class, getClass().getClassLoader());
        this.mDPTimeToWatchNowLogger = (Binding<DetailPageTimeToWatchNowMetricsLogger>) linker.requestBinding("com.amazon.avod.metrics.DetailPageTimeToWatchNowMetricsLogger", DetailPageActivity.class, getClass().getClassLoader());
        this.mLicenseQueryManager = (Binding<LicenseQueryManager>) linker.requestBinding("com.amazon.avod.licensing.LicenseQueryManager", DetailPageActivity.class, getClass().getClassLoader());
        this.mQueryExpiredContentHelper = (Binding<QueryExpiredContentHelper>) linker.requestBinding("com.amazon.avod.client.activity.feature.QueryExpiredContentHelper", DetailPageActivity.class, getClass().getClassLoader());
        this.mDownloadManager = (Binding<ClientDownloadManager>) linker.requestBinding("com.amazon.avod.download.ClientDownloadManager", DetailPageActivity.class, getClass().getClassLoader());
        this.mClickListenerFactory = (Binding<ClickListenerFactory>) linker.requestBinding("com.amazon.avod.client.clicklistener.ClickListenerFactory", DetailPageActivity.class, getClass().getClassLoader());
        this.mReactiveCache = (Binding<ReactiveCache>) linker.requestBinding("com.amazon.avod.playbackclient.reactivecache.ReactiveCache", DetailPageActivity.class, getClass().getClassLoader());
        this.mPlaceholderImageCache = (Binding<PlaceholderImageCache>) linker.requestBinding("com.amazon.avod.graphics.cache.PlaceholderImageCache", DetailPageActivity.class, getClass().getClassLoader());
        // The Provider<...> key form asks the linker for a provider of DialogsFactory rather than
        // an instance, matching the field type.
        this.mDialogsFactoryProvider = (Binding<Provider<DialogsFactory>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.client.dialog.DialogsFactory>", DetailPageActivity.class, getClass().getClassLoader());
        this.mBrowseServiceClient = (Binding<BrowseServiceClient>) linker.requestBinding("com.amazon.avod.service.BrowseServiceClient", DetailPageActivity.class, getClass().getClassLoader());
        this.mCustomerReviewsServiceClient = (Binding<GetCustomerReviewsServiceClient>) linker.requestBinding("com.amazon.avod.service.GetCustomerReviewsServiceClient", DetailPageActivity.class, getClass().getClassLoader());
        this.mDBOpenHelperFactory = (Binding<DBOpenHelperFactory>) linker.requestBinding("com.amazon.avod.db.DBOpenHelperFactory", DetailPageActivity.class, getClass().getClassLoader());
        this.mMarketplaceManager = (Binding<MarketplaceManager>) linker.requestBinding("com.amazon.avod.identity.MarketplaceManager", DetailPageActivity.class, getClass().getClassLoader());
        this.mWatchlistButtonViewCreator = (Binding<WatchlistButtonViewCreator>) linker.requestBinding("com.amazon.avod.client.views.buttons.WatchlistButtonViewCreator", DetailPageActivity.class, getClass().getClassLoader());
        this.mItemFactory = (Binding<ItemFactory>) linker.requestBinding("com.amazon.avod.core.ItemFactory", DetailPageActivity.class, getClass().getClassLoader());
        this.mOfferUtils = (Binding<OfferUtils>) linker.requestBinding("com.amazon.avod.util.OfferUtils", DetailPageActivity.class, getClass().getClassLoader());
        this.mAccountManager = (Binding<AccountManager>) linker.requestBinding("com.amazon.avod.identity.AccountManager", DetailPageActivity.class, getClass().getClassLoader());
        this.mMarketplaceAwarePriceFormatter = (Binding<MarketplaceAwarePriceFormatter>) linker.requestBinding("com.amazon.avod.util.MarketplaceAwarePriceFormatter", DetailPageActivity.class, getClass().getClassLoader());
        this.mTitleUnavailableViewCreatorProvider = (Binding<Provider<TitleUnavailableViewCreator>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.client.views.TitleUnavailableViewCreator>", DetailPageActivity.class, getClass().getClassLoader());
        this.mPurchaseInitiator = (Binding<PurchaseInitiator>) linker.requestBinding("com.amazon.avod.purchase.PurchaseInitiator", DetailPageActivity.class, getClass().getClassLoader());
        this.mWatchOptionGenerator = (Binding<RemoteDeviceAwareWatchOptionGenerator>) linker.requestBinding("com.amazon.avod.resume.RemoteDeviceAwareWatchOptionGenerator", DetailPageActivity.class, getClass().getClassLoader());
        this.mMarketplaceConfig = (Binding<MarketplaceConfig>) linker.requestBinding("com.amazon.avod.marketplace.MarketplaceConfig", DetailPageActivity.class, getClass().getClassLoader());
        this.mCoverArtImageZoomer = (Binding<CoverArtImageZoomer>) linker.requestBinding("com.amazon.avod.client.views.coverart.CoverArtImageZoomer", DetailPageActivity.class, getClass().getClassLoader());
        this.mNitroController = (Binding<NitroController>) linker.requestBinding("com.amazon.avod.nitro.NitroController", DetailPageActivity.class, getClass().getClassLoader());
        // Uses the longer overload. The members/ key asks for injection into an existing
        // BaseClientActivity, false means the base class need not declare any injectable members,
        // and true marks it as a library binding.
        this.supertype = (Binding<BaseClientActivity>) linker.requestBinding("members/com.amazon.avod.client.activity.BaseClientActivity", DetailPageActivity.class, getClass().getClassLoader(), false, true);
    }

    /**
     * Reports the bindings this adapter needs so the linker can link and validate them.
     * getBindings is left untouched because construction uses the no-arg constructor and needs
     * nothing. Every dependency goes into injectMembersBindings because each one is used only
     * while fields are injected.
     */
    @Override // dagger.internal.Binding
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Mirrors the order in attach; a dependency requested there must also be added here for
        // the linker to know about it.
        injectMembersBindings.add(this.mPurchaseErrorDialogPresenter);
        injectMembersBindings.add(this.mLicenseInfoDialogBuilderFactory);
        injectMembersBindings.add(this.mCarouselCacheManager);
        injectMembersBindings.add(this.mPrimeSignUpLauncher);
        injectMembersBindings.add(this.mSimilaritiesGalleryController);
        injectMembersBindings.add(this.mIMDbController);
        injectMembersBindings.add(this.mListViewController);
        injectMembersBindings.add(this.mDownloadJobMonitor);
        injectMembersBindings.add(this.mQueryExpiredContent);
        injectMembersBindings.add(this.mDPTimeToWatchNowLogger);
        injectMembersBindings.add(this.mLicenseQueryManager);
        injectMembersBindings.add(this.mQueryExpiredContentHelper);
        injectMembersBindings.add(this.mDownloadManager);
        injectMembersBindings.add(this.mClickListenerFactory);
        injectMembersBindings.add(this.mReactiveCache);
        injectMembersBindings.add(this.mPlaceholderImageCache);
        injectMembersBindings.add(this.mDialogsFactoryProvider);
        injectMembersBindings.add(this.mBrowseServiceClient);
        injectMembersBindings.add(this.mCustomerReviewsServiceClient);
        injectMembersBindings.add(this.mDBOpenHelperFactory);
        injectMembersBindings.add(this.mMarketplaceManager);
        injectMembersBindings.add(this.mWatchlistButtonViewCreator);
        injectMembersBindings.add(this.mItemFactory);
        injectMembersBindings.add(this.mOfferUtils);
        injectMembersBindings.add(this.mAccountManager);
        injectMembersBindings.add(this.mMarketplaceAwarePriceFormatter);
        injectMembersBindings.add(this.mTitleUnavailableViewCreatorProvider);
        injectMembersBindings.add(this.mPurchaseInitiator);
        injectMembersBindings.add(this.mWatchOptionGenerator);
        injectMembersBindings.add(this.mMarketplaceConfig);
        injectMembersBindings.add(this.mCoverArtImageZoomer);
        injectMembersBindings.add(this.mNitroController);
        // Including the supertype links the base class's dependencies together with this class's
        // own.
        injectMembersBindings.add(this.supertype);
    }

    /**
     * Builds an activity with its no-arg constructor and injects it before returning. A caller of
     * get therefore receives an object whose fields, including the base class fields, are already
     * filled.
     */
    @Override // dagger.internal.Binding, javax.inject.Provider
    public DetailPageActivity get() {
        DetailPageActivity result = new DetailPageActivity();
        injectMembers(result);
        return result;
    }

    /**
     * Fills an existing activity by assigning each field from its binding's get, in the same order
     * attach requested them. Each get is evaluated at injection time. Whether the value is a fresh
     * instance or a shared one depends on how that binding is provided.
     */
    @Override // dagger.MembersInjector
    public void injectMembers(DetailPageActivity object) {
        object.mPurchaseErrorDialogPresenter = this.mPurchaseErrorDialogPresenter.get();
        object.mLicenseInfoDialogBuilderFactory = this.mLicenseInfoDialogBuilderFactory.get();
        object.mCarouselCacheManager = this.mCarouselCacheManager.get();
        object.mPrimeSignUpLauncher = this.mPrimeSignUpLauncher.get();
        object.mSimilaritiesGalleryController = this.mSimilaritiesGalleryController.get();
        object.mIMDbController = this.mIMDbController.get();
        object.mListViewController = this.mListViewController.get();
        object.mDownloadJobMonitor = this.mDownloadJobMonitor.get();
        object.mQueryExpiredContent = this.mQueryExpiredContent.get();
        object.mDPTimeToWatchNowLogger = this.mDPTimeToWatchNowLogger.get();
        object.mLicenseQueryManager = this.mLicenseQueryManager.get();
        object.mQueryExpiredContentHelper = this.mQueryExpiredContentHelper.get();
        object.mDownloadManager = this.mDownloadManager.get();
        object.mClickListenerFactory = this.mClickListenerFactory.get();
        object.mReactiveCache = this.mReactiveCache.get();
        object.mPlaceholderImageCache = this.mPlaceholderImageCache.get();
        // Stores the provider itself, so no DialogsFactory is obtained at this point.
        object.mDialogsFactoryProvider = this.mDialogsFactoryProvider.get();
        object.mBrowseServiceClient = this.mBrowseServiceClient.get();
        object.mCustomerReviewsServiceClient = this.mCustomerReviewsServiceClient.get();
        object.mDBOpenHelperFactory = this.mDBOpenHelperFactory.get();
        object.mMarketplaceManager = this.mMarketplaceManager.get();
        object.mWatchlistButtonViewCreator = this.mWatchlistButtonViewCreator.get();
        object.mItemFactory = this.mItemFactory.get();
        object.mOfferUtils = this.mOfferUtils.get();
        object.mAccountManager = this.mAccountManager.get();
        object.mMarketplaceAwarePriceFormatter = this.mMarketplaceAwarePriceFormatter.get();
        object.mTitleUnavailableViewCreatorProvider = this.mTitleUnavailableViewCreatorProvider.get();
        object.mPurchaseInitiator = this.mPurchaseInitiator.get();
        object.mWatchOptionGenerator = this.mWatchOptionGenerator.get();
        object.mMarketplaceConfig = this.mMarketplaceConfig.get();
        object.mCoverArtImageZoomer = this.mCoverArtImageZoomer.get();
        object.mNitroController = this.mNitroController.get();
        // Base class fields are injected last, after every DetailPageActivity field has been set;
        // the supertype binding writes only fields declared on BaseClientActivity.
        this.supertype.injectMembers(object);
    }
}
