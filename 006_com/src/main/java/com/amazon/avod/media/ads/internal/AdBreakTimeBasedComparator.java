package com.amazon.avod.media.ads.internal;

import com.amazon.avod.media.ads.AdBreak;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Compares {@link AdBreak}s based on the start time.
 */
public class AdBreakTimeBasedComparator implements Comparator<AdBreak>, Serializable {
    /* Singleton instance */
    public static final AdBreakTimeBasedComparator INSTANCE = new AdBreakTimeBasedComparator();
    /** Generated Serial Version UID */
    private static final long serialVersionUID = -7828790436276543490L;

    /**{@inheritDoc} */
    @Override
    public int compare(final AdBreak lhs, final AdBreak rhs) {
        // Orders breaks by ascending start time. Breaks with equal start times compare as 0, so
        // their relative order depends on the sort.
        return lhs.getStartTime().compareTo(rhs.getStartTime());
    }
}
