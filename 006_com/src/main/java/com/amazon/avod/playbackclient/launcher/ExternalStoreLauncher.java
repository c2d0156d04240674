package com.amazon.avod.playbackclient.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import com.amazon.avod.identity.MarketplaceManager;
import com.amazon.avod.playbackclient.R;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Handles chain of responsibility for launching external stores, i.e. - Amazon's store, or mp3 store.
 */
public class ExternalStoreLauncher {
    
    /**
     * These keys and value make up the restore bundle from createRestoreData. It is sent under
     * PLAYBACK_PARAMETER_BUNDLE_NAME so the external store can return to the video.
     */
    private static final String URL_TYPE_CONTENT = "CONTENT";
    
    private static final String URL_TYPE_PARAMETER_NAME = "urlType";
    
    private static final String ASIN_PARAMETER_NAME = "asin";
    
    private static final String PLAYBACK_PARAMETER_BUNDLE_NAME = "com.amazon.avod.SDK_DATA";
    
    @VisibleForTesting
    static final String MP3_INTENT_ACTION = "com.amazon.mp3.action.LAUNCH_STORE";
    
    @VisibleForTesting
    static final String MSHOP_PACKAGE_NAME_PHONE = "com.amazon.mShop.android";
    
    @VisibleForTesting
    static final String MSHOP_PACKAGE_NAME_TABLET = "com.amazon.windowshop";
    
    private final Mp3StoreLauncher mMp3StoreLauncher;
    
    private final MShopLauncherFactory mMShopLauncherFactory;
    
    private final AmazonDetailPageLauncher mAmazonDetailPageLauncher;

    // Set by ExternalStoreResolver when an MShop package is found on the device.
    private static String sMShopPackageName;

    public ExternalStoreLauncher(@Nonnull final String videoAsin, @Nonnull final MarketplaceManager marketplaceManager) {
        // All three launchers share the same video ASIN, which they use for restore data.
        this(new MShopLauncherFactory(videoAsin, marketplaceManager), new Mp3StoreLauncher(videoAsin), new AmazonDetailPageLauncher(videoAsin, marketplaceManager));
    }
    
    @VisibleForTesting
    ExternalStoreLauncher(@Nonnull final MShopLauncherFactory mShopLauncherFactory, @Nonnull final Mp3StoreLauncher mp3StoreLauncher, @Nonnull final AmazonDetailPageLauncher amazonDetailPageLauncher) {
        mMp3StoreLauncher = mp3StoreLauncher;
        mMShopLauncherFactory = mShopLauncherFactory;
        mAmazonDetailPageLauncher = amazonDetailPageLauncher;
    }
    
    /**
     * This is null until an ExternalStoreResolver has found an MShop package. Because the field is
     * static, every launcher sees the last package found by any resolver.
     */
    public static String getMShopPackageName() {
        return sMShopPackageName;
    }
    
    /**
     * Launch MShop for the specified ASIN.
     *
     * The refMarker is used to determine which events are used to report the attribution.
     *
     * @param context the current context
     * @param asin the ASIN of the product to be displayed
     * @param refMarker a client-defined string included as part of the analytics events reported
     */
    public void launchInMShop(@Nonnull final Context context, @Nonnull final String asin, @Nonnull final String refMarker) {
        // The factory keeps the first launcher it creates. The MShop package seen at that time
        // decides the launcher type for this instance.
        mMShopLauncherFactory.create().startDetailPageWithReturn(context, asin, refMarker);
    }
    
    /**
     * Launch MShop in a popup window for the specified ASIN.
     *
     * The refMarker is used to determine which events are used to report the attribution.
     *
     * @param context the current context
     * @param asin the ASIN of the product to be displayed
     * @param refMarker a client-defined string included as part of the analytics events reported
     */
    public void launchInMShopPopup(@Nonnull final Context context, @Nonnull final String asin, @Nonnull final String refMarker) {
        // FLAG_ACTIVITY_NO_USER_ACTION stops the onUserLeaveHint callback on the current activity
        // when the store opens. The tablet launcher sets this as the only flag, while the phone
        // launcher adds it.
        mMShopLauncherFactory.create().startDetailPagePopup(context, asin, refMarker, Intent.FLAG_ACTIVITY_NO_USER_ACTION);
    }
    
    /**
     * Launches the MP3 store for the ASIN asset passed in. {@link com.amazon.mp3.extensibility.activity.BaseResumableActivity} and
     * {@link com.amazon.mp3.extensibility.activity.BaseResumableListActivity} should be used by calling activity in order to retrieve
     * properly formed restore data.
     *
     * @param context the Context to pull bundle information from
     * @param asin the ASIN of the product asset to be displayed
     * @param productType the product type of the product - one of Album, Song, Video - is not case sensitive
     * @param refMarker the ref marker for the ASIN asset
     */
    public void launchInMp3Store(@Nonnull final Context context, @Nonnull final String asin, @Nonnull final String productType, @Nonnull final String refMarker) {
        mMp3StoreLauncher.startDetailPage(context, asin, productType, refMarker);
    }

    /**
     * Launches the amazon storefront page in a browser for a given ASIN.
     *
     * @param context the Context to pull bundle information from
     * @param asin the ASIN of the product asset to be displayed
     */
    public void launchOnAmazonWebsite(@Nonnull final Context context, @Nonnull final String asin) {
        mAmazonDetailPageLauncher.startAmazonDetailPageUrl(context, asin);
    }
    
    /**
     * The external store is responsible for using the data within this bundle to return
     * to the PiV activity. Bundle will consist of the Video Asin and a static urlType.
     *
     * @return The bundle populated with the Video Asin and urlType
     */
    private static Bundle createRestoreData(@Nonnull final String videoAsin) {

        final Bundle restoreData = new Bundle();
        // A null ASIN throws NullPointerException here, before the bundle is returned.
        restoreData.putString(ASIN_PARAMETER_NAME, Preconditions.checkNotNull(videoAsin));
        restoreData.putString(URL_TYPE_PARAMETER_NAME, URL_TYPE_CONTENT);
        return restoreData;
    }

    /**
     * Resolver to determine if MP3 or MShop stores are available on device.
     */
    public static class ExternalStoreResolver {
        @VisibleForTesting
        static final Intent MP3_TEST_INTENT = new Intent(MP3_INTENT_ACTION);
        
        private final Context mContext;
        
        /**
         * Null means not yet looked up. The first answer is kept for the life of this resolver, so
         * later installs or removals are not seen.
         */
        private Boolean mIsMP3StoreAvailable = null;
        
        private Boolean mIsMShopAvailable = null;
        
        /**
         * This is set only when an MShop package is found and stays 0 otherwise.
         */
        private int mMShopAppVersion;
        
        public ExternalStoreResolver(@Nonnull final Context context) {
            mContext = Preconditions.checkNotNull(context, "Context cannot be null");
        }
        
        /**
         * @return true if phone has a registered Activity that can respond to
         *              {@link ExternalStoreLauncher#MP3_INTENT_ACTION}, else false.
         */
        public boolean isMP3StoreAvailable() {
            if (mIsMP3StoreAvailable == null) {
                mIsMP3StoreAvailable = fetchIsMp3StoreAvailable();
            }
            return mIsMP3StoreAvailable;
        }

        private boolean fetchIsMp3StoreAvailable() {
            boolean result = true;
            final PackageManager packageManager = mContext.getPackageManager();

            final List<ResolveInfo> packages = packageManager.queryIntentActivities(
                    MP3_TEST_INTENT,
                    PackageManager.MATCH_DEFAULT_ONLY);

            if (packages == null || packages.isEmpty()) {
                DLog.warn("MP3 Store app does not support external launching.");
                result = false;
            }

            return result;
        }
        
        /**
         * @return true if phone has mShop or Windowshop
         */
        public boolean isMShopAvailable() {

            if (mIsMShopAvailable == null) {
                mIsMShopAvailable = fetchIsMShopAvailable();
            }
            return mIsMShopAvailable;
        }
        
        /**
         * The version check uses the version code read by the first lookup. For example, with a
         * minimum of 500, version 500 passes and 499 fails. Without a version check, any found
         * package passes.
         */
        public boolean isMShopAvailable(final boolean bIsVersionCheckNeeded, final int minimumAcceptableVersion) {

            if (isMShopAvailable()) {
                if (bIsVersionCheckNeeded) {
                    if (mMShopAppVersion >= minimumAcceptableVersion) {
                        return true;
                    } else {
                        return false;
                    }

                } else {
                    return true;
                }
            }
            return false;
        }

        private boolean fetchIsMShopAvailable() {
            boolean result = true;
            // The order matters because the first installed package wins.
            String[] mPackages = {MSHOP_PACKAGE_NAME_TABLET, MSHOP_PACKAGE_NAME_PHONE};
            final PackageManager packageManager = mContext.getPackageManager();
            boolean foundMshopPackage = false;

            // The first installed package wins; the tablet app is checked before the phone app.
            for(final String packageName : mPackages) {
                try {
                    // NameNotFoundException is how an uninstalled package is reported. It is
                    // ignored and the next name is tried.
                    final PackageInfo pInfo = packageManager.getPackageInfo(packageName, 0);
                    foundMshopPackage = true;
                    // This writes the shared static field that MShopLauncherFactory.create reads,
                    // for every ExternalStoreLauncher instance.
                    sMShopPackageName = packageName;
                    mMShopAppVersion = pInfo.versionCode;
                    DLog.logf("MShop Application Found: %s version %d", packageName, mMShopAppVersion);
                    break;
                } catch (final PackageManager.NameNotFoundException ignored) {}
            }

            if (!foundMshopPackage) {
                DLog.warn("MShop app does not support external launching.");
                result = false;
            }

            return result;
        }
    }

    /**
     * This holds the video ASIN used in restore data. A null ASIN fails at construction.
     */
    private abstract static class StoreLauncher {
        protected final String mVideoAsin;
        
        public StoreLauncher(@Nonnull final String videoAsin) {
            mVideoAsin = Preconditions.checkNotNull(videoAsin);
        }
    }

    /**
     * Defines the behavior to launch the amazon detail page in a browser.
     */
    @VisibleForTesting
    static class AmazonDetailPageLauncher extends StoreLauncher {
        private final MarketplaceManager mMarketPlaceManager;
        
        /**
         * Constructs a launcher for the amazon detail page.
         * @param videoAsin Asin of the video to launch detail page for.
         * @param marketPlaceManager Used to get the proper url for the current marketplace.
         */
        public AmazonDetailPageLauncher(@Nonnull final String videoAsin, @Nonnull final MarketplaceManager marketPlaceManager) {
            super(videoAsin);
            mMarketPlaceManager = marketPlaceManager;
        }
        
        /**
         * Launches the amazon detail page url to be loaded in a browser.
         *
         * @param context Mainly used for the locale and to get and start correct activites.
         * @param asin Of the product whose detail page will be shown
         */
        public void startAmazonDetailPageUrl(@Nonnull final Context context, @Nonnull final String asin) {
            final String suffixFormat = context.getString(R.string.storefront_suffix_url_format);
            final String domainUrl = mMarketPlaceManager.getMarketplaceFromCache().getAmazonDomainURL();
            // The suffix format is given the product ASIN and an empty second argument. The result
            // is appended to the marketplace domain URL.
            final String fullUrl = domainUrl + String.format(suffixFormat, asin, "");
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fullUrl)));
        }
    }
    
    @VisibleForTesting
    static class MShopLauncherFactory {
        
        private final MarketplaceManager mMarketplaceManager;
        
        private final String mAsin;
        
        private MShopLauncher mMShopLauncher;
        
        MShopLauncherFactory(@Nonnull final String asin, @Nonnull final MarketplaceManager marketplaceManager) {
            mMarketplaceManager = Preconditions.checkNotNull(marketplaceManager, "marketplaceManager");
            mAsin = Preconditions.checkNotNull(asin, "asin");
        }
        
        /**
         * The result is memoized. The tablet package name, compared ignoring case, gives
         * MShopLauncher. Any other name, including the phone package, gives MShopPhoneLauncher.
         * sMShopPackageName must already have been set by a resolver.
         */
        public MShopLauncher create() {
            if (mMShopLauncher != null) {
                return mMShopLauncher;
            }

            if (sMShopPackageName.equalsIgnoreCase(MSHOP_PACKAGE_NAME_TABLET)) {
                mMShopLauncher = new MShopLauncher(mAsin, sMShopPackageName);
            } else {
                mMShopLauncher = new MShopPhoneLauncher(mMarketplaceManager, mAsin, sMShopPackageName);
            }
            return mMShopLauncher;
        }
    }
    
    @VisibleForTesting
    static class MShopPhoneLauncher extends MShopLauncher {
        
        @VisibleForTesting
        static final String URI_FORMAT = "com.amazon.mobile.shopping://%s/products/%s?ref=%s";
        
        private final MarketplaceManager mMarketplaceManager;
        
        @VisibleForTesting
        MShopPhoneLauncher(@Nonnull final MarketplaceManager marketplaceManager, @Nonnull final String videoAsin, @Nonnull final String packageName) {
            super(videoAsin, packageName);
            mMarketplaceManager = Preconditions.checkNotNull(marketplaceManager);
        }
        
        @Override
        public void startDetailPageWithReturn(final Context context, final String asin, final String refMarker) {
            startDetailPagePopup(context, asin, refMarker, 0);
        }

        @Override
        public void startDetailPagePopup(final Context context, final String asin, final String refMarker, final int extraFlags) {
            final String amazonDomain = mMarketplaceManager.getMarketplaceFromCache().getAmazonDomain();
            final String shopAppUri = String.format(URI_FORMAT, amazonDomain, asin, refMarker);
            final Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(shopAppUri));
            // Resolution is limited to the detected MShop package, so no other handler of the
            // scheme is picked.
            launchIntent.setPackage(mPackageName);
            // Flags are added to, not replaced. With the 0 from startDetailPageWithReturn, nothing
            // is added.
            launchIntent.addFlags(extraFlags);
            context.startActivity(launchIntent);
        }
    }
    
    @VisibleForTesting
    static class MShopLauncher extends StoreLauncher {
        
        @VisibleForTesting
        static final String KEY_REFINEMENT_ASIN = "com.amazon.windowshop.refinement.asin";

        @VisibleForTesting
        static final String DISPLAY_MODE = "com.amazon.windowshop.displayMode";

        @VisibleForTesting
        static final String MODE_FULLSCREEN_WITH_RETURN = "fullscreenWithReturn";

        @VisibleForTesting
        static final String REF = "ref";
        
        @VisibleForTesting
        static final String CONTINUE_SHOPPING_OVERRIDE = "continue_shopping_override";
        
        @VisibleForTesting
        static final String MODE_POPUP = "popup";
        
        @VisibleForTesting
        static final String VIEW_ID = "viewId";
        
        @VisibleForTesting
        static final String VIEW_ID_SHOP_ANYWHERE = "shopanywhere";
        
        /**
         * This package name is used for getLaunchIntentForPackage and for setPackage in the phone
         * variant.
         */
        protected final String mPackageName;
        
       
        
        /**
         * Creates a launcher for a given video asin.
         *
         * @param packageName Is the full name of the apk package of Windowshop or mShop
         */
        @VisibleForTesting
        MShopLauncher(final String videoAsin, final String packageName) {
            super(videoAsin);
            mPackageName = packageName;
        }
        
        /**
         * Sets the display mode to fullscreen with return link using the current activity. The asin is used to display the same product
         * in Windowshop. When removing this activity, MShop will be on the top of the back stack.
         *
         * @param context Mainly used for the locale and to get and start correct activites.
         * @param asin Of the product whose detail page will be shown in Mshop on return
         */
        public void startDetailPageWithReturn(final Context context, final String asin, final String refMarker) {
            final PackageManager pm = context.getPackageManager();
            final Intent launchIntent = pm.getLaunchIntentForPackage(mPackageName);
            launchIntent.putExtra(KEY_REFINEMENT_ASIN, asin);
            launchIntent.putExtra(CONTINUE_SHOPPING_OVERRIDE, context.getString(R.string.xray_music_return_to_video));
            launchIntent.putExtra(DISPLAY_MODE, MODE_FULLSCREEN_WITH_RETURN);
            launchIntent.putExtra(REF, refMarker);
            // The restore data carries the video ASIN given at construction, not the product ASIN
            // argument.
            launchIntent.putExtra(PLAYBACK_PARAMETER_BUNDLE_NAME, createRestoreData(mVideoAsin));
            context.startActivity(launchIntent);
        }

        /**
         * Sets the display mode to Popup using the current activity. The asin is used to display the same product
         * in Windowshop.
         *
         * @param context Mainly used for the locale and to get and start correct activites.
         * @param asin Of the product whose detail page will be shown in Windowshop
         * @param refMarker arbitrary string provide by clients of Windowshop
         * @param extraFlags additional flags for the intent to start windowshop with.
         */
        public void startDetailPagePopup(final Context context, final String asin, final String refMarker, final int extraFlags) {
            final PackageManager pm = context.getPackageManager();
            final Intent launchIntent = pm.getLaunchIntentForPackage(mPackageName);
            launchIntent.putExtra(KEY_REFINEMENT_ASIN, asin);
            launchIntent.putExtra(CONTINUE_SHOPPING_OVERRIDE, context.getString(R.string.xray_music_return_to_video));
            launchIntent.putExtra(DISPLAY_MODE, MODE_POPUP);
            launchIntent.putExtra(VIEW_ID, VIEW_ID_SHOP_ANYWHERE);
            launchIntent.putExtra(REF, refMarker);
            // setFlags replaces any flags already on the launch intent instead of adding to them.
            launchIntent.setFlags(extraFlags);
            context.startActivity(launchIntent);
        }
    }
    
    @VisibleForTesting
    static class Mp3StoreLauncher extends StoreLauncher {
        
        @VisibleForTesting
        static final String MP3_STORE_URL_FORMAT = "/gp/dmusic/device/mp3/store/%s/%s/resumeVideo:true";
        
        @VisibleForTesting
        static final String EXTRA_STORE_URL = "com.amazon.mp3.extra.EXTRA_STORE_URL";
        
        @VisibleForTesting
        Mp3StoreLauncher(final String videoAsin) {
            super(videoAsin);
        }
        
        /**
         * Launches the MP3 store for the ASIN asset passed in. {@link com.amazon.mp3.extensibility.activity.BaseResumableActivity} and
         * {@link com.amazon.mp3.extensibility.activity.BaseResumableListActivity} should be used by calling activity in order to retrieve
         * properly formed restore data.
         *
         * @param context the Context to pull bundle information from
         * @param asin the ASIN of the product asset to be displayed
         * @param productType the product type of the product - one of Album, Song, Video - is not case sensitive
         * @param refMarker the ref marker for the ASIN asset
         */
        public void startDetailPage(final Context context, @Nonnull final String asin, @Nonnull final String productType, @Nonnull final String refMarker) {
            Preconditions.checkNotNull(productType, "Product type cannot be null");
            Preconditions.checkNotNull(asin, "Asin cannot be null");
            Preconditions.checkNotNull(refMarker, "Refmarker cannot be null");
            
            // For example, product type "Album" and ASIN "A1" give
            // "/gp/dmusic/device/mp3/store/Album/A1/resumeVideo:true".
            final String storeURL = String.format(MP3_STORE_URL_FORMAT, productType, asin);
            
            // This is an implicit intent with only the action set.
            // ExternalStoreResolver.isMP3StoreAvailable queries the same action.
            final Intent mp3Intent = new Intent(MP3_INTENT_ACTION);
            mp3Intent.putExtra(EXTRA_STORE_URL, storeURL);
            mp3Intent.putExtra(PLAYBACK_PARAMETER_BUNDLE_NAME, createRestoreData(mVideoAsin));
            
            context.startActivity(mp3Intent);
        }
    }
}
