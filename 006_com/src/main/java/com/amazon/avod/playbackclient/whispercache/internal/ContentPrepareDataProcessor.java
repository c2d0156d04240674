/*
 * Builds the fetch data for caching entitled video content (URL type CONTENT). The public process
 * method validates the request and derives a TitleOwnershipModel from its item. The
 * package-private overload then combines several values into a VideoSpecification and
 * VideoOptions: a start timecode from WhisperCacheTimecodeResolver, the playback ASIN and ad
 * treatment from AsinResolver, an approved audio language list built from the user's download
 * language, and the cached logged-in account ID. All dependencies are fixed at construction: the
 * public constructor creates defaults, and the test constructor accepts injected ones.
 */
package com.amazon.avod.playbackclient.whispercache.internal;

import com.amazon.avod.config.UserConfig;
import com.amazon.avod.core.AsinResolver;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.TitleOwnershipModel;
import com.amazon.avod.core.constants.UrlType;
import com.amazon.avod.identity.AccountManager;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.download.DownloadManager;
import com.amazon.avod.media.playback.VideoOptions;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.playbackclient.resume.TimecodeResolver;
import com.amazon.avod.playbackclient.utils.MultiTrackAudioUtils;
import com.amazon.avod.playbackclient.utils.PlaybackUtils;
import com.amazon.avod.playbackclient.whispercache.WhisperCacheItem;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Extension of PrepareDataProcessor which enforces use case for video content for important invariants.
 */
public class ContentPrepareDataProcessor implements PrepareDataProcessor {

    /**
     * The same value both gates incoming requests and is passed into createVideoSpec, so every
     * spec built here requests the content URL type.
     */
    private static final UrlType EXPECTED_REQUEST_URL_TYPE = UrlType.CONTENT;

    private final AsinResolver mAsinResolver;
    /**
     * Gives the start offset in milliseconds, reset to 0 when a downloaded copy does not reach the
     * chosen timecode.
     */
    private final WhisperCacheTimecodeResolver mWhisperCacheTimecodeResolver;
    private final AccountManager mAccountManager;

    // helpers
    private final MultiTrackAudioUtils mMultiTrackAudioUtils;
    private final UserConfig mUserConfig;

    /**
     * Wraps the download manager and resume resolver into a WhisperCacheTimecodeResolver and reads
     * the shared UserConfig instance at construction time.
     */
    public ContentPrepareDataProcessor(@Nonnull final DownloadManager downloadManager,
                                       @Nonnull final TimecodeResolver timecodeResolver,
                                       @Nonnull AccountManager accountManager) {
        this(new AsinResolver(),
                new WhisperCacheTimecodeResolver(downloadManager, timecodeResolver),
                accountManager, new MultiTrackAudioUtils(),
                UserConfig.getInstance());
    }

    /**
     * Each injected dependency is null-checked, so a missing one fails here with a
     * NullPointerException naming it rather than later during processing.
     */
    @VisibleForTesting
    ContentPrepareDataProcessor(@Nonnull final AsinResolver asinResolver,
                                @Nonnull final WhisperCacheTimecodeResolver whisperCacheTimecodeResolver,
                                @Nonnull final AccountManager accountManager,
                                @Nonnull final MultiTrackAudioUtils multiTrackAudioUtils,
                                @Nonnull final UserConfig userConfig) {
        mAsinResolver = Preconditions.checkNotNull(asinResolver, "asinResolver");

        mWhisperCacheTimecodeResolver = Preconditions.checkNotNull(whisperCacheTimecodeResolver, "whisperCacheTimecodeResolver");

        mAccountManager = Preconditions.checkNotNull(accountManager, "accountManager");

        mMultiTrackAudioUtils = Preconditions.checkNotNull(multiTrackAudioUtils, "MultiTrackAudio utils cannot be null");
        mUserConfig = Preconditions.checkNotNull(userConfig, "UserConfig cannot be null");
    }

    /**
     * Generate the recommended playback options.
     *
     * @param whisperCacheItem encompasses <tt>Item</tt> info with a list of possible playback options we should
     *                         use for cache data, though implementation may choose other options that supersede this one.
     * @param audioFormat audio format to consider when constructing the playback spec
     * @return returns a PrepareData or <tt>null</tt> if a <tt>PrepareData</tt> cannot be constructed
     *         for the given <tt>whisperCacheItem</tt>
     */
    @Override
    public PrepareData process(@Nonnull final WhisperCacheItem whisperCacheItem,
                               @Nonnull final AudioFormat audioFormat) {
        Preconditions.checkNotNull(whisperCacheItem, "whisperCacheItem");
        Preconditions.checkNotNull(audioFormat, "audioFormat");
        // Any other URL type, such as a trailer, throws IllegalArgumentException;
        // InitialPrepareDataProcessor sends trailers elsewhere, but direct callers must keep to
        // this rule.
        Preconditions.checkArgument(EXPECTED_REQUEST_URL_TYPE == whisperCacheItem.getUrlType(),
                "This processor is only meant for caching entitled content, e.g. not trailer");

        final Item item = whisperCacheItem.getItem();
        final TitleOwnershipModel ownership = new TitleOwnershipModel(item);

        return process(whisperCacheItem, audioFormat, item, ownership);
    }

    /**
     * Performs no argument checks of its own, so a test calling it directly skips the URL type
     * check done by the public method.
     */
    @VisibleForTesting
    @Nullable
    PrepareData process(@Nonnull final WhisperCacheItem whisperCacheItem,
                        @Nonnull final AudioFormat audioFormat,
                        @Nonnull final Item item,
                        @Nonnull final TitleOwnershipModel ownership) {

        // Entitlement is only recorded, not enforced: an unentitled item still produces
        // PrepareData, with the flag set to false.
        final boolean isEntitledToWatch = ownership.isEntitledToWatch();
        // Uses the request's own timecode unless it is -1, otherwise the resume timecode; for
        // example, 600000 ms with only 300000 ms downloaded becomes 0.
        final long timecodeToUse = mWhisperCacheTimecodeResolver.findWhisperCacheTimecode(whisperCacheItem);

        // The same ASIN feeds both the language list and the video spec, so the two describe one
        // title.
        final String playbackAsinToUse = mAsinResolver.getPlaybackAsinToUse(item);

        // The user's preferred download audio language, together with the audio format, shapes the
        // approved streaming language list.
        final String audioLanguageToUse = mUserConfig.getAudioLanguageToDownload();
        final ImmutableList<String> approvedAudioLanguageSet = mMultiTrackAudioUtils.createStreamingLanguageList(
                playbackAsinToUse, item, audioFormat, audioLanguageToUse);
        final VideoSpecification videoSpec = PlaybackUtils.createVideoSpec(playbackAsinToUse, EXPECTED_REQUEST_URL_TYPE,
                audioFormat, approvedAudioLanguageSet, timecodeToUse);
        final Optional<String> adTreatmentToUse = mAsinResolver.getPlaybackAdTreatmentToUse(item);
        // The account ID comes from the account manager's cache and goes into the options
        // alongside the ad treatment.
        final String customerDirectedId = mAccountManager.getLoggedInAccountIDFromCache();
        // The cast fixes the static type of the null third argument.
        final VideoOptions videoOptions = PlaybackUtils.createVideoOptions(adTreatmentToUse, customerDirectedId,
                (String) null);

        return new PrepareData(whisperCacheItem, videoSpec, videoOptions, isEntitledToWatch);
    }
}
