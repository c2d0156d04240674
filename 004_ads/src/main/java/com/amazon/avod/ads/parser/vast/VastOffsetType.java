package com.amazon.avod.ads.parser.vast;

/**
 * The forms a VAST or VMAP offset takes.
 */
public enum VastOffsetType {
    /** "start": the start of the content or ad. */
    START,
    /** "end": the end of the content or ad. */
    END,
    /** "n%": a share of the duration. */
    PERCENT,
    /** "HH:MM:SS[.mmm]": a time. */
    TIME_SPAN,
    /** "#n": the n-th position among the breaks. */
    POSITION
}
