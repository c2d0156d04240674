package com.amazon.avod.playbackclient.subtitle.internal;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The elements of a subtitle (TTML) document that the parser knows, by their local names.
 * Containers the parser reads through (head, styling, layout, div) are known too, so that their
 * content is not skipped.
 */
enum SubtitleTag {
    TT("tt"),
    HEAD("head"),
    STYLING("styling"),
    LAYOUT("layout"),
    BODY("body"),
    DIV("div"),
    P("p"),
    SPAN("span"),
    BR("br"),
    STYLE("style"),
    REGION("region"),
    UNRECOGNIZED(null);

    private final String mTagName;

    SubtitleTag(@Nullable final String tagName) {
        mTagName = tagName;
    }

    /**
     * @param tagName An element's local name.
     * @return The matching tag, or {@link #UNRECOGNIZED}.
     */
    @Nonnull
    static SubtitleTag findMatch(@Nullable final String tagName) {
        if (tagName != null) {
            for (final SubtitleTag tag : values()) {
                if (tagName.equals(tag.mTagName)) {
                    return tag;
                }
            }
        }
        return UNRECOGNIZED;
    }
}
