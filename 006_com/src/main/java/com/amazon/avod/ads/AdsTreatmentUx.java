package com.amazon.avod.ads;

/**
 * How the ads of an offer's ad treatment are presented.
 */
public enum AdsTreatmentUx {
    /** Ad-supported video: ad breaks marked on the seek bar, privacy notice on the detail page. */
    AVOD,
    /** Pre-roll ads before included or rented titles, which may offer a skip button. */
    DRAPER
}
