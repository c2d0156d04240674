/*
 * Turns an ad manifest into a time-ordered list of ad breaks for one piece of primary content.
 * Each break in the manifest is built through the factory and initialized against the primary
 * content's duration. Breaks whose offset falls within that duration plus a two-second margin are
 * kept, and breaks placed beyond it are reported as errors for their pod and for every ad in them.
 * Breaks that fail to initialize are logged and reported through the primary content's reporter
 * without stopping the rest. The kept breaks are sorted by time and exposed read-only.
 */
package com.amazon.avod.media.ads.internal;

import com.amazon.avod.ads.api.AdBreakInfo;
import com.amazon.avod.ads.api.AdInfo;
import com.amazon.avod.ads.api.AdInfoErrorCode;
import com.amazon.avod.ads.api.AdManifest;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.ads.AdBreak;
import com.amazon.avod.media.ads.AdPlan;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.VideoPresentation;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * This class wraps an {@link AdManifest} from the AdManager interface. It is to be
 * treated as an adapter, translating an generic {@link AdPlan} to the implementation specific
 * {@link AdManifest}.
 */
class AdManagerBasedAdPlan implements AdPlan {
    /**
     * Allows a break slightly past the end; with 600,000 ms of content, offsets up to 602,000 ms
     * are kept.
     */
    private static final TimeSpan OFFSET_MARGIN = TimeSpan.fromMilliseconds(2000L);
    
    private final AdManagerBasedFactory mAdManagerBasedFactory;
    private final AdErrorReporter mAdErrorSender;
    /**
     * Filled and then sorted by initialize; a second initialize call appends to the existing
     * breaks instead of replacing them.
     */
    private final List<AdBreak> mBreaks = Lists.newLinkedList();
    
    private final String mAdType;
    
    public AdManagerBasedAdPlan(final AdManagerBasedFactory adManagerBasedFactory,
                                final AdErrorReporter adErrorSender,
                                final String adType) {
        this.mAdManagerBasedFactory = Preconditions.checkNotNull(adManagerBasedFactory);
        this.mAdErrorSender = Preconditions.checkNotNull(adErrorSender);
        this.mAdType = adType;
    }
    
    public AdManagerBasedAdPlan(final AdManagerBasedFactory adManagerBasedFactory,
                                final ExecutorService executorService,
                                final String adType) {
        this(adManagerBasedFactory, new AdErrorReporter(executorService), adType);
    }

    /**
     * Initializes a {@link AdPlan} with an {@link AdManifest} from the AdManager.
     * @param adPod manifest to build from
     * @param primaryContent which the manifest is associated with.
     */
    public void initialize(final AdManifest adPod, final VideoPresentation primaryContent) {
        // Reads the duration from the primary content's player, so that player must exist before
        // initialize.
        final TimeSpan primaryContentDuration = TimeSpan.fromMilliseconds(primaryContent.getPlayer().getDuration());

        for (final AdBreakInfo adBreakInfo : adPod.getAdBreaks()) {
            try {
                // Each break is initialized before the range check, so an initialization failure
                // is reported even for a break that would have been dropped.
                final AdManagerBasedAdBreak adBreak = this.mAdManagerBasedFactory.newAdBreak();
                adBreak.initialize(adBreakInfo, primaryContentDuration);

                if (isAdBreakWithinPrimaryContent(adBreakInfo, primaryContentDuration)) {
                    this.mBreaks.add(adBreak);
                } else {
                    reportAdBreakBeyondPrimaryContent(adBreakInfo, primaryContentDuration);
                }
            } catch (final MediaException e) {
                DLog.warnf("An ad break (%s) failed to initialize. Exception: %s", adBreakInfo.getId(), e);
                final String note = String.format("Ad Break Id: %s", adBreakInfo.getId());
                primaryContent.getReporter().reportError("AdBreakInitializationError", e.getMessage(), note);
            }
        }
        // Sorting happens once after all breaks are added, so the list ends up in time order
        // whatever order the manifest used.
        Collections.sort(this.mBreaks, AdBreakTimeBasedComparator.INSTANCE);
    }
    
    private void reportAdBreakBeyondPrimaryContent(final AdBreakInfo adBreakInfo, final TimeSpan primaryContentDuration) {
        DLog.logf("adBreak (%s) was not added to addPlan because it extended past primaryContent length %s, AdBreakPosition: %s.", 
                adBreakInfo.getId(), primaryContentDuration, adBreakInfo.getOffset().getDuration(primaryContentDuration.getTotalMilliseconds()));
        // The duration error goes to the pod itself and then separately to each ad in the break's
        // buffet.
        this.mAdErrorSender.sendError(adBreakInfo.getAdPod(), AdInfoErrorCode.PLAYER_EXPECTING_DIFFERENT_DURATION);
        for (AdInfo adInfo : adBreakInfo.getAdBuffet()) {
            this.mAdErrorSender.sendError(adInfo, AdInfoErrorCode.PLAYER_EXPECTING_DIFFERENT_DURATION);
        }
    }

    private boolean isAdBreakWithinPrimaryContent(final AdBreakInfo adBreakInfo, final TimeSpan primaryContentDuration) {
        // The offset is resolved against the content's duration before being compared with
        // duration plus margin; the comparison includes equality.
        final TimeSpan adBreakOffset = TimeSpan.fromMilliseconds(adBreakInfo.getOffset().getDuration(primaryContentDuration.getTotalMilliseconds()).getTotalMilliseconds());
        final TimeSpan maxAdBreakOffset = TimeSpan.add(primaryContentDuration, OFFSET_MARGIN);
        return adBreakOffset.lessThanEquals(maxAdBreakOffset);

    }

    @Override
    public List<AdBreak> getBreaks() {
        // A read-only view of the live list, so callers see breaks added by later initialize
        // calls.
        return Collections.unmodifiableList(this.mBreaks);
    }

    @Override
    public boolean isPrimePreRoll() {
        // Only these two exact, case-sensitive type strings count as prime pre-roll.
        return mAdType.equals("PrimePreRoll") || mAdType.equals("TVODPreRoll");
    }
}
