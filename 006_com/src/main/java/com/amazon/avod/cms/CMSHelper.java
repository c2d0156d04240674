/*
 * Turns video titles and a store entry into Kindle CMS API items, then writes, updates or deletes
 * them through an Update, or pins them with a CMSServer. Newer CMS API members (Thumbnail and
 * StoreItem constructors, createModelUri, the StoreItem Kind enum, ItemConfiguration, getGroupKey
 * and the five-argument addToCarousel) are looked up by reflection in static initializers. When a
 * lookup fails, its field is null or absent, and the code either switches to an older constructor
 * or method or skips the feature. The short createCMSVideoItem works out location, flags, size and
 * progress from download info and hands them to the full overload, which builds the thumbnail
 * through SceneType before constructing the VideoItem. The last three helpers read the group key,
 * content type and thumbnail paths back out of an existing VideoItem.
 */
package com.amazon.avod.cms;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.media.download.DownloadInfo;
import com.amazon.avod.media.download.DownloadStatus;
import com.amazon.avod.util.CastUtils;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.ReflectionUtils;
import com.amazon.kindle.cms.api.CMSApi;
import com.amazon.kindle.cms.api.CMSServer;
import com.amazon.kindle.cms.api.CommunicationException;
import com.amazon.kindle.cms.api.ItemLocation;
import com.amazon.kindle.cms.api.LibraryType;
import com.amazon.kindle.cms.api.Progress;
import com.amazon.kindle.cms.api.SortableName;
import com.amazon.kindle.cms.api.StoreItem;
import com.amazon.kindle.cms.api.SyncIdentifier;
import com.amazon.kindle.cms.api.Thumbnail;
import com.amazon.kindle.cms.api.Update;
import com.amazon.kindle.cms.api.VideoItem;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Holds only static helpers. Its only state is the reflection handles resolved once during static
 * initialization, so the installed CMS API is probed a single time and every later call reuses the
 * result.
 */
public class CMSHelper {

    /**
     * Asset file path passed as the first argument to createModelUri, for both content thumbnails
     * and the store item thumbnail.
     */
    private static final String URI_PATH = "/system/icon_assets/home_icons.vbl";

    /*
     * These fields are found and initialized using reflection because
     * older EOS devices do not have access to these newer CMS features.
     */

    private static final Constructor<Thumbnail>
    CMS_API_THUMBNAIL_CONSTRUCTOR = getConstructorIfExists(Thumbnail.class, List.class, List.class, String.class, Uri.class);

    /**
     * Six-argument Thumbnail constructor, used only for the store item. Like the four-argument one
     * above it, it is null when the running CMS API lacks it, and a null here makes
     * createCMSStoreItemAndUpdate do nothing.
     */
    private static final Constructor<Thumbnail>
    CMS_API_STORE_THUMBNAIL_CONSTRUCTOR = getConstructorIfExists(Thumbnail.class, String.class, String.class, String.class, Uri.class, List.class, List.class);

    /**
     * Seven-argument StoreItem constructor; its parameter order is the one
     * createCMSStoreItemAndUpdate passes to newInstance. It is null when absent, which also
     * disables store item creation.
     */
    private static final Constructor<StoreItem>
    CMS_API_STOREITEM_CONSTRUCTOR = getConstructorIfExists(StoreItem.class, String.class, SortableName.class, Thumbnail.class, Pair.class, String.class, Date.class, SyncIdentifier.class);

    /**
     * Looked up as createModelUri(String, String, String) and invoked with a null receiver, which
     * reflection allows only for a static method. A null here forces createContentThumbnail onto
     * the three-argument Thumbnail constructor and disables the store item.
     */
    private static final Method
    CMS_API_THUMBNAIL_MODEL_GET_URI_METHOD = getMethodIfExists(Thumbnail.class, "createModelUri", String.class, String.class, String.class);
    
    /**
     * Pairs the StoreItem.Kind constant named "Store" with LibraryType.VIDEOS. It is passed as the
     * Pair argument of the StoreItem constructor and is null when the enum or constant cannot be
     * resolved.
     */
    private static final Pair<? extends Enum<?>, LibraryType>
    CMS_API_STORE_KIND_LIBRARY_TYPE_PAIR = getStoreKindLibraryTypePair();

    /**
     * Reflective handle for the five-argument addToCarousel, whose last boolean is isAccessed.
     * addToCarousel below pairs it with ADD_TO_CAROUSEL_FALLBACK.
     */
    private static final ReflectionUtils.MethodWrapperFactory<Void>
    ADD_TO_CAROUSEL = new ReflectionUtils.MethodWrapperFactory<Void>(true, CMSServer.class, "addToCarousel",
            String.class, Uri.class, String.class, boolean.class, boolean.class);

    /**
     * Receives the same five arguments as an array and calls the four-argument addToCarousel, so
     * params[4] (isAccessed) is dropped on this path. A CommunicationException is logged and
     * swallowed here, and this path returns normally.
     */
    private static final ReflectionUtils.FallbackFunction<Object[], Void>
    ADD_TO_CAROUSEL_FALLBACK = new ReflectionUtils.FallbackFunction<Object[], Void>() {
        @Override
        public Void run(@Nonnull final Object instance, final Object[] params) {
            final CMSServer server = (CMSServer) instance;
            // A cast of null succeeds, so this check is what turns a null instance into a
            // NullPointerException before the server call.
            Preconditions.checkNotNull(server);
            try {
                server.addToCarousel((String) params[0],
                                   (Uri) params[1],
                                   (String) params[2],
                                   (Boolean) params[3]);
            } catch (final CommunicationException e) {
                DLog.exception(e, "Failed to add item to carousel in fallback");
            }
            // The Void type parameter permits only null as a return value.
            return null;
        }
    };

    /**
     * Loaded by class name. The Optional below treats a null result as meaning the class is not
     * available on this device.
     */
    private static final Class<?>
    CMS_API_ITEMCONFIGURATION_CLASS = ReflectionUtils.getClassIfExists("com.amazon.kindle.cms.api.ItemConfiguration");

    /**
     * Absent when the class is missing. In that case the full createCMSVideoItem passes null as
     * the config argument instead of a new ItemConfiguration.
     */
    private static final Optional<ReflectionUtils.ConstructorWrapper<?>>
    CMS_API_ITEMCONFIGURATION_CONSTRUCTOR = CMS_API_ITEMCONFIGURATION_CLASS == null ?
                                            Optional.<ReflectionUtils.ConstructorWrapper<?>>absent() :
                                            Optional.<ReflectionUtils.ConstructorWrapper<?>>of(new ReflectionUtils.ConstructorWrapperFactory(CMS_API_ITEMCONFIGURATION_CLASS)
                                                                               .makeConstructorWrapper());

    /**
     * Describes the thirteen-parameter VideoItem constructor. The trailing comments fix the
     * argument order that createNewInstance in the full createCMSVideoItem must follow. The last
     * parameter type comes from CMS_API_ITEMCONFIGURATION_CLASS and is null when that class is
     * missing.
     */
    private static final ReflectionUtils.ConstructorWrapperFactory<VideoItem>
    VIDEO_ITEM_CONSTRUCTOR = new ReflectionUtils.ConstructorWrapperFactory<VideoItem>(
                VideoItem.class,
                String.class,               //id
                ItemLocation.class,         //location
                SortableName.class,         //sortableTitle
                Thumbnail.class,            //thumbnail
                String.class,               //personalizationKey
                String.class,               //groupKey
                Long.class,                 //size
                String.class,               //userId
                Progress.class,             //userViewProgress
                Date.class,                 //userLastAccessDate
                Progress.class,             //downloadProgress
                EnumSet.class,              //flags
                CMS_API_ITEMCONFIGURATION_CLASS); //config

    /**
     * Builds the VideoItem with the eleven-argument constructor from the same thirteen-slot array.
     * It reads by the indices of VIDEO_ITEM_CONSTRUCTOR, so params[5] (groupKey) and params[12]
     * (config) are skipped. For example, a seriesTitle given to createCMSVideoItem does not reach
     * the item when this path builds it.
     */
    private static final Function<Object[], VideoItem>
    CMS_API_VIDEOITEM_FALLBACK = new Function<Object[], VideoItem>() {
        @Override
        @Nullable
        public VideoItem apply(@Nonnull final Object[] params) {
            return new VideoItem((String)     params[0],
                                 (ItemLocation) params[1],
                                 (SortableName) params[2],
                                 (Thumbnail)    params[3],
                                 (String)       params[4],  // personalizationKey
                                 (Long)         params[6],  // size
                                 (String)       params[7],  // userId
                                 (Progress)     params[8],  // userViewProgress
                                 (Date)         params[9],  // userLastAccessDate
                                 (Progress)     params[10], // downloadProgress
                                 (EnumSet)      params[11]);
        }
    };

    /**
     * Reflective handle for VideoItem.getGroupKey, which is looked up by name;
     * getGroupKeyFromVideoItem uses it and is marked Nullable.
     */
    private static final ReflectionUtils.MethodWrapperFactory<String>
    GET_GROUPKEY = new ReflectionUtils.MethodWrapperFactory<String>(true, VideoItem.class, "getGroupKey");
    
    /**
     * Only these four DownloadStatus values have a CMS location. getItemLocation turns every other
     * status into CLOUD_ONLY.
     */
    private static final ImmutableMap<DownloadStatus, ItemLocation>
    AIV_TO_CMS_DOWNLOAD_STATUS_MAP =
            ImmutableMap.<DownloadStatus, ItemLocation>builder()
                .put(DownloadStatus.DOWNLOADING, ItemLocation.DOWNLOADING_ACTIVE)
                .put(DownloadStatus.QUEUED, ItemLocation.DOWNLOADING_QUEUED)
                .put(DownloadStatus.ERROR, ItemLocation.DOWNLOADING_ERROR_FAILED)
                .put(DownloadStatus.DOWNLOADED, ItemLocation.LOCAL)
                .build();

    /**
     * Finds a constructor declared by the class itself with exactly these parameter types. When
     * there is no match it logs and returns null, so the static fields above can hold it without
     * aborting class initialization.
     */
    private static <T> Constructor<T> getConstructorIfExists(final Class<T> target, Class<?> ... args) {
        Constructor<T> cmsApiConstructor = null;
        try {
            cmsApiConstructor = target.getDeclaredConstructor(args);
        } catch (final NoSuchMethodException e) {
            DLog.exceptionf(e, "could not find constructor for class %s (note, on some platforms, this may be expected)", target);
        }
        return cmsApiConstructor;
    }

    /**
     * Resolves the nested Kind enum by its binary name. An IllegalArgumentException from the
     * lookup is logged and yields null, so callers must null-check the field.
     */
    private static Pair<? extends Enum<?>, LibraryType> getStoreKindLibraryTypePair() {
        Pair<? extends Enum<?>, LibraryType> pair;
        try {
            final Enum<?> storeItemKind = ReflectionUtils.getEnumForClassName("com.amazon.kindle.cms.api.StoreItem$Kind", "Store");
            pair = Pair.create(storeItemKind, LibraryType.VIDEOS);
        } catch (final IllegalArgumentException e) {
            DLog.exception(e, "could not find the enum Store in class com.amazon.kindle.cms.api.StoreItem$Kind (note, on some platforms, this may be expected)");
            pair = null;
        }
        return pair;
    }
    
    /**
     * Same contract as getConstructorIfExists, but for a method declared on target itself with
     * these parameter types. Inherited methods are not found by getDeclaredMethod.
     */
    private static Method getMethodIfExists(final Class<?> target, final String methodName, Class<?> ... args) {
        Method foundMethod = null;
        try {
            foundMethod = target.getDeclaredMethod(methodName, args);
        } catch (final NoSuchMethodException e) {
            DLog.exceptionf(e, "could not find the method %s in class %s (note, on some platforms, this may be expected)", methodName, target);
        }
        return foundMethod;
    }
    
    /**
     * Short form used for a title. It validates the arguments, then derives flags, location, byte
     * size and download percentage from downloadInfo and hands everything to the full overload.
     * Example: downloadInfo null gives CLOUD_ONLY, size 0 and 0% progress. DOWNLOADED with 1000
     * bytes at 100 gives LOCAL, 1000 and 100%.
     */
    static VideoItem createCMSVideoItem(@Nonnull final String asin,
                                        @Nonnull final String title,
                                        @Nullable final String seriesTitle,
                                        @Nonnull final ContentType contentType,
                                        @Nonnull final ImmutableMap<CMSThumbnailSupplier.Type, String> thumbnailPaths,
                                        @Nonnull final Date lastAccessed,
                                        @Nullable final DownloadInfo downloadInfo,
                                        @Nonnull final String userId,
                                        final boolean shouldDisplayLastPlayedFrameOnCMS) {

        // These checks throw IllegalArgumentException or NullPointerException before any CMS
        // object is created. seriesTitle and downloadInfo are deliberately left unchecked because
        // both are Nullable.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(asin), "asin null or empty");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(title), "title null or empty");
        Preconditions.checkNotNull(contentType, "contentType");
        Preconditions.checkNotNull(thumbnailPaths, "thumbnailPaths");
        Preconditions.checkNotNull(lastAccessed, "last accessed date");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(userId), "userId null or empty");
        // Starts empty, so a content type that is neither a movie nor a season produces an item
        // with no flags. getContentTypeFromVideoItem later reads such an item back as SEASON.
        final EnumSet<VideoItem.GlobalFlag> flags = EnumSet.noneOf(VideoItem.GlobalFlag.class);

        if (ContentType.isMovie(contentType)) {
            flags.add(VideoItem.GlobalFlag.Movie);
        } else if (ContentType.isSeason(contentType)) {
            flags.add(VideoItem.GlobalFlag.Season);
        }

        final Long downloadSize;
        final int percentage;
        ItemLocation itemLocation;

        if (downloadInfo != null) {
            // The map lookup can give DOWNLOADING_ACTIVE, DOWNLOADING_QUEUED or
            // DOWNLOADING_ERROR_FAILED, but the override further down replaces those with
            // CLOUD_ONLY. For example, QUEUED becomes DOWNLOADING_QUEUED here and ends as
            // CLOUD_ONLY.
            itemLocation = getItemLocation(downloadInfo.getStatus());
            downloadSize = downloadInfo.getTotalFileSize();
            // The int cast drops any fractional part, so 42.9 would be reported as 42. The size
            // and percentage are kept even when the location is later forced to CLOUD_ONLY.
            percentage = (int) downloadInfo.getPercentage();
        } else {
            itemLocation = ItemLocation.CLOUD_ONLY;
            downloadSize = 0L;
            percentage = 0;
        }

        // The second argument is the title upper-cased with the default locale, so "Up" is stored
        // with "UP" alongside it.
        final SortableName sortableTitle = new SortableName(title, title.toUpperCase());

        // Only completed downloads are reported as local; every other state is reported as CLOUD_ONLY.
        if (itemLocation != ItemLocation.LOCAL) {
            itemLocation = ItemLocation.CLOUD_ONLY;
        }

        // Logged after the location override, so it shows the location actually sent, not the one
        // mapped from the download status.
        DLog.devf("Created CMS item: asin=%s, itemLocation=%s, downloadSize=%d, percentage=%d",
                    asin, itemLocation.toString(), downloadSize, percentage);

        // The asin doubles as id and personalizationKey, and seriesTitle becomes the group key (it
        // may be null). View progress is fixed at 0%, and the download percentage is sent as
        // downloadProgress.
        return createCMSVideoItem(asin,
                            itemLocation,
                            sortableTitle,
                            thumbnailPaths,
                            contentType,
                            asin, //personalizationKey
                            seriesTitle, //groupKey
                            downloadSize,
                            userId,
                            Progress.fromPercentage(0), //userViewProgress
                            lastAccessed, //lastViewedTime
                            Progress.fromPercentage(percentage),
                            flags,
                            shouldDisplayLastPlayedFrameOnCMS);
    }

    /**
     * Full form. It checks every non-Nullable argument except contentType, builds the thumbnail,
     * and constructs the VideoItem through the reflective constructor wrapper, with the
     * eleven-argument fallback supplied. groupKey may be null and is passed through unchecked.
     */
    static VideoItem createCMSVideoItem(@Nonnull final String id,
                                        @Nonnull final ItemLocation cmsItemLocation,
                                        @Nonnull final SortableName sortableTitle,
                                        @Nonnull final ImmutableMap<CMSThumbnailSupplier.Type, String> thumbnailPaths,
                                        @Nonnull final ContentType contentType,
                                        @Nonnull final String personalizationKey,
                                        @Nullable final String groupKey,
                                        @Nonnull final Long size,
                                        @Nonnull final String userId,
                                        @Nonnull final Progress userViewProgress,
                                        @Nonnull final Date userLastAccessDate,
                                        @Nonnull final Progress downloadProgress,
                                        @Nonnull final EnumSet<VideoItem.GlobalFlag> flags,
                                        final boolean shouldDisplayLastPlayedFrameOnCMS) {

        Preconditions.checkArgument(!Strings.isNullOrEmpty(id), "id null or empty");
        Preconditions.checkNotNull(cmsItemLocation, "cmsItemLocation");
        Preconditions.checkNotNull(sortableTitle, "sortableTitle");
        Preconditions.checkNotNull(thumbnailPaths, "thumbnailPaths");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(personalizationKey), "personalizationKey null or empty");
        Preconditions.checkNotNull(size, "size");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(userId), "userId null or empty");
        Preconditions.checkNotNull(userViewProgress, "userViewProgress");
        Preconditions.checkNotNull(userLastAccessDate, "last accessed date");
        Preconditions.checkNotNull(downloadProgress, "downloadProgress");
        Preconditions.checkNotNull(flags, "GlobalFlag set null");
        // A new wrapper is made from the factory with the fallback on every call. The argument
        // order below must match the types listed in VIDEO_ITEM_CONSTRUCTOR, and a fresh
        // ItemConfiguration from its no-argument constructor fills the config slot when that class
        // exists.
        return VIDEO_ITEM_CONSTRUCTOR
                .makeConstructorWrapper(CMS_API_VIDEOITEM_FALLBACK)
                .createNewInstance(id,                                                                                          // id
                                   cmsItemLocation,                                                                             // cmsItemLocation
                                   sortableTitle,                                                                               // sortableTitle
                                   createContentThumbnail(thumbnailPaths, contentType, shouldDisplayLastPlayedFrameOnCMS),      // thumbnail
                                   personalizationKey,                                                                          // personalizationKey
                                   groupKey,                                                                                    // groupKey
                                   size,                                                                                        // bytes
                                   userId,                                                                                      // userId
                                   userViewProgress,                                                                            // userViewProgress
                                   userLastAccessDate,                                                                          // userLastAccessDate
                                   downloadProgress,                                                                            // downloadProgress
                                   flags,                                                                                       // flags
                                   CMS_API_ITEMCONFIGURATION_CONSTRUCTOR.isPresent() ? CastUtils.castTo(CMS_API_ITEMCONFIGURATION_CONSTRUCTOR.get().createNewInstance(), CMS_API_ITEMCONFIGURATION_CLASS) : null);
    }

    /**
     * Sends all five arguments through ADD_TO_CAROUSEL with the four-argument fallback attached.
     * On the fallback path isAccessed is ignored and a CommunicationException is logged rather
     * than rethrown.
     */
    static void addToCarousel(final CMSServer server, final String userId, final Uri libraryUri, final String id, final boolean fromUser, final boolean isAccessed) throws CommunicationException {
        ADD_TO_CAROUSEL.createForInstance(server, ADD_TO_CAROUSEL_FALLBACK).call(userId, libraryUri, id, fromUser, isAccessed);
    }

    /**
     * Adds null checks around Update.updateItem; any CommunicationException from the update goes
     * to the caller.
     */
    static void updateCMSVideoItem(final Update update, final VideoItem videoItem) throws CommunicationException {
        Preconditions.checkNotNull(update, "update");
        Preconditions.checkNotNull(videoItem, "videoItem");
        update.updateItem(videoItem);
    }

    /**
     * Removes the entry keyed by userId, the VideoItem library URI and asin. Store items live
     * under StoreItem's library URI, so this call does not reach them.
     */
    public static void deleteCMSItem(final Update update, final String asin, final String userId) throws CommunicationException {
        Preconditions.checkNotNull(update);
        Preconditions.checkArgument(!Strings.isNullOrEmpty(asin));
        Preconditions.checkArgument(!Strings.isNullOrEmpty(userId));

        DLog.devf("Deleting CMS item: asin=%s, userId=%s", asin, userId);
        update.deleteItem(userId, VideoItem.getLibraryUri(), asin);
    }

    /**
     * Null-safe close that logs a CommunicationException instead of throwing, so it can run in a
     * finally block without hiding an earlier exception.
     */
    public static void closeUpdate(final Update update) {
        if (update != null) {
            try {
                update.close();
            } catch (final CommunicationException cause) {
                DLog.exception(cause, "unable to close update cleanly");
            }
        }
    }

    /**
     * Returns the shared CMS image directory plus this package name, for example "/shared" and
     * package "a.b" giving "/shared/a.b". It creates that directory with any missing parents when
     * absent. A failed mkdirs is only logged, and the path is still returned.
     */
    public static String getCMSImageCachePath(final Context context) {
        final StringBuilder stringBuilder = new StringBuilder(CMSApi.getSharedImageDirectory().getAbsolutePath())
                                        .append(File.separator)
                                        .append(context.getPackageName());
        final String cmsCachePath = stringBuilder.toString();
        final File imageDir = new File(cmsCachePath);
        if (!imageDir.exists()) {
            final boolean directoriesCreated = imageDir.mkdirs();
            if (!directoriesCreated) {
                DLog.error("Unable to create CMS com.amazon.avod directory for CMS images.");
            }
        }
        return cmsCachePath;
    }

    /**
     * Appends a file name to the directory path, so "poster.png" gives "/shared/a.b/poster.png".
     * It goes through the method above, so the directory is also created when missing.
     */
    public static String getCMSImageCachePath(final Context context, final String filename) {
        return new StringBuilder(getCMSImageCachePath(context)).append(File.separator).append(filename).toString();
    }

    /**
     * Does nothing unless all four reflective members it needs were resolved. When they were, it
     * writes the store item with updateItem first and then, only for a user-added item, pins it to
     * the carousel.
     */
    static void createCMSStoreItemAndUpdate(final CMSServer server, final Update update, final CMSStoreItemDelegate storeItemDelegate, final String userId) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(userId), "User id cannot be null or empty");
        if (CMS_API_STOREITEM_CONSTRUCTOR != null && CMS_API_STORE_THUMBNAIL_CONSTRUCTOR != null && 
                CMS_API_THUMBNAIL_MODEL_GET_URI_METHOD != null && CMS_API_STORE_KIND_LIBRARY_TYPE_PAIR != null) {
            // The delegate calls and thumbnail creation run before the try block, so an exception
            // thrown by the delegate reaches the caller.
            final String storeItemId = storeItemDelegate.getCMSStoreItemId();
            final SortableName title = createCMSStoreItemTitle(storeItemDelegate);
            final Date userLastAccessDate = storeItemDelegate.getCMSStoreItemLastAccessedDate();
            final boolean isAddedByUser = storeItemDelegate.isAddedByUser();
            // Fixed sync identifier strings, passed as given.
            final SyncIdentifier syncIdentifier = new SyncIdentifier("AIV", "AIV", "APP");
            // Can be null if the reflective thumbnail creation failed; the null is passed on into
            // the StoreItem constructor unchanged.
            final Thumbnail thumbnail = createCMSStoreItemThumbnail(storeItemDelegate);
            try {
                DLog.devf("Creating store item with storeItemId = %s, title = %s, userId = %s, userLastAccessDate = %s",
                                                                      storeItemId,                   title,  userId,  userLastAccessDate);
                // The argument order follows the parameter types given to getConstructorIfExists
                // for CMS_API_STOREITEM_CONSTRUCTOR.
                final StoreItem storeItem = CMS_API_STOREITEM_CONSTRUCTOR.newInstance(storeItemId,
                                                                       title,
                                                                       thumbnail,
                                                                       CMS_API_STORE_KIND_LIBRARY_TYPE_PAIR,
                                                                       userId,
                                                                       userLastAccessDate,
                                                                       syncIdentifier);
                update.updateItem(storeItem);
                // Only a user-added item is pinned, and it is reported as both fromUser and
                // isAccessed. For example, isAddedByUser true sends true, true.
                if (isAddedByUser) {
                    // isAccessed is always equal to isAddedByUser, so both booleans passed to
                    // addToCarousel are true.
                    final boolean isAccessed = isAddedByUser;
                    CMSHelper.addToCarousel(server, userId, StoreItem.getLibraryUri(), storeItemId, isAddedByUser, isAccessed);
                }
            } catch (final IllegalArgumentException e) {
                DLog.exception(e, "Could not create the storeitem.");
            } catch (final InstantiationException e) {
                DLog.exception(e, "Could not create the storeitem.");
            } catch (final IllegalAccessException e) {
                DLog.exception(e, "Could not create the storeitem.");
            } catch (final InvocationTargetException e) {
                DLog.exception(e, "Could not create the storeitem.");
            } catch (final Exception e) {
                DLog.exception(e, "Could not create the storeitem.");
            }
        }
    }
    
    /**
     * Builds the store item thumbnail from the delegate's large and small image paths and a model
     * URI made from the app grid and carousel scenes. The content type plays no part. The two
     * texture path lists are passed empty, and any reflective failure returns null.
     */
    private static Thumbnail createCMSStoreItemThumbnail(final CMSStoreItemDelegate storeItem) {
        final List<String> largeTexturePaths = Lists.newArrayList();
        final List<String> smallTexturePaths = Lists.newArrayList();
        try {
            final String largeTextureUrl = storeItem.getCMSStoreImagePath(CMSThumbnailSupplier.Type.LARGE);
            final String smallTextureUrl = storeItem.getCMSStoreImagePath(CMSThumbnailSupplier.Type.SMALL);
            final String gridIconScene = SceneType.APP_GRID_ICON_SCENE.getScene();
            final String carouselIconScene = SceneType.APP_CAROUSEL_ICON_SCENE.getScene();
            // Invoked with a null receiver because createModelUri is looked up as a static method.
            // The arguments are the asset path, the grid scene and then the carousel scene.
            final Uri uri = (Uri) CMS_API_THUMBNAIL_MODEL_GET_URI_METHOD.invoke(null, URI_PATH, gridIconScene, carouselIconScene);
            return CMS_API_STORE_THUMBNAIL_CONSTRUCTOR.newInstance(largeTextureUrl, smallTextureUrl, Strings.nullToEmpty(""), uri, largeTexturePaths, smallTexturePaths);
        } catch (final InstantiationException e) {
            DLog.exception(e, "Could not create the thumbnail with the list of the Urls.");
        } catch (final IllegalAccessException e) {
            DLog.exception(e, "Could not create the thumbnail with the list of the Urls.");
        }  catch (final IllegalArgumentException e) {
            DLog.exception(e, "Could not create the thumbnail with the list of the Urls.");
        } catch (final InvocationTargetException e) {
            DLog.exception(e, "Could not create the thumbnail with the list of the Urls.");
        }
        return null;
    }
    
    /**
     * Uses the three-argument SortableName with a language tag, unlike the two-argument one used
     * for video titles.
     */
    private static SortableName createCMSStoreItemTitle(final CMSStoreItemDelegate storeItem) {
        final CMSStoreItem.CMSStoreItemTitle storeitemTitle = storeItem.getCMSStoreItemTitle();
        return new SortableName(storeitemTitle.getDisplayTitle(), storeitemTitle.getSortTitle(), storeitemTitle.getLanguageTag());
    }

    /**
     * Prefers the four-argument Thumbnail built from texture lists and a model URI. It falls back
     * to the three-argument constructor when the reflective members are missing or building the
     * thumbnail throws. Example: with the flag true and a non-empty last-played URL, the small
     * list becomes [small, lastPlayed] and the large scene is the with-frame one.
     */
    private static Thumbnail createContentThumbnail(final ImmutableMap<CMSThumbnailSupplier.Type, String> thumbnailPaths, final ContentType contentType, final boolean shouldDisplayLastPlayedFrameOnCMS) {
        final String largeTextureUrl = thumbnailPaths.get(CMSThumbnailSupplier.Type.LARGE);
        final String smallTextureUrl = thumbnailPaths.get(CMSThumbnailSupplier.Type.SMALL);
        final String exploreTextureUrl = thumbnailPaths.get(CMSThumbnailSupplier.Type.EXPLORE);
        
        if (CMS_API_THUMBNAIL_CONSTRUCTOR != null && CMS_API_THUMBNAIL_MODEL_GET_URI_METHOD != null) {
            final List<String> largeTexturePaths = Lists.newArrayList();
            // LAST_PLAYED_FRAME is read only here. getThumbnailPathsFromVideoItem never puts it in
            // a map, so items rebuilt from an existing VideoItem have no last-played frame.
            final String lastPlayedFrameTextureUrl = thumbnailPaths.get(CMSThumbnailSupplier.Type.LAST_PLAYED_FRAME);
            // Null or empty URLs are skipped, so a list may be passed to the constructor empty.
            addStringToListIfNotNullAndNotEmpty(largeTexturePaths, largeTextureUrl);

            final List<String> smallTexturePaths = Lists.newArrayList();
            //On Small Texture Url, we always set smallTextureUrl
            addStringToListIfNotNullAndNotEmpty(smallTexturePaths, smallTextureUrl);
            if (shouldDisplayLastPlayedFrameOnCMS) {
            // On Small Texture Url, if we have a valid last played frame
            // we should add it too
                addStringToListIfNotNullAndNotEmpty(smallTexturePaths, lastPlayedFrameTextureUrl);
            }
            try {
                // The URI is computed inside the try block, so a failure of the reflective
                // createModelUri call also leads to the three-argument constructor.
                final Uri uri = getContentThumbnailUri(contentType, lastPlayedFrameTextureUrl, shouldDisplayLastPlayedFrameOnCMS);
                return CMS_API_THUMBNAIL_CONSTRUCTOR.newInstance(largeTexturePaths, smallTexturePaths, exploreTextureUrl, uri);
            } catch (final InstantiationException e) {
                DLog.exception(e, "Could not create the thumbnail with the list of the Urls. Using the old constructor.");
            } catch (final IllegalAccessException e) { 
                DLog.exception(e, "Could not create the thumbnail with the list of the Urls. Using the old constructor.");
            }  catch (final IllegalArgumentException e) {
                DLog.exception(e, "Could not create the thumbnail with the list of the Urls. Using the old constructor.");
            } catch (final InvocationTargetException e) {
                DLog.exception(e, "Could not create the thumbnail with the list of the Urls. Using the old constructor.");
            }
        }
        // Reached when the reflective members are missing or any caught exception occurred. The
        // last-played frame and the scenes are not used on this path, and null map values are
        // passed through as they are.
        return new Thumbnail(largeTextureUrl, smallTextureUrl, exploreTextureUrl);
    }

    /**
     * The small scene depends only on the content type. The large scene also depends on whether a
     * last-played frame URL is present and allowed. The scenes are passed as the second and third
     * arguments of createModelUri.
     */
    private static Uri getContentThumbnailUri(final ContentType contentType, final String lastPlayedFrameTextureUrl, final boolean shouldDisplayLastPlayedFrameOnCMS) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        final String smallScene = SceneType.getSmallScene(contentType);
        final String largeScene = SceneType.getLargeScene(contentType, lastPlayedFrameTextureUrl, shouldDisplayLastPlayedFrameOnCMS);
        return (Uri) CMS_API_THUMBNAIL_MODEL_GET_URI_METHOD.invoke(null, URI_PATH, smallScene, largeScene);
    }

    /**
     * Skips both null and "", so the CMS lists never contain blank entries.
     */
    private static void addStringToListIfNotNullAndNotEmpty(final List<String> listToAdd, final String stringToAdd) {
        if (!Strings.isNullOrEmpty(stringToAdd)) {
            listToAdd.add(stringToAdd);
        }
    }

    /**
     * Holds the scene files used for the CMS thumbnails:
     *
     * - The movie or tvseason large image (icon_movies.scene or icon_tvseason.scene)
     * - The movie or tvseason grid image (ic_movie_appsgrid.scene or ic_tvseason_appsgrid.scene)
     * - The store item's carousel icon (icon_videostore_movie.scene)
     * - The store item's app grid icon (ic_videos_appsgrid.scene)
     */
    private static enum SceneType {

        /**
         * The with-frame and without-frame constants hold the same file names. getLargeScene
         * therefore returns the same string for a given content type whichever branch it takes.
         */
        MOVIE_SCENE_WITH_LAST_PLAYED_FRAME("icon_movies.scene"),
        TV_SCENE_WITH_LAST_PLAYED_FRAME("icon_tvseason.scene"),
        MOVIE_SCENE_WITHOUT_LAST_PLAYED_FRAME("icon_movies.scene"),
        TV_SCENE_WITHOUT_LAST_PLAYED_FRAME("icon_tvseason.scene"),
        APP_GRID_MOVIE_SCENE("ic_movie_appsgrid.scene"),
        APP_GRID_TV_SCENE("ic_tvseason_appsgrid.scene"),
        APP_CAROUSEL_ICON_SCENE("icon_videostore_movie.scene"),
        APP_GRID_ICON_SCENE("ic_videos_appsgrid.scene");

        /**
         * Scene file name, fixed at construction and read only through getScene.
         */
        private final String mScene;

        /**
         * Rejects a null file name with NullPointerException when the enum constants are
         * initialized.
         */
        private SceneType(@Nonnull final String scene) {
            this.mScene = Preconditions.checkNotNull(scene, "Scene cannnot be null.");
        }

        private String getScene() {
            return this.mScene;
        }

        /**
         * Picks a with-frame scene only when the URL is non-empty and the flag is true. Example:
         * movie, "frame.png", true gives icon_movies.scene. Any content type that is not a movie
         * gets a tvseason scene.
         */
        private static String getLargeScene(final ContentType contentType, final String lastPlayedFrameImageUrl, final boolean shouldDisplayLastPlayedFrameOnCMS) {
            final boolean isMovie = ContentType.isMovie(contentType);
            if (!Strings.isNullOrEmpty(lastPlayedFrameImageUrl) && shouldDisplayLastPlayedFrameOnCMS) {
                return (isMovie ? MOVIE_SCENE_WITH_LAST_PLAYED_FRAME : TV_SCENE_WITH_LAST_PLAYED_FRAME).getScene();
            } else {
                return (isMovie ? MOVIE_SCENE_WITHOUT_LAST_PLAYED_FRAME : TV_SCENE_WITHOUT_LAST_PLAYED_FRAME).getScene();
            }
        }

        /**
         * Any content type that is not a movie, seasons included, maps to the tvseason grid scene.
         */
        private static String getSmallScene(final ContentType contentType) {
            return (ContentType.isMovie(contentType)) ? APP_GRID_MOVIE_SCENE.getScene() : APP_GRID_TV_SCENE.getScene();
        }
    }

    /**
     * A null or unmapped status gives CLOUD_ONLY, since an ImmutableMap never contains a null key.
     * For example, DOWNLOADED gives LOCAL and QUEUED gives DOWNLOADING_QUEUED.
     */
    static ItemLocation getItemLocation(final DownloadStatus downloadStatus) {
        return (AIV_TO_CMS_DOWNLOAD_STATUS_MAP.containsKey(downloadStatus)) ?
                                          AIV_TO_CMS_DOWNLOAD_STATUS_MAP.get(downloadStatus) :
                                          (ItemLocation.CLOUD_ONLY);
    }
    
    /**
     * Goes through the reflective getGroupKey handle and may return null.
     */
    @Nullable
    static String getGroupKeyFromVideoItem(final VideoItem videoItem) {
        return GET_GROUPKEY.createForInstance(videoItem).call();
    }
    
    /**
     * Anything without the Movie flag is treated as SEASON, including an item with no flags at
     * all.
     */
    static ContentType getContentTypeFromVideoItem(final VideoItem videoItem) {
        final EnumSet<VideoItem.GlobalFlag> flags = videoItem.getFlags();
        return flags.contains(VideoItem.GlobalFlag.Movie) ? ContentType.MOVIE : ContentType.SEASON;
    }
    
    /**
     * Reverse of the thumbnail input, used to rebuild an item from an existing VideoItem. Only
     * LARGE, SMALL and EXPLORE are recovered. Blank paths are skipped, so the map may be empty.
     */
    static ImmutableMap<CMSThumbnailSupplier.Type, String> getThumbnailPathsFromVideoItem(final VideoItem videoItem) {
        final ImmutableMap.Builder<CMSThumbnailSupplier.Type, String> builder = ImmutableMap.builder();
        addImagePathToBuilderIfNotNullAndNotEmpty(builder, CMSThumbnailSupplier.Type.LARGE, videoItem.getLargeThumbnail());
        addImagePathToBuilderIfNotNullAndNotEmpty(builder, CMSThumbnailSupplier.Type.SMALL, videoItem.getSmallThumbnail());
        addImagePathToBuilderIfNotNullAndNotEmpty(builder, CMSThumbnailSupplier.Type.EXPLORE, videoItem.getExploreThumbnail());
        return builder.build();
    }
    
    /**
     * Skipping null values matters here because ImmutableMap.Builder.put throws
     * NullPointerException on a null value.
     */
    private static void addImagePathToBuilderIfNotNullAndNotEmpty(final ImmutableMap.Builder<CMSThumbnailSupplier.Type, String> builder, final CMSThumbnailSupplier.Type type, final String imagePath) {
        Preconditions.checkNotNull(builder, "Builder cannot be null");
        if (!Strings.isNullOrEmpty(imagePath)) {
            builder.put(type, imagePath);
        }
    }
}
