package com.amazon.avod.playbackclient.reactivecache;

import com.amazon.avod.config.UserConfig;
import com.amazon.avod.core.Item;
import com.amazon.avod.identity.AccountManager;
import com.amazon.avod.media.download.DownloadManager;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playbackclient.PlaybackManager;
import com.amazon.avod.playbackclient.resume.TimecodeResolver;
import com.amazon.avod.playbackclient.whispercache.PrepareType;
import com.amazon.avod.playbackclient.whispercache.WhisperCacheListManager;
import com.amazon.avod.service.BrowseServiceClient;
import com.amazon.avod.service.GetAsinDetailsServiceClient;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Reactively make decisions about whether content should be cached based on UI point it has
 * arrived at and decide if a Whispercache should go out.
 */
public class ReactiveCache {
    /**
     * All preparation and destruction work is delegated to this helper; this class decides whether
     * to call it and which source string to pass.
     */
    private final ReactiveCacheHelper mReactiveCacheHelper;

    /**
     * Injection constructor. It builds the helper from the raw dependencies, so tests use the
     * package-private constructor below to supply their own helper.
     */
    @Inject
    public ReactiveCache(final Provider<UserConfig> userConfigProvider,
            final Provider<PlaybackManager> playbackManagerProvider,
            final Provider<WhisperCacheListManager> cacheManagerProvider,
            final Provider<DataConnection> dataConnectionProvider,
            final Provider<GetAsinDetailsServiceClient> getAsinDetailsServiceClientProvider,
            final BrowseServiceClient browseServiceClient,
            final AccountManager accountManager,
            final DownloadManager downloadManager,
            final TimecodeResolver timecodeResolver) {
        this(new ReactiveCacheHelper(userConfigProvider, playbackManagerProvider,
                cacheManagerProvider, dataConnectionProvider, getAsinDetailsServiceClientProvider,
                browseServiceClient, accountManager, downloadManager, timecodeResolver));
    }

    @VisibleForTesting
    ReactiveCache(@Nonnull final ReactiveCacheHelper reactiveCacheHelper) {
        mReactiveCacheHelper = Preconditions.checkNotNull(reactiveCacheHelper);
    }

    /**
     * Gets the best episode for the given season and attempt to cache content.
     *
     * @param entryPoint
     *          UI point that has caused this prepare request.
     * @param episodes
     *          All available episodes.
     */
    public void prepareBestEpisode(@Nonnull final ReactiveCacheEntryPoint entryPoint,
            @Nonnull final ImmutableList<Item> episodes) {

        // episodes is not checked here. It reaches the helper unchanged, but only once both gates
        // below pass.
        Preconditions.checkNotNull(entryPoint);

        // endTrace must get the same trace name and level. The finally block keeps the two paired
        // on early returns and on exceptions.
        Profiler.beginTrace("ReactiveCache:prepareBestEpisode", 2);
        try {
            // A null type means this entry point is configured to prepare nothing. This check runs
            // before the WAN check, so a disabled entry point never queries the connection.
            final PrepareType prepareType = mReactiveCacheHelper.findPrepareType(entryPoint);
            if (prepareType == null) {
                DLog.logf("PrepareType for %s is set to None which means there should be no preparation.", entryPoint);
                return;
            }

            // On WAN nothing is prepared, whatever type is configured.
            if (mReactiveCacheHelper.isBlockedByWanConnection()) {
                DLog.log("Reactive Whispercache is disabled when on WAN");
                return;
            }

            // No sub-entry point here, so the source is e.g. "REACTIVE_DetailPage".
            final SourceBuilder sourceBuilder = SourceBuilder.newSourceBuilder(entryPoint);
            mReactiveCacheHelper.prepareBestEpisode(prepareType, sourceBuilder.build(), episodes);
        } finally {
            Profiler.endTrace("ReactiveCache:prepareBestEpisode", 2);
        }
    }


    /**
     * Reactively prepare an asin based upon the {@link ReactiveCacheEntryPoint}'s config.
     *
     * @param entryPoint
     *          The entry point where this component is being invoked.
     * @param asin
     *          Asin to cache if {@link ReactiveCacheEntryPoint} is set accordingly.
     */
    public void prepare(@Nonnull final ReactiveCacheEntryPoint entryPoint, @Nullable final String asin) {
        Preconditions.checkNotNull(entryPoint);

        // A null or empty asin is logged and ignored rather than thrown, unlike a null entryPoint.
        if (Strings.isNullOrEmpty(asin)) {
            DLog.errorf("Must supply an asin in order for us to attempt to cache. Received [%s] instead.", asin);
        } else {
            prepareAsinList(entryPoint, ImmutableList.of(asin));
        }
    }


    /**
     * Reactively prepare asins with each asin corresponding to a separate playback stack.
     *
     * @param entryPoint
     *          The entry point where this component is being invoked.
     * @param asinList
     *          List of asins to cache. Should have each asin belong to different episodes.
     */
    public void prepareAsinList(@Nonnull final ReactiveCacheEntryPoint entryPoint, @Nonnull final ImmutableList<String> asinList) {
        Preconditions.checkNotNull(entryPoint);
        Preconditions.checkNotNull(asinList);

        Profiler.beginTrace("ReactiveCache:prepare(asin)", 2);

        try {
            // An empty list is logged and ignored. prepareItemList instead throws on an empty
            // list.
            if (asinList.isEmpty()) {
                DLog.errorf("Must supply an asin list in order for us to attempt to cache.");
                return;
            }

            final PrepareType prepareType = mReactiveCacheHelper.findPrepareType(entryPoint);
            if (prepareType == null) {
                DLog.logf("PrepareType for %s is set to None which means there should be no preparation.", entryPoint);
                return;
            }

            if (mReactiveCacheHelper.isBlockedByWanConnection()) {
                DLog.log("Reactive Whispercache is disabled when on WAN");
                return;
            }

            final SourceBuilder sourceBuilder = SourceBuilder.newSourceBuilder(entryPoint);
            mReactiveCacheHelper.prepareForAsinList(prepareType, sourceBuilder.build(), asinList);
        } finally {
            Profiler.endTrace("ReactiveCache:prepare(asin)", 2);
        }
    }


    /**
     * Reactively prepare an {@link Item} based upon the {@link ReactiveCacheEntryPoint}'s config.
     *
     * @param entryPoint
     *          The entry point where this component is being invoked.
     * @param item
     *          The item to cache.
     */
    public void prepare(@Nonnull final ReactiveCacheEntryPoint entryPoint, @Nonnull final Item item) {
        Preconditions.checkNotNull(entryPoint);
        Preconditions.checkNotNull(item);

        // Goes through the same config and WAN gates as prepareItemList.
        prepareItemList(entryPoint, ImmutableList.of(item));
    }


    /**
     * Reactively prepare an ItemList based upon the {@link ReactiveCacheEntryPoint}'s config.
     *
     * @param entryPoint
     *          The entry point where this component is being invoked.
     * @param items
     *          The list of items to cache.
     */
    public void prepareItemList(@Nonnull final ReactiveCacheEntryPoint entryPoint, @Nonnull final ImmutableList<Item> items) {
        // The cast selects the three-argument overload with no sub-entry point.
        prepareItemList(entryPoint, (String) null, items);
    }


    /**
     * Reactively prepare an ItemList based upon the {@link ReactiveCacheEntryPoint}'s config.
     *
     * @param entryPoint
     *         The entry point where this component is being invoked.
     * @param subEntryPoint
     *         An optional string parameter that is included in whispercache requests
     * @param items
     *         The list of items to cache.
     */
    public void prepareItemList(@Nonnull final ReactiveCacheEntryPoint entryPoint, @Nullable final String subEntryPoint,
            @Nonnull final ImmutableList<Item> items) {
        Preconditions.checkNotNull(entryPoint);
        Preconditions.checkNotNull(items);
        // An empty list throws IllegalArgumentException before any trace begins.
        Preconditions.checkArgument(!items.isEmpty());

        Profiler.beginTrace("ReactiveCache:prepare(item)", 2);

        try {
            final PrepareType prepareType = mReactiveCacheHelper.findPrepareType(entryPoint);
            if (prepareType == null) {
                DLog.logf("PrepareType for %s is set to None which means there should be no preparation.", entryPoint);
                return;
            }

            if (mReactiveCacheHelper.isBlockedByWanConnection()) {
                DLog.log("Reactive Whispercache is disabled when on WAN");
                return;
            }

            final SourceBuilder sourceBuilder = SourceBuilder.newSourceBuilder(entryPoint);
            // Null leaves off the suffix. An empty string still appends the delimiter, giving e.g.
            // "REACTIVE_SearchPage_".
            if (subEntryPoint != null) {
                sourceBuilder.setSubEntryPoint(subEntryPoint);
            }

            mReactiveCacheHelper.prepareItemList(prepareType, sourceBuilder.build(), items);
        } finally {
            Profiler.endTrace("ReactiveCache:prepare(item)", 2);
        }
    }


    /**
     * Caches content for the given items.
     *
     * @param items
     *          List of video assets.
     * @param entryPoint
     *          UI point that has caused this prepare request.
     */
    public void cacheContent(@Nonnull final ImmutableList<Item> items,
            @Nonnull final ReactiveCacheEntryPoint entryPoint) {
        Preconditions.checkNotNull(items);
        Preconditions.checkNotNull(entryPoint);

        // Skips the entry-point config and the WAN gate and always uses CONTENT_CACHE. An empty
        // list is not rejected here.
        final SourceBuilder sourceBuilder = SourceBuilder.newSourceBuilder(entryPoint);
        mReactiveCacheHelper.prepareItemList(PrepareType.CONTENT_CACHE, sourceBuilder.build(), items);
    }


    /**
     * Prepare the player for playback of an item
     *
     * @param item
     *          The item to prepare the player for.
     * @param entryPoint
     *          UI point that has caused this prepare request.
     */
    public void preparePlayer(@Nonnull final Item item, @Nonnull final ReactiveCacheEntryPoint entryPoint) {
        Preconditions.checkNotNull(item);
        Preconditions.checkNotNull(entryPoint);

        // Skips the config and WAN gates and always requests PLAYER_STACK for this single item.
        final SourceBuilder sourceBuilder = SourceBuilder.newSourceBuilder(entryPoint);
        mReactiveCacheHelper.prepareItemList(PrepareType.PLAYER_STACK, sourceBuilder.build(), ImmutableList.of(item));
    }

    /**
     * Indicates all other player stacks are no longer needed and can be destroyed to free up
     * memory.
     *
     * @param entryPoint
     *          The location from which the request to destroy player stacks originated.
     */
    public void destroy(@Nonnull final ReactiveCacheEntryPoint entryPoint) {
        Profiler.beginTrace("ReactiveCache:destroy", 2);
        // entryPoint is used only in this log message, so null is not rejected.
        DLog.logf("Sending request to destroy unused player stacks for %s entry point.", entryPoint);
        mReactiveCacheHelper.destroyUnusedPlayerStacks();
        Profiler.endTrace("ReactiveCache:destroy", 2);
    }


    /**
     * Builder class that constructs the source string that identifies which part of AVOD
     * the prepare request came from.  The convention used to build the string is
     * REACTIVE_&lt;entry point name&gt;[_&lt;sub-entry point name&gt;].
     */
    @VisibleForTesting
    static class SourceBuilder {
        private static final String DELIMITER = "_";

        private static final String REACTIVE = "REACTIVE";

        private final ReactiveCacheEntryPoint mEntryPoint;

        /**
         * Stays null until setSubEntryPoint is called; a later call replaces the earlier value.
         */
        private String mSubEntryPoint;


        /**
         * Constructs a new instance to help build a source string.
         *
         * @param entryPoint
         *          The main entry point for the whispercache request, must not be {@code null}.
         *
         * @return
         *          A new instance, will not be {@code null}.
         */
        public static SourceBuilder newSourceBuilder(@Nonnull final ReactiveCacheEntryPoint entryPoint) {
            return new SourceBuilder(entryPoint);
        }


        /**
         * Constructor for the source builder.
         *
         * @param entryPoint
         *          The entry point enum value, must not be {@code null}.
         */
        private SourceBuilder(@Nonnull final ReactiveCacheEntryPoint entryPoint) {
            mEntryPoint = Preconditions.checkNotNull(entryPoint);
        }


        /**
         * Sets the sub entry point on the source builder.
         *
         * @param subEntryPoint
         *          The sub entry point of where the Whispercache request came from, must not be {@code null}.
         *
         * @return
         *          The builder for chaining.
         */
        public SourceBuilder setSubEntryPoint(@Nonnull final String subEntryPoint) {
            // An empty string is accepted and appended as-is by build.
            mSubEntryPoint = Preconditions.checkNotNull(subEntryPoint, "subEntryPoint must not be null");
            return this;
        }


        /**
         * Builds the source string from the parameters given to the builder.
         *
         * @return
         *         The total source string.
         */
        @Nonnull
        public String build() {
            final StringBuilder sb = new StringBuilder();
            // getName is used, not the enum constant name. Example: SearchPage with sub-entry
            // point "Row1" gives "REACTIVE_SearchPage_Row1"; without one it gives
            // "REACTIVE_SearchPage".
            sb.append(REACTIVE).append(DELIMITER).append(mEntryPoint.getName());

            if (mSubEntryPoint != null) {
                sb.append(DELIMITER).append(mSubEntryPoint);
            }

            return sb.toString();
        }
    }
}
