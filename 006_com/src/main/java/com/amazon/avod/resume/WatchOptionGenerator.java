package com.amazon.avod.resume;

import android.app.Activity;

import com.amazon.avod.core.AsinResolver;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.TitleOffers;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.download.ClientDownloadInfo;
import com.amazon.avod.download.ClientDownloadManager;
import com.amazon.avod.media.download.DownloadInfo;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playbackclient.resume.TimecodeResolver;
import com.amazon.avod.playbackclient.utils.ReadyToWatchUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;
import javax.inject.Inject;

/**
 * <p>Returns appropriate WatchOptions for playable Items or batches of Items.</p>
 */
public class WatchOptionGenerator {

    /**
     * Profiler trace names. Each beginTrace below is opened inside a try and closed in its finally
     * with the same name and level, so a trace is ended even when a precondition throws.
     */
    private static final String GET_WATCH_OPTIONS = "WatchOptionGenerator:GetWatchOptions";
    private static final String GET_WATCH_OPTIONS_BATCH = "WatchOptionGenerator:GetWatchOptionsBatch";
    private static final String TRACE_NAME_PREFIX = "WatchOptionGenerator";

    private final TimecodeResolver mTimecodeResolver;
    private final ClientDownloadManager mClientDownloadManager;
    private final AsinResolver mAsinResolver;
    private final TimecodeChoiceBasedWatchOptionGenerator<Item> mWatchOptionsComposer;

    /**
     * This is not final and neither constructor sets it. Both public getters throw
     * IllegalStateException until setWatchOptionSelectedListener has been called.
     */
    private WatchOptionSelectedListener<Item> mSelectedListener;

    /**
     * Constructs a new <code>WatchOptionGenerator</code> instance.
     *
     * @param timecodeResolver the {@link TimecodeResolver} to use.
     * @param clientDownloadManager  the {@link ClientDownloadManager} to use.
     */
    @Inject
    public WatchOptionGenerator(@Nonnull final TimecodeResolver timecodeResolver,
            @Nonnull final ClientDownloadManager clientDownloadManager) {
        // Injected construction always creates its own AsinResolver. Only the package-private
        // constructor lets a caller supply one.
        this(timecodeResolver, clientDownloadManager, new AsinResolver());
    }

    /**
     * Constructs a new <code>WatchOptionGenerator</code> instance. This constructor is primarily to be
     * used for testing.
     *
     * @param timecodeResolver the {@link TimecodeResolver} to use.
     * @param clientDownloadManager  the {@link ClientDownloadManager} to use.
     * @param asinResolver the {@link AsinResolver} to use.
     */
    @VisibleForTesting
    WatchOptionGenerator(@Nonnull final TimecodeResolver timecodeResolver,
                         @Nonnull final ClientDownloadManager clientDownloadManager,
                         @Nonnull final AsinResolver asinResolver) {
        mTimecodeResolver = Preconditions.checkNotNull(timecodeResolver);
        mClientDownloadManager = Preconditions.checkNotNull(clientDownloadManager);
        mAsinResolver = Preconditions.checkNotNull(asinResolver);
        // The factory is an inner class, so each option reads mSelectedListener when the option is
        // created, not when this generator is built.
        mWatchOptionsComposer = new TimecodeChoiceBasedWatchOptionGenerator<>(new ItemBasedWatchOptionFactory());
    }

    /**
     * The listener should be set before any other methods are used.
     */
    public void setWatchOptionSelectedListener(@Nonnull final WatchOptionSelectedListener<Item> selectedListener) {
        mSelectedListener = Preconditions.checkNotNull(selectedListener);
    }

    /**
     * Return a WatchOptions instance based on the best possible timecode that could be chosen.
     */
    public WatchOptions getWatchOptions(@Nonnull final Item item) {
        try {
            Profiler.beginTrace(GET_WATCH_OPTIONS, 2);
            Preconditions.checkState(mSelectedListener != null,
                    "Select listener has not been set.");
            Preconditions.checkNotNull(item, "Item must not be null.");

            // Items that are not eligible return the shared empty instance before any timecode
            // lookup happens.
            if (!shouldGenerateWatchOptions(item)) {
                return WatchOptions.NO_WATCH_OPTIONS;
            }

            final TimecodeResolver.TimecodeChoice timecodeChoice = mTimecodeResolver.getResumeTimecodeFromItem(item);
            return mWatchOptionsComposer.getWatchOptions(item, timecodeChoice);
        } finally {
            Profiler.endTrace(GET_WATCH_OPTIONS, 2);
        }
    }

    /**
     * Similar to
     * {@link #getWatchOptions(Item)},
     * except for a batch of items.
     *
     * @return The list of {@link WatchOptions}, 1:1 ordered corresponding to input.
     * The WatchOption list will be set to {@link WatchOptions#NO_WATCH_OPTIONS} for
     * any {@link Item} that should not get watch options.
     */
    public ImmutableList<WatchOptions> getWatchOptionsBatch(@Nonnull final ImmutableList<Item> items) {
        try {
            Profiler.beginTrace(GET_WATCH_OPTIONS_BATCH, 2);
            Preconditions.checkState(mSelectedListener != null,
                    "Select listener has not been set.");
            Preconditions.checkNotNull(items, "Items must not be null.");

            final ImmutableList.Builder<WatchOptions> builder = ImmutableList.builder();
            // Timecodes are resolved for every item, including skipped ones, so index i here lines
            // up with items.get(i). If this list is shorter than items, get(i) throws
            // IndexOutOfBoundsException. An empty items list yields an empty result.
            final ImmutableList<TimecodeResolver.TimecodeChoice> timecodeChoices = mTimecodeResolver.getBatchedResumeTimecodes(items);
            for (int i = 0; i < items.size(); i++) {
                final Item item = items.get(i);
                if (!shouldGenerateWatchOptions(item)) {
                    builder.add(WatchOptions.NO_WATCH_OPTIONS);
                } else {
                    final TimecodeResolver.TimecodeChoice timecodeChoice = timecodeChoices.get(i);
                    final WatchOptions options = mWatchOptionsComposer.getWatchOptions(item, timecodeChoice);
                    builder.add(options);
                }
            }
            return builder.build();
        } finally {
            Profiler.endTrace(GET_WATCH_OPTIONS_BATCH, 2);
        }
    }

    /**
     * Only episodes and movies qualify. Among those, an item with no offers at all qualifies,
     * while an item with offers needs a content-playback offer.
     */
    private boolean shouldGenerateWatchOptions(@Nonnull final Item item) {
        final ContentType contentType = item.getContentType();

        // Only episodes and movies get watch options
        if (!ContentType.isEpisode(contentType) && !ContentType.isMovie(contentType)) {
            return false;
        }

        final TitleOffers titleOffers = item.getTitleOffers();
        if (titleOffers.size() == 0) {
            // Generate watch options if there are no title offers.
            return true;
        } else if (titleOffers.getContentPlaybackOffer() == null) {
            // Title offers without a content-playback offer get no watch options
            return false;
        }

        return true;
    }

    /**
     * The option holds the item and every collaborator it needs, so selection and enablement work
     * without the generator.
     */
    @Immutable
    private static class ItemBasedWatchOption extends AbstractWatchOption {

        private final Item mItem;
        private final WatchOptionSelectedListener<Item> mSelectedListener;
        private final AsinResolver mAsinResolver;
        private final ClientDownloadManager mClientDownloadManager;

        ItemBasedWatchOption(@Nonnull final Item item,
                             @Nonnull final WatchOptionType type,
                             final long timecode,
                             @Nonnull final WatchOptionSelectedListener<Item> selectedListener,
                             @Nonnull final AsinResolver asinResolver,
                             @Nonnull final ClientDownloadManager clientDownloadManager) {
            // Runtime is read from the item once, at construction.
            super(type, timecode, item.getRuntime());
            mItem = Preconditions.checkNotNull(item);
            mSelectedListener = Preconditions.checkNotNull(selectedListener);
            mAsinResolver = Preconditions.checkNotNull(asinResolver);
            mClientDownloadManager = Preconditions.checkNotNull(clientDownloadManager);
        }

        @Override
        public void handleSelect(@Nonnull final Activity activity, @Nonnull final String refMarker) {
            mSelectedListener.onWatchOptionSelected(activity, this, refMarker, mItem);
        }

        @Override
        public boolean isEnabled(final boolean strictTimecodeCheck) {
            // A non-strict check passes 0 instead of this option's timecode to the download
            // readiness check.
            long timecodeToUse = strictTimecodeCheck ? getTimecode() : 0;
            // The download is looked up by the resolved playback ASIN, not by the item itself.
            String playbackAsinToUse = mAsinResolver.getPlaybackAsinToUse(mItem);
            ClientDownloadInfo clientDownloadInfo = mClientDownloadManager.getDownloadInfo(playbackAsinToUse);

            // Without a download the option is enabled; otherwise the download decides.
            boolean canResumeFromTimecode = true;
            if (clientDownloadInfo != null) {
                DownloadInfo downloadInfo = clientDownloadInfo.getDownloadInfo();
                canResumeFromTimecode = ReadyToWatchUtils.canResumeFromTimecode(downloadInfo, timecodeToUse);
            }
            return canResumeFromTimecode;
        }
    }

    /**
     * This class is non-static so it can reach the enclosing generator's listener, resolver and
     * download manager.
     */
    private class ItemBasedWatchOptionFactory implements TimecodeChoiceBasedWatchOptionGenerator.WatchOptionFactory<Item> {

        @Override
        public IWatchOption getWatchOption(@Nonnull final Item item,
                                           @Nonnull final WatchOptionType type,
                                           final long timecode) {
            Preconditions.checkNotNull(item);
            Preconditions.checkNotNull(type);
            // mSelectedListener is read at call time. If it was never set, the option
            // constructor's null check throws here.
            return new ItemBasedWatchOption(item, type, timecode, mSelectedListener, mAsinResolver, mClientDownloadManager);
        }
    }
}
