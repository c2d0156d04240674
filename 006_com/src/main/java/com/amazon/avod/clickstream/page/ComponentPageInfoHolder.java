package com.amazon.avod.clickstream.page;

import com.amazon.avod.clickstream.PageInfo;
import com.amazon.avod.clickstream.PageInfoSource;

import javax.annotation.Nonnull;

/**
 * A consumer/producer interface meant to manage page transitions as a modifiable collection of {@link PageInfo}s.
 * <p>
 * This should only be used by components that can reliably know that subpages are being transitioned to and from consistently.
 */
public interface ComponentPageInfoHolder extends PageInfoSource {
    /**
     * A consumer method which resets the held page info to the main page.
     * 
     * @param pageTypeID A non-null page type ID.
     */
    void resetToMainPage(@Nonnull final String pageTypeID);

    /**
     * A consumer method which transitions to the provided PageInfo.
     * 
     * @param pageTypeID A non-null page type ID.
     * @param subViewInfo The page info to transition to.
     */
    void transitionToPage(@Nonnull final String pageTypeID, @Nonnull final PageInfo subViewInfo);
}
