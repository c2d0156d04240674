package com.amazon.avod.core.constants;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Contains the types of restrictions that can exist on a piece of content, derived from the restriction type
 * and restriction reason sent by the service. Combinations that match none of the known pairs map to
 * {@link #OTHER_RESTRICTION}.
 */
public enum RestrictionType {
    /**
     * Selected title is not viewable because the user has not verified their age.
     */
    NEEDS_VERIFICATION("ageVerificationRequired", "ageRestrictedRating"),
    /**
     * Selected title is age restricted, and the user has not set up a pin.
     */
    NEEDS_PIN_SETUP("pinSetupRequired", "ageRestrictedRating"),
    /**
     * Selected title is age restricted, and pin entry is required to watch the title.
     */
    NEEDS_PIN_ENTRY("pinRequired", "ageRestrictedRating"),
    /**
     * Pin entry is required to watch the selected title because of its rating.
     */
    NEEDS_RATING_PIN_ENTRY("pinRequired", "rating"),
    /**
     * Selected title is not controlled by pin.
     */
    NONE("", ""),
    /**
     * It's not yet been determined whether or not we need to ask for pin.
     */
    UNDETERMINED("", ""),
    /**
     * The server has restricted the title for some other reason.
     */
    OTHER_RESTRICTION("", "");

    private final String mRestrictionType;
    private final String mRestrictionReason;

    /** Declares the RestrictionType based on the information given by the service. */
    RestrictionType(@Nonnull final String restrictionType, @Nonnull final String restrictionReason) {
        // Neither string may be null, so the equals calls in forTypeString cannot fail on a
        // constant's value.
        mRestrictionType = Preconditions.checkNotNull(restrictionType, "restrictionType cannot be null");
        mRestrictionReason = Preconditions.checkNotNull(restrictionReason, "restrictionReason cannot be null");
    }

    String getRestrictionType() {
        return mRestrictionType;
    }

    String getRestrictionReason() {
        return mRestrictionReason;
    }

    /**
     * Returns a corresponding RestrictionType given a String restrictionType and restrictionReason;
     * returns RestrictionType.OTHER_RESTRICTION if a valid match isn't found.
     */
    public static RestrictionType forTypeString(@Nonnull final String restrictionTypeString,
                                                @Nonnull final String restrictionReasonString) {
        // Matching is exact and case-sensitive on both strings.
        Preconditions.checkNotNull(restrictionTypeString, "restrictionTypeString");
        Preconditions.checkNotNull(restrictionReasonString, "restrictionReasonString");
        // Constants are checked in declaration order and the first match wins. NONE, UNDETERMINED
        // and OTHER_RESTRICTION all hold ("", ""), so an empty pair returns NONE. Reordering the
        // constants would change that result. For example, ("pinRequired", "rating") gives
        // NEEDS_RATING_PIN_ENTRY, ("pinRequired", "ageRestrictedRating") gives NEEDS_PIN_ENTRY,
        // and ("pinRequired", "other") falls through to OTHER_RESTRICTION.
        for (final RestrictionType restrictionType : values()) {
            if (restrictionType.getRestrictionType().equals(restrictionTypeString)
                    && restrictionType.getRestrictionReason().equals(restrictionReasonString)) {
                return restrictionType;
            }
        }
        // If we don't find anything, then the restriction is one we don't support.
        return RestrictionType.OTHER_RESTRICTION;
    }
    
    /**
     * @return true if the user needs to verify their age
     */
    public static boolean needsUserAgeVerification(@Nonnull final RestrictionType restrictionType) {
        return restrictionType == NEEDS_VERIFICATION;
    }

    /**
     * @return true if the user needs to set up a pin
     */
    public static boolean needsUserPinSetup(@Nonnull final RestrictionType restrictionType) {
        return restrictionType == NEEDS_PIN_SETUP;
    }

    /**
     * True for NEEDS_VERIFICATION and NEEDS_PIN_SETUP only.
     */
    public static boolean needsExternalSetup(@Nonnull final RestrictionType restrictionType) {
        return needsUserAgeVerification(restrictionType) || needsUserPinSetup(restrictionType);
    }

    public static boolean needsTitlePinEntry(@Nonnull final RestrictionType restrictionType) {
        return restrictionType == NEEDS_PIN_ENTRY || restrictionType == NEEDS_RATING_PIN_ENTRY;
    }

    /**
     * True for NEEDS_VERIFICATION, NEEDS_PIN_SETUP and NEEDS_PIN_ENTRY. NEEDS_RATING_PIN_ENTRY is
     * not included here, although needsTitlePinEntry accepts it.
     */
    public static boolean isFSK18Content(@Nonnull final RestrictionType restrictionType) {
        // For FSK18 logic, setup and pin entry are combined in one check.
        return needsExternalSetup(restrictionType) || restrictionType == NEEDS_PIN_ENTRY;
    }

    /**
     * True for NEEDS_VERIFICATION, NEEDS_PIN_SETUP and UNDETERMINED. NONE, both pin entry types
     * and OTHER_RESTRICTION return false.
     */
    public static boolean needsServerRefresh(@Nonnull final RestrictionType restrictionType) {
        return needsExternalSetup(restrictionType)
                || (restrictionType == UNDETERMINED);
    }

    /**
     * Returns true if the server has said the title should not be watchable that is not maturity setting restricted.
     * @param restrictionType the {@link RestrictionType}
     * @return true if {@link RestrictionType#OTHER_RESTRICTION} and false otherwise
     */
    public static boolean blockedFromOtherServerRestriction(@Nonnull final RestrictionType restrictionType) {
        return restrictionType == OTHER_RESTRICTION;
    }

    /**
     * Returns true if the server has said a pin must be entered to watch a title because of its rating.
     */
    public static boolean blockedFromViewingRestrictionRating(@Nonnull final RestrictionType restrictionType) {
        return restrictionType == NEEDS_RATING_PIN_ENTRY;
    }
}
