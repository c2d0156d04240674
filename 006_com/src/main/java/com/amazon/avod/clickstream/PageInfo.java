package com.amazon.avod.clickstream;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Stores contextual information about the currently active page for clickstream reporting
 * purposes.
 */
public interface PageInfo {
    /**
     * @return The {@link PageType} for this page, never {@code null}.
     */
    @Nonnull PageType getPageType();

    /**
     * An ID that is used to uniquely identify a single instance of the page type.
     *
     * @return A string representing the page type id or {@code null} if the current page type does
     *     not require an id.
     */
    @Nullable String getPageTypeID();

    /**
     * @return the source of the page type id, nullable.
     */
    @Nullable PageTypeIDSource getPageTypeIDSource();

    /**
     * @return a map containing reportable data representing the current state of the current page
     *     implementing this interface, guaranteed never to be {@code null}.
     */
    @Nonnull Map<String, String> getReportableData();

    /**
     * @return sub page type, nullable.
     */
    @Nullable SubPageType getSubPageType();
}
