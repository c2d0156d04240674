package com.amazon.avod.clickstream;

import javax.annotation.Nonnull;

/**
 * Interface for tracking the activity's current page type and providing a mechanism for
 * transitioning the user with reportable page navigation actions.
 */
public interface PageInfoContext extends PageInfoSource {
    /**
     * Transition to a new page/view in the application.  Responsible for associating
     * {@code pageInfo} with any hierarchy elements necessary.
     *
     * @param pageInfo to associate.
     */
    void transitionTo(@Nonnull PageInfo pageInfo);
}
