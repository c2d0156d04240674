/*
 * Resolves on-disk thumbnail paths for CMS launcher items by running load requests through chains
 * of load operations, each tried in turn until one returns a response. getThumbnailPaths picks
 * platform-specific thumbnail types, scales the cover art URL for each size and asks
 * mImageLoadChain for a file per size. Any size without a best match queues a background download,
 * and a successful download calls CMSManager.updateThumbnails to refresh the item. Explore tiles
 * use a cropped hero image or a random bundled placeholder, while store items go through a shorter
 * chain that never downloads. One ImageDownloader is created lazily under a lock and shared by all
 * requests.
 */
package com.amazon.avod.cms.thumbnails;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.amazon.avod.R;
import com.amazon.avod.cms.CMSHelper;
import com.amazon.avod.cms.CMSManager;
import com.amazon.avod.cms.CMSThumbnailSupplier;
import com.amazon.avod.cms.LauncherItem;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.graphics.cache.PlaceholderImageCache;
import com.amazon.avod.graphics.download.ImageDownloadManager;
import com.amazon.avod.graphics.download.ImageDownloader;
import com.amazon.avod.graphics.url.ImageUrl;
import com.amazon.avod.graphics.url.ImageUrlBuilder;
import com.amazon.avod.graphics.url.ImageUrlUtils;
import com.amazon.avod.provider.thumbnails.LoadRequest;
import com.amazon.avod.provider.thumbnails.LoadResponse;
import com.amazon.avod.provider.thumbnails.PlaceHolderUrlGenerator;
import com.amazon.avod.provider.thumbnails.ThumbnailLoader;
import com.amazon.avod.provider.thumbnails.ThumbnailType;
import com.amazon.avod.util.CastUtils;
import com.amazon.avod.util.ChainOfResponsibility;
import com.amazon.avod.util.Config;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.PlatformUtils;
import com.amazon.sics.FileIdentifiers;
import com.amazon.sics.IFileIdentifier;
import com.amazon.sics.ISicsImage;
import com.amazon.sics.ISicsObserver;
import com.amazon.sics.SicsError;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.io.File;
import java.net.URLDecoder;
import java.util.Random;

import javax.annotation.Nonnull;
import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * CMSImageHelper houses the logic and orchestrates actions relevant to
 * retrieving cover art thumbnails for objects from the CMS cache. It
 * leverages the utilities provided by {@link com.amazon.avod.provider.thumbnails.ThumbnailLoader}
 * and downloads missing images in the background.
 */
@Singleton
public class CMSImageHelper implements CMSThumbnailSupplier {

    /**
     * Application context used to resolve the CMS image cache directory and to load the explore
     * placeholder drawables.
     */
    protected final Context mContext;

    private final ThumbnailLoader mThumbnailLoader;
    private final PlaceholderImageCache mPlaceholderImageCache;
    private final ImageDownloadManager mImageDownloadManager;
    private final CMSManager mCMSManager;
    private final Config mConfig;

    /**
     * Used for ensuring thread safety while instantiating the {@link ImageDownloader}
     */
    private final Object mDownloaderLock = new Object();

    /**
     * A lazy instance of an {@link ImageDownloader} - it should only be used in the case
     * that we need to download an image from the network.
     */
    private ImageDownloader mDownloader;

    /**
     * The {@link Function} used to load image paths, in decreasing priorities of:
     * <ul>
     *     <li>Preferred disk location ("best match")</li>
     *     <li>CMS cached images ("good match")</li>
     *     <li>CMS explicitly cached images (ie: for the detail page)</li>
     *     <li>Placeholder images ("good match")</li>
     * </ul>
     */
    private final Function<LoadRequest, LoadResponse> mImageLoadChain;

    /**
     * The {@link Function} used to load image paths, in decreasing priorities of:
     * <ul>
     *     <li>Preferred disk location ("best match")</li>
     *     <li>A store item placeholder ("good match")</li>
     * </ul>
     */
    private final Function<LoadRequest, LoadResponse> mStoreImageLoadChain;

    /**
     * The cache path is computed once from the app context and handed to every operation in both
     * chains, so they all resolve files under the same root.
     */
    @Inject
    public CMSImageHelper(final Context appContext, final ThumbnailLoader thumbnailLoader,
                           final PlaceholderImageCache placeholderImageCache, final ImageDownloadManager imageDownloadManager,
                           final CMSManager cmsManager, final Config config) {
        mContext = appContext;
        mThumbnailLoader = thumbnailLoader;
        mPlaceholderImageCache = placeholderImageCache;
        mImageDownloadManager = imageDownloadManager;
        mCMSManager = cmsManager;
        mConfig = config;

        final String cmsImageCachePath = CMSHelper.getCMSImageCachePath(appContext);

        // Order matters: the preferred file is tried first, then the cache and detail-page copies
        // (skipped for hero explore requests), and the placeholder step runs last, so a
        // placeholder can still come back when nothing has been downloaded yet.
        mImageLoadChain = ChainOfResponsibility.firstApply(
                new CMSPreferredLoadOperation(mThumbnailLoader, cmsImageCachePath))
                .onNullResultApply(generateHeroAwareImageLoadChain(mThumbnailLoader, cmsImageCachePath))
                .onNullResultApply(new CMSPlaceHolderLoadOperation(mThumbnailLoader, mPlaceholderImageCache, cmsImageCachePath));

        // Store items have no real image, so this chain only tries the preferred file and then a
        // store placeholder.
        mStoreImageLoadChain = ChainOfResponsibility.firstApply(
                new CMSPreferredLoadOperation(mThumbnailLoader, cmsImageCachePath))
                .onNullResultApply(new CMSStoreItemPlaceholderLoadOperation(mThumbnailLoader, mPlaceholderImageCache, cmsImageCachePath));
    }

    /**
     * Returns a map from thumbnail size to absolute file path, with a size left out when its path
     * is null or empty, so callers must handle missing keys. The large, small and explore lookups
     * can each start a background download as a side effect.
     */
    @Override
    public ImmutableMap<Type, String> getThumbnailPaths(final String asin, final String title, final ContentType contentType,
                                                        @Nonnull final ImmutableMap<LauncherItem.CMSImageType, String> imageUrlMap, final boolean supportsExplore) {
        final ThumbnailTypes thumbnailTypes = getThumbnailTypes();
        final ThumbnailType thumbnailLargeType = thumbnailTypes.getLargeType();
        final ThumbnailType thumbnailSmallType = thumbnailTypes.getSmallType();
        final ThumbnailType thumbnailExploreType = thumbnailTypes.getExploreType();

        // Either URL may be missing from the map; a null cover URL gives null scaled URLs below,
        // and the requests still run through the load chain.
        final String rawImageUrl = imageUrlMap.get(LauncherItem.CMSImageType.COVER_ART_IMAGE);
        final String rawHeroImageUrl = imageUrlMap.get(LauncherItem.CMSImageType.HERO_IMAGE);

        final boolean isMovie = ContentType.isMovie(contentType);
        // Both sizes come from the same raw cover URL and differ only in each platform type's
        // desired width.
        final String largeImageURL = getScaledImageUrl(rawImageUrl, isMovie, thumbnailLargeType.desiredWidth);
        final String smallImageURL = getScaledImageUrl(rawImageUrl, isMovie, thumbnailSmallType.desiredWidth);

        final String largeImagePath = getThumbnailFilepath(asin, title, contentType, imageUrlMap, largeImageURL, rawHeroImageUrl, supportsExplore, thumbnailLargeType);
        final String smallImagePath = getThumbnailFilepath(asin, title, contentType, imageUrlMap, smallImageURL, rawHeroImageUrl, supportsExplore, thumbnailSmallType);

        final String exploreImagePath;
        // The explore path needs both the config flag and the item's support. With a hero image,
        // the cropped hero URL is loaded as a normal request; without one, a random bundled
        // placeholder is written to disk; otherwise the empty string keeps EXPLORE out of the map.
        if (mConfig.getShouldSeeExploreTile() && supportsExplore) {
            if (!TextUtils.isEmpty(rawHeroImageUrl)) {
                final String scaledHeroImageUrl = getHeroExploreImageUrl(rawHeroImageUrl, thumbnailExploreType.desiredWidth);
                // The unscaled cover URL goes in as imageUrl and the cropped hero URL goes in as
                // heroImageUrl, which is what the hero-aware chain and
                // isHeroExploreThumbnailRequest inspect.
                exploreImagePath = getThumbnailFilepath(asin, title, contentType, imageUrlMap, rawImageUrl, scaledHeroImageUrl, supportsExplore, thumbnailExploreType);
            } else {
                exploreImagePath = getExplorePlaceholderFilepath(contentType);
            }
        } else {
            exploreImagePath = "";
        }

        ImmutableMap.Builder<Type, String> builder = ImmutableMap.builder();
        addImagePathToBuilderIfNotNullAndNotEmpty(builder, Type.LARGE, largeImagePath);
        addImagePathToBuilderIfNotNullAndNotEmpty(builder, Type.SMALL, smallImagePath);
        // The last-played frame value is copied straight from the map, without any load chain or
        // download.
        addImagePathToBuilderIfNotNullAndNotEmpty(builder, Type.LAST_PLAYED_FRAME, imageUrlMap.get(LauncherItem.CMSImageType.LAST_PLAYED_FRAME_IMAGE));
        addImagePathToBuilderIfNotNullAndNotEmpty(builder, Type.EXPLORE, exploreImagePath);
        return builder.build();
    }

    /**
     * Null and empty paths are dropped rather than stored, since ImmutableMap.Builder rejects null
     * values.
     */
    private void addImagePathToBuilderIfNotNullAndNotEmpty(final ImmutableMap.Builder<Type, String> builder, final Type type, final String imagePath) {
        Preconditions.checkNotNull(builder, "Builder cannot be null");
        if (!Strings.isNullOrEmpty(imagePath)) {
            builder.put(type, imagePath);
        }
    }

    /**
     * Platform checks run in this order and the first match wins; any device matching none of the
     * six checks falls back to the Otter2 types.
     */
    private ThumbnailTypes getThumbnailTypes() {
        return PlatformUtils.isDuke() ? new ThumbnailTypes(ThumbnailType.DukeLarge, ThumbnailType.DukeSmall, ThumbnailType.DukeExplore)
                : PlatformUtils.isApollo() ? new ThumbnailTypes(ThumbnailType.ApolloLarge, ThumbnailType.ApolloSmall, ThumbnailType.ApolloExplore)
                : PlatformUtils.isThor() ? new ThumbnailTypes(ThumbnailType.ThorLarge, ThumbnailType.ThorSmall, ThumbnailType.ThorExplore)
                : PlatformUtils.isSoho() ? new ThumbnailTypes(ThumbnailType.SohoLarge, ThumbnailType.SohoSmall, ThumbnailType.SohoExplore)
                : PlatformUtils.isTate() ? new ThumbnailTypes(ThumbnailType.TateLarge, ThumbnailType.TateSmall, ThumbnailType.TateExplore)
                : PlatformUtils.isJem() ? new ThumbnailTypes(ThumbnailType.JemLarge, ThumbnailType.JemSmall, ThumbnailType.JemExplore)
                : new ThumbnailTypes(ThumbnailType.Otter2Large, ThumbnailType.Otter2Small, ThumbnailType.Otter2Explore);
    }

    /**
     * Immutable triple of the large, small and explore thumbnail types for one platform.
     */
    private static class ThumbnailTypes {
        private final ThumbnailType mLargeType;
        private final ThumbnailType mSmallType;
        private final ThumbnailType mExploreType;

        ThumbnailTypes(final ThumbnailType largetType, final ThumbnailType smallType, final ThumbnailType exploreType) {
            mLargeType = largetType;
            mSmallType = smallType;
            mExploreType = exploreType;
        }

        private ThumbnailType getLargeType() {
            return mLargeType;
        }

        private ThumbnailType getSmallType() {
            return mSmallType;
        }

        private ThumbnailType getExploreType() {
            return mExploreType;
        }
    }

    /**
     * Retrieves the file path of the thumbnail for the asin passed in.
     * The path returned is the first match generated by the image load chain.
     *
     * @param imageUrl Note that we require the image URL here because our Strategy handlers may need to
     *                 check whether this value is null in determining the correct Thumbnail path.
     * @param type         The desired {@link ThumbnailType}
     */
    private String getThumbnailFilepath(final String asin, final String title, final ContentType contentType, @Nonnull final ImmutableMap<LauncherItem.CMSImageType, String> rawImageUrlMap,
                                        final String imageUrl, final String heroImageUrl,
                                        final boolean supportsExplore, final ThumbnailType type) {

        // The title becomes the request's placeholder text, which the download callback later
        // passes to updateThumbnails.
        final LoadRequest request = new CMSLoadRequestImpl(asin, title, contentType, imageUrl, heroImageUrl, supportsExplore, type);
        final LoadResponse loadResponse = mImageLoadChain.apply(request);

        // If we didn't get a perfect match, such as a CMS categorized image being the best value available,
        // then we should kick off a request to download the desired image in the future.
        if (loadResponse == null || !loadResponse.isBestMatch()) {
            // A null response, or one that is only a fallback, queues a download; the caller still
            // gets whatever fallback path exists now.
            requestImageDownload(request, rawImageUrlMap);
        }

        // Returns null when no step produced a file, and the caller then leaves that size out of
        // the map.
        return (loadResponse != null && loadResponse.getFile() != null) ? loadResponse.getFile().getAbsolutePath() : null;
    }

    /**
     * Queues an asynchronous download of a request's image into the CMS cache and, on success,
     * asks CMSManager to recompute the item's thumbnails from the same raw URL map.
     */
    private void requestImageDownload(final LoadRequest request,
                                      @Nonnull final ImmutableMap<LauncherItem.CMSImageType, String> rawImageUrlMap) {
        final String imageUrl = request.getImageUrl();
        // Only CMS requests go on, because the callback needs their asin, placeholder text,
        // content type and explore flag.
        final CMSLoadRequestImpl cmsRequest = CastUtils.castTo(request, CMSLoadRequestImpl.class);
        if (cmsRequest != null) {
            // The null and placeholder checks test the cover image URL even when the hero URL is
            // what gets downloaded, so a hero explore request whose cover URL is null is skipped.
            if (imageUrl == null) {
                DLog.log("Ignore download request for null URL");
            } else if (imageUrl.startsWith(PlaceHolderUrlGenerator.PLACEHOLDER_PREFIX)) {
                DLog.log("Ignoring download request for placeholder URL");
            } else {
                final String imageFilepath;
                // Hero explore requests fetch the cropped hero URL; every other request fetches
                // its scaled cover URL.
                if(isHeroExploreThumbnailRequest(request)) {
                    imageFilepath = request.getHeroImageUrl();
                } else {
                    imageFilepath = request.getImageUrl();
                }

                // The file name is URL-decoded the same way CMSPreferredLoadOperation decodes it,
                // which keeps the target name in step with the name that step checks.
                final String requestfilePath = CMSHelper.getCMSImageCachePath(mContext, URLDecoder.decode(request.getFileName()));
                final IFileIdentifier fileIdentifier = FileIdentifiers.valueOf(imageFilepath, requestfilePath, 0L);
                // Callbacks arrive once the download finishes. Only a changed image triggers a CMS
                // update, and errors are logged without a retry.
                final ISicsObserver observer = new ISicsObserver() {
                    @Override
                    public void onSicsReady() {
                        // Noop
                    }

                    @Override
                    public void onSicsImageChanged(final ISicsImage image) {
                        // We got a good response, so update the CMS cache with the revised information.
                        DLog.logf("Downloaded image %s for ASIN %s. Updating CMS.", DLog.sanitize(fileIdentifier.getFilename(), 0), cmsRequest.getAsin());
                        // Passes the original raw URL map so CMSManager has every URL it needs to
                        // recompute the item's thumbnails.
                        mCMSManager.updateThumbnails(cmsRequest.getAsin(), cmsRequest.getPlaceholderText(), cmsRequest.getContentType(), rawImageUrlMap, cmsRequest.supportsExplore());
                    }

                    @Override
                    public void onSicsError(final ISicsImage image, final SicsError error) {
                        DLog.warnf("Ignoring download response for image %s for ASIN %s - retrieval failed.",
                                fileIdentifier.getFilename(), cmsRequest.getAsin());
                    }
                };

                // All requests share one downloader bound to the CMS cache directory.
                final ImageDownloader downloader = getOrCreateImageDownloader();
                downloader.downloadImagesAsync(ImmutableSet.of(fileIdentifier), observer);
            }
        }
    }

    /**
     * True only for the Jem, Tate and Otter2 explore types with a non-null hero URL. The explore
     * types of the other platforms take the normal cache lookups and download the cover URL
     * instead.
     */
    private boolean isHeroExploreThumbnailRequest(final LoadRequest request) {
        return request != null
                && (ThumbnailType.JemExplore.equals(request.getType()) ||
                ThumbnailType.TateExplore.equals(request.getType()) ||
                ThumbnailType.Otter2Explore.equals(request.getType()))
                && request.getHeroImageUrl() != null;
    }

    /**
     * Picks a random movie or TV placeholder and writes it into the CMS cache only if the file is
     * absent, so later picks of the same resource reuse the file; a resource id of 12345 gives
     * hldr12345.jpg.
     */
    private String getExplorePlaceholderFilepath(final ContentType contentType) {
        final int placeholderResId = getRandomPlaceholderResourceID(contentType);
        final String filename = String.format("%s%d.jpg", "hldr", placeholderResId);
        final String filepath = CMSHelper.getCMSImageCachePath(mContext, filename);
        final File imageFile = new File(filepath);
        if (!imageFile.exists()) {
            final Drawable exploreItemPlaceholder = mContext.getResources().getDrawable(placeholderResId);
            // The drawable must be a BitmapDrawable for this cast to succeed, since the loader is
            // handed a Bitmap to write.
            final Bitmap exploreItemPlaceholderBitmap = ((BitmapDrawable) exploreItemPlaceholder).getBitmap();
            mThumbnailLoader.ensureImageFileExists(filepath, exploreItemPlaceholderBitmap);
        }
        return filepath;
    }

    /**
     * Chooses from five movie or five TV drawables; nextInt(5) yields an index from 0 to 4, so
     * calls for the same item can return different resources.
     */
    private int getRandomPlaceholderResourceID(final ContentType contentType) {
        final ImmutableList<Integer> ids;
        if (ContentType.isMovie(contentType)) {
            ids = EXPLORE_PLACEHOLDER_MOVIE_RESOURCE_IDS;
        } else {
            ids = EXPLORE_PLACEHOLDER_TV_RESOURCE_IDS;
        }
        return ids.get(rand.nextInt(ids.size()));
    }

    /**
     * Builds a resized cover URL, or returns null for a null input. The constraint is the type's
     * desired width, but movies treat it as the height: with a ratio of 1.5 and a constraint of
     * 200, a movie gets height 200 and width 300, while a TV item gets width 200 and height 300.
     * The product is truncated, so 201 times 1.5 gives 301.
     */
    private String getScaledImageUrl(final String rawImageUrl, final boolean isMovie, final int dimensionConstraints) {
        final String scaledImageUrl;
        if (rawImageUrl == null) {
            scaledImageUrl = null;
        } else {
            final float aspectRatio = mConfig.getDefaultBoxArtAspectRatio();
            final int width;
            final int height;
            if (isMovie) {
                height = dimensionConstraints;
                width = (int) (height * aspectRatio);
            } else {
                width = dimensionConstraints;
                height = (int) (width * aspectRatio);
            }
            scaledImageUrl = ImageUrlUtils.getSanitizedScaledImageUrl(rawImageUrl, width, height);
        }
        return scaledImageUrl;
    }


    /**
     * Scales the hero image to the given height, then crops a square of that side from the
     * top-left corner, so 300 gives a 300 by 300 tile; returns null when the builder cannot create
     * a URL.
     */
    private static String getHeroExploreImageUrl(final String rawImageUrl, final int heightAfterCrop) {
        final ImageUrl imageUrl = new ImageUrlBuilder()
                .setUrlSource(rawImageUrl)
                .addScaleToHeightTag(heightAfterCrop)
                .addCropTag(0, 0, heightAfterCrop, heightAfterCrop)
                .tryCreate();
        return imageUrl == null ? null : imageUrl.getUrl();
    }

    /**
     * Creates the downloader on first use; the lock makes concurrent first calls share one
     * instance instead of each creating its own.
     */
    private ImageDownloader getOrCreateImageDownloader() {
        synchronized (mDownloaderLock) {
            if (mDownloader == null) {
                final String cmsImageDirectory = CMSHelper.getCMSImageCachePath(mContext);
                mDownloader = mImageDownloadManager.createDownloaderForPath(cmsImageDirectory);
            }
            return mDownloader;
        }
    }

    /**
     * Store items use one placeholder-based path, built with the large type, for both LARGE and
     * SMALL. EXPLORE is passed as empty, so it never appears, and nothing is downloaded.
     */
    @Override
    public ImmutableMap<Type, String> getCMSStoreThumbnailPaths() {
        final ThumbnailTypes thumbnailTypes = getThumbnailTypes();
        final ThumbnailType thumbnailLargeType = thumbnailTypes.getLargeType();

        // CMS store items don't have an image, so generate the desired filepath based
        // on the various arguments now required in our LoadRequest.
        final String placeHolderImageUrl = PlaceHolderUrlGenerator.populateAnEmptyImageUrl("");
        // The same placeholder URL serves as both the cover URL and the hero URL.
        final String storeItemImagePath = getStoreThumbnailFilepath(placeHolderImageUrl, placeHolderImageUrl, thumbnailLargeType);

        ImmutableMap.Builder<Type, String> builder = ImmutableMap.builder();
        addImagePathToBuilderIfNotNullAndNotEmpty(builder, Type.LARGE, storeItemImagePath);
        addImagePathToBuilderIfNotNullAndNotEmpty(builder, Type.SMALL, storeItemImagePath);
        addImagePathToBuilderIfNotNullAndNotEmpty(builder, Type.EXPLORE, "");
        return builder.build();
    }

    private String getStoreThumbnailFilepath(final String imageUrl, final String heroImageUrl, final ThumbnailType type) {
        // Asin and title are empty, the content type is fixed to movie and explore is off, so the
        // path depends only on the URL and the type.
        final LoadRequest request = new CMSLoadRequestImpl("", "", ContentType.MOVIE, imageUrl, heroImageUrl, false, type);
        final LoadResponse loadResponse = mStoreImageLoadChain.apply(request);

        return (loadResponse != null && loadResponse.getFile() != null) ? loadResponse.getFile().getAbsolutePath() : null;
    }

    /**
     * Middle step of mImageLoadChain; it builds a new cache-then-detail-page chain on each call.
     */
    private Function<LoadRequest, LoadResponse> generateHeroAwareImageLoadChain(final ThumbnailLoader thumbnailLoader, final String cmsImageCachePath) {
        return new Function<LoadRequest, LoadResponse>() {
            @Override
            public LoadResponse apply(final LoadRequest request) {
                final LoadResponse loadResponse;

                // Returning null passes hero explore requests straight to the placeholder step,
                // and getThumbnailFilepath then queues the hero download unless that step returns
                // a best match.
                if(isHeroExploreThumbnailRequest(request)) {
                    // Rely on any preferred disk presence above - if it wasn't there, return a
                    // null response (which forces the prior logic paths to kick in the background
                    // download logic)
                    loadResponse = null;
                } else {
                    // Else just retrieve like normal against both paths
                    loadResponse = ChainOfResponsibility.firstApply(
                            new CMSCacheLoadOperation(thumbnailLoader, cmsImageCachePath))
                            .onNullResultApply(new CMSDetailPageLoadOperation(thumbnailLoader, cmsImageCachePath))
                            .apply(request);
                }

                return loadResponse;
            }
        };
    }

    /**
     * The list size bounds the random index drawn in getRandomPlaceholderResourceID.
     */
    private static final ImmutableList<Integer> EXPLORE_PLACEHOLDER_MOVIE_RESOURCE_IDS = ImmutableList.of(
            R.drawable.explore_placeholder_movie_1,
            R.drawable.explore_placeholder_movie_2,
            R.drawable.explore_placeholder_movie_3,
            R.drawable.explore_placeholder_movie_4,
            R.drawable.explore_placeholder_movie_5
    );

    private static final ImmutableList<Integer> EXPLORE_PLACEHOLDER_TV_RESOURCE_IDS = ImmutableList.of(
            R.drawable.explore_placeholder_tv_1,
            R.drawable.explore_placeholder_tv_2,
            R.drawable.explore_placeholder_tv_3,
            R.drawable.explore_placeholder_tv_4,
            R.drawable.explore_placeholder_tv_5
    );

    /**
     * Shared across instances and seeded with the current time, so placeholder picks vary between
     * runs.
     */
    private static final Random rand = new Random(System.currentTimeMillis());
}
