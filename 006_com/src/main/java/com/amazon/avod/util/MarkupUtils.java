package com.amazon.avod.util;

import android.text.Html;

import javax.annotation.Nullable;

/**
 * Turns text that carries HTML markup and entities (as review texts from the service do) into
 * plain text.
 */
public final class MarkupUtils {
    private MarkupUtils() {
    }

    /**
     * @param markup text with HTML tags and entities, for example "Great&amp;fun<br/>Loved it"
     * @return the plain text, for example "Great&amp;fun" with a line break before "Loved it"; null
     *         for null
     */
    @Nullable
    public static String format(@Nullable final String markup) {
        if (markup == null) {
            return null;
        }
        return Html.fromHtml(markup).toString().trim();
    }
}
