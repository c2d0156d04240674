package com.amazon.avod.perf;

import com.amazon.avod.cms.perf.CMSMarker;
import com.google.common.collect.ImmutableList;

/**
 * This static class contains all the metrics surrounding {@link CMSMarker}.
 */
public class CMSMetrics {

    /** {@link StateMachineMetric} to measure time from click to first frame from a CMS hosted verb. */
    private static final MarkerMetric CLICK_TO_FIRST_FRAME = new StateMachineMetric(
            "CMS-FirstFrame",
            Conditional.reset(
                    Conditional.sequence(
                            Conditional.is(CMSMarker.VERB_RECEIVED),
                            Conditional.is(PlaybackMarkers.PLAYBACK_START)),
                    Conditional.is(CMSMarker.VERB_RECEIVED)));

    /** The collection of all the CMS metrics */
    public static final ImmutableList<MarkerMetric> METRICS = ImmutableList.<MarkerMetric> of(CLICK_TO_FIRST_FRAME);
}
