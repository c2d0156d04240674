package com.amazon.avod.playbackclient.subtitle.internal;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The attributes of a subtitle (TTML) document that the parser knows, by their local names
 * ("xml:id" is "id", "tts:origin" is "origin", ...).
 */
enum SubtitleAttribute {
    ID("id"),
    LANGUAGE("lang"),
    BEGIN("begin"),
    END("end"),
    STYLE("style"),
    REGION("region"),
    ORIGIN("origin"),
    EXTENT("extent"),
    OVERFLOW("overflow"),
    UNRECOGNIZED(null);

    private final String mAttributeName;

    SubtitleAttribute(@Nullable final String attributeName) {
        mAttributeName = attributeName;
    }

    /**
     * @param attributeName An attribute's local name.
     * @return The matching attribute, or {@link #UNRECOGNIZED}.
     */
    @Nonnull
    static SubtitleAttribute findMatch(@Nullable final String attributeName) {
        if (attributeName != null) {
            for (final SubtitleAttribute attribute : values()) {
                if (attributeName.equals(attribute.mAttributeName)) {
                    return attribute;
                }
            }
        }
        return UNRECOGNIZED;
    }
}
