package com.amazon.avod.clickstream;

/**
 * Interface for any entity that is capable of reporting the current {@link PageInfo} context.
 */
public interface PageInfoSource {
    /**
     * Get the current {@link PageInfo}. This should always be a non-null reference.
     *
     * @return reference to a non-null PageInfo.
     */
    PageInfo getPageInfo();
}
