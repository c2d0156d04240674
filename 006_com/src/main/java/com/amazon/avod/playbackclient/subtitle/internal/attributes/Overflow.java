package com.amazon.avod.playbackclient.subtitle.internal.attributes;

import com.amazon.avod.util.EnumUtils;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Enumeration representing text overflow.
 */
public enum Overflow {
    VISIBLE, HIDDEN;

    // Ensures that every value has a string mapping.
    private static final ImmutableMap<String, Overflow> LOOKUP = EnumUtils.checkFullValueMapping(Overflow.class,
            ImmutableMap.of("visible", VISIBLE,
                            "hidden", HIDDEN));

    /**
     * Checks whether or not <code>attribute</code> is a valid overflow enum string.
     * @param attribute String to check for overflow correctness
     * @return True if <code>attribute</code> is a overflow enum string, false otherwise
     */
    public static boolean isValid(@Nullable final String attribute) {
        return (attribute != null && LOOKUP.containsKey(attribute));
    }

    /**
     * Returns the Overflow enum associated with <code>attribute</code>.
     * @param attribute String attribute of overflow enum
     * @return Overflow enum associated with <code>attribute</code>; throws an IAE if one couldn't be found
     */
    @Nonnull
    public static Overflow lookup(@Nonnull final String attribute) {
        // Throws NPE on null and IAE on an unknown string, where isValid returns false for both.
        // Call isValid first to avoid the exceptions.
        Preconditions.checkNotNull(attribute, "Cannot lookup a null overflow");
        Preconditions.checkArgument(LOOKUP.containsKey(attribute), "No Overflow enum exists for %s", attribute);
        return LOOKUP.get(attribute);
    }
}
