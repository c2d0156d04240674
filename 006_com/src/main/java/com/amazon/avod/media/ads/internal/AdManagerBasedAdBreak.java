/*
 * Builds one ad break from an AdBreakInfo: it works out the break's start offset and its pre-,
 * mid- or post-roll position, retrieves the ad document, and turns the first ad info that loads
 * without error into a list of ad clips whose durations add up to the break's duration. initialize
 * must run before the getters, preload or event sending, because the position, info and duration
 * fields are only set there. A failure to retrieve the document is reported against the break and
 * rethrown. A failure in one ad info is reported against that info, and the next candidate is
 * tried. Tracking events run on the supplied executor.
 */
package com.amazon.avod.media.ads.internal;

import com.amazon.avod.ads.api.AdBreakErrorCode;
import com.amazon.avod.ads.api.AdBreakInfo;
import com.amazon.avod.ads.api.AdException;
import com.amazon.avod.ads.api.AdInfo;
import com.amazon.avod.ads.api.AdInfoErrorCode;
import com.amazon.avod.ads.api.AdNetworkException;
import com.amazon.avod.ads.api.AdParsingException;
import com.amazon.avod.ads.api.AdResolutionException;
import com.amazon.avod.ads.api.AdTypeException;
import com.amazon.avod.ads.api.Creative;
import com.amazon.avod.ads.api.CreativeLinear;
import com.amazon.avod.ads.api.CreativeType;
import com.amazon.avod.ads.api.Duration;
import com.amazon.avod.ads.parser.vmap.VmapTrackingEventType;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.ads.AdBreak;
import com.amazon.avod.media.ads.AdClip;
import com.amazon.avod.media.ads.AdPositionType;
import com.amazon.avod.media.ads.internal.config.AdsConfig;
import com.amazon.avod.media.framework.error.GenericMediaException;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.util.CastUtils;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;

import static com.google.common.base.Preconditions.checkNotNull;

public class AdManagerBasedAdBreak implements AdBreak {

    private final AdManagerBasedFactory mAdManagerBasedFactory;
    private final ExecutorService mExecutor;
    private final AdErrorReporter mAdErrorSender;
    private final AdsConfig mConfig;
    private final AdClipMediaFileChooser mMediaFileChooser;
    /**
     * Holds only clips that have a playable media file and pass infoUrlIsSafe; it is cleared
     * whenever a candidate ad info fails, so no partial results survive.
     */
    private final List<AdClip> mClips = Lists.newLinkedList();
    /**
     * Null until initialize runs.
     */
    private TimeSpan mRelativePosition;
    private TimeSpan mDuration = TimeSpan.ZERO;
    private AdPositionType mAdPositionType;
    private AdBreakInfo mAdBreakInfo;

    @VisibleForTesting
    AdManagerBasedAdBreak(final AdManagerBasedFactory adManagerBasedFactory, final AdsConfig config,
            final ExecutorService executor, final AdErrorReporter adErrorSender, final AdClipMediaFileChooser mediaFileChooser) {
        mAdManagerBasedFactory = checkNotNull(adManagerBasedFactory);
        mExecutor = checkNotNull(executor);
        mAdErrorSender = checkNotNull(adErrorSender);
        mConfig = checkNotNull(config);
        mMediaFileChooser = checkNotNull(mediaFileChooser);
    }

    /**
     * Uses the shared AdsConfig instance and an AdErrorReporter built on the same executor.
     */
    public AdManagerBasedAdBreak(final AdManagerBasedFactory adManagerBasedFactory,
            final ExecutorService executor, final AdClipMediaFileChooser mediaFileChooser) {
        this(adManagerBasedFactory, AdsConfig.getInstance(), executor,
                new AdErrorReporter(executor), mediaFileChooser);
    }

    /**
     * @param primaryPlaybackDuration duration of the playback, in {@link TimeSpan}.
     */
    public void initialize(final AdBreakInfo adBreakInfo, final TimeSpan primaryPlaybackDuration) throws MediaException {
        mAdBreakInfo = checkNotNull(adBreakInfo);
        // The offset is given the primary content's length in milliseconds to produce a Duration,
        // which becomes the break's start time.
        Duration adOffset = adBreakInfo.getOffset().getDuration(primaryPlaybackDuration.getTotalMilliseconds());
        mRelativePosition = TimeSpan.fromMilliseconds(adOffset.getTotalMilliseconds());
        // Must follow the start-time assignment, since calculateAdPositionType reads
        // mRelativePosition.
        mAdPositionType = calculateAdPositionType(primaryPlaybackDuration);

        try {
            // On failure the break-level error is sent first and the exception is then rethrown as
            // a MediaException, so the clip list stays empty and the duration stays zero.
            mAdBreakInfo.retrieveAdInfo();
        } catch (AdNetworkException e) {
            sendError(AdBreakErrorCode.DOCUMENT_RETRIVAL_ERROR, null);
            throw GenericMediaException.wrapIfNeeded(e);
        } catch (AdParsingException e) {
            sendError(AdBreakErrorCode.DOCUMENT_EXTRACTION_ERROR, null);
            throw GenericMediaException.wrapIfNeeded(e);
        }

        // Candidates are tried in order: every buffet entry first, then the pod. If every one
        // fails, the break ends with no clips and a zero duration.
        for (AdInfo adInfo : getOrderedAdInfos(mAdBreakInfo)) {
            try {
                if (adInfo.hasUnresolvedEntities()) {
                    adInfo.resolveExternalEntities();
                }

                // initializeClips only throws AdTypeException, so a candidate that yields no valid
                // clips still ends the search here.
                initializeClips(adInfo);
                // Stop at the first ad info that initializes without error
                break;
            } catch (final AdTypeException e) {
                mAdErrorSender.sendError(adInfo, AdInfoErrorCode.AD_TYPE_UNSUPPORTED);
                DLog.exception(e);
                mClips.clear();
            } catch (final AdResolutionException e) {
                mAdErrorSender.sendError(adInfo, AdInfoErrorCode.NO_ADS_AFTER_FOLLOWING_WRAPPER);
                DLog.exception(e);
                mClips.clear();
            } catch (final AdNetworkException e) {
                mAdErrorSender.sendError(adInfo, AdInfoErrorCode.WRAPPER_HTTP_TIMEOUT);
                DLog.exception(e);
                mClips.clear();
            } catch (final AdParsingException e) {
                mAdErrorSender.sendError(adInfo, AdInfoErrorCode.GENERAL_WRAPPER_ERROR);
                DLog.exception(e);
                mClips.clear();
            } catch (final AdException e) {
                mAdErrorSender.sendError(adInfo, AdInfoErrorCode.UNDEFINED_ERROR);
                DLog.exception(e);
                mClips.clear();
            }
        }

        // Sums only the clips that were kept, for example 15s + 10s gives a 25s break.
        for (AdClip c : mClips) {
            mDuration = TimeSpan.add(mDuration, c.getDuration());
        }
    }


    @Override
    public AdPositionType getAdPositionType() {
        return mAdPositionType;
    }

    @Override
    public TimeSpan getDuration() {
        return mDuration;
    }

    @Override
    public TimeSpan getStartTime() {
        return mRelativePosition;
    }

    @Override
    public String getId() {
        // Returns null before initialize has set the break info.
        return mAdBreakInfo != null ? mAdBreakInfo.getId() : null;
    }

    @Override
    public List<AdClip> getClips() {
        // A read-only view of the live list, not a snapshot.
        return Collections.unmodifiableList(mClips);
    }

    @Override
    public boolean isPlayed() {
        // Returns true for a break with no clips, because the loop never finds an unplayed one.
        for (AdClip c : mClips) {
            if (!c.isPlayed()) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void preload(TimeSpan adPlaybackPosition, boolean isPersistantCache) {
        // Each clip's preload offset is the time left until that clip starts. For a break at 30s
        // with playback at 10s, clips of 15s and 10s get 20s and 35s. If playback is already at or
        // past the start, offsets count from zero.
        TimeSpan adClipPlaybackPosition = TimeSpan.ZERO;
        if (getStartTime().compareTo(adPlaybackPosition) > 0) {
            adClipPlaybackPosition = TimeSpan.difference(getStartTime(), adPlaybackPosition);
        }

        // Pre-load all clips in this ad break with appropriate
        // play back position
        for (AdClip clip : getClips()) {
            clip.preload(adClipPlaybackPosition, isPersistantCache);

            // Calculate offset for next clip
            adClipPlaybackPosition = TimeSpan.add(adClipPlaybackPosition, clip.getDuration());
        }
    }

    @Override
    public void sendAdBreakStart() {
        sendEvent(VmapTrackingEventType.breakStart);
    }

    @Override
    public void sendAdBreakEnd() {
        sendEvent(VmapTrackingEventType.breakEnd);
    }

    @Override
    public void sendError(final AdBreakErrorCode errorCode, final String errorMessage) {
        // Reports against the break info with the given code; errorMessage is not passed on.
        mAdErrorSender.sendVmapError(mAdBreakInfo, errorCode);
    }

    @Override
    public AdClip findNextUnplayedClip() {
        // Returns the first unplayed clip in list order, or null when all are played or the list
        // is empty.
        for (AdClip clip : mClips) {
            if (!clip.isPlayed()) {
                return clip;
            }
        }

        return null;
    }

    private void sendEvent(final VmapTrackingEventType eventType) {
        // Needs mAdBreakInfo to be set, so this must only be called after initialize.
        DLog.logf("Sending VMAP event(%s) for AdBreakId(%s)", eventType, mAdBreakInfo.getId());

        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor, so a network failure is only logged and never reaches the
                // caller.
                try {
                    mAdBreakInfo.sendEvent(eventType);
                } catch (AdNetworkException e) {
                    DLog.exception(e, String.format("Failure to send VMAP event of type: %s", eventType));
                }
            }
        });
    }

    /**
     * Throws AdTypeException for a non-linear creative unless the config says to ignore such
     * creatives; otherwise it builds one clip per usable linear creative.
     */
    private void initializeClips(final AdInfo adInfo) throws AdTypeException {
        // Need to reinitialize to avoid duplicate ads play back
        mClips.clear();

        //For each displayableAd
        //For each displayableCreative
        for (AdInfo displayableAd : adInfo.getDisplayableAds()) {
            for (Creative displayableCreative : displayableAd.getDisplayableCreatives()) {
                // When unsupported types are ignored, the creative is skipped with a warning and
                // the rest are still processed.
                if (displayableCreative.getCreativeType() != CreativeType.linear) {
                    if (!mConfig.getIgnoreUnsupportedCreativeTypes()) {
                        throw new AdTypeException(String.format("Received a creative that is not a linear: type: %s, adId: %s", displayableCreative.getCreativeType(), displayableCreative.getAdInfo().getAdId()));
                    }
                    DLog.warn(String.format("Received an unsupported creative type %s", displayableCreative.getCreativeType()));
                } else {
                    final AdManagerBasedAdClip adClip = mAdManagerBasedFactory.newAdClip();
                    CreativeLinear linearAd = CastUtils.castTo(displayableCreative, CreativeLinear.class);
                    adClip.initialize(linearAd);

                    // The media file check comes first; a rejected clip sends its own error and is
                    // dropped, and only clips that pass both checks are kept.
                    if (!mMediaFileChooser.hasPlayableFile(linearAd.getMediaFiles())) {
                        adClip.sendError(AdInfoErrorCode.MEDIA_FILE_NOT_SUPPORTED);
                    } else if (adClip.infoUrlIsSafe()) {
                        mClips.add(adClip);
                    } else {
                        adClip.sendError(AdInfoErrorCode.GENERAL_LINEAR_ERROR);
                    }
                }
            }
        }

        // An empty result is only logged; it is not treated as a failure, so initialize does not
        // try another candidate.
        if (mClips.isEmpty()) {
            DLog.logf("This ad break has no valid ads. AdId: %s", adInfo.getAdId());
        }
    }

    private AdPositionType calculateAdPositionType(TimeSpan primaryPlaybackDuration) {
        // A zero offset gives PRE_ROLL, an offset strictly between zero and the content length
        // gives MID_ROLL, and anything else is POST_ROLL. For example, a 600s offset in 600s
        // content is POST_ROLL.
        return mRelativePosition.isZero() ? AdPositionType.PRE_ROLL :
               mRelativePosition.greaterThan(TimeSpan.ZERO) && mRelativePosition.lessThan(primaryPlaybackDuration) ? AdPositionType.MID_ROLL :
               AdPositionType.POST_ROLL;
    }

    @Nonnull
    private List<AdInfo> getOrderedAdInfos(final AdBreakInfo adBreak) {
        // Copies the buffet into a new list so that appending the pod leaves the break info's list
        // unchanged; the pod goes last and is only tried after every buffet entry.
        List<AdInfo> adInfos = Lists.newArrayList(adBreak.getAdBuffet());

        AdInfo adPod = adBreak.getAdPod();
        if (adPod != null) {
            adInfos.add(adPod);
        }
        return adInfos;
    }

}
