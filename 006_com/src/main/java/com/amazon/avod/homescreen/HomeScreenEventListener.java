package com.amazon.avod.homescreen;

import java.util.SortedSet;

/**
 * This class should be implemented by views that wish to be notified via a call to {@link #update}
 * when a related event occurs e.g. visibility changes, low memory or rotation.
 */
public interface HomeScreenEventListener {

    /**
     * The percentage of a section's height that must be on screen for it to count as visible.
     *
     * @return the minimum visible percentage required by this listener.
     */
    int getRequiredPercentVisible();

    /**
     * Notified by the event dispatcher when there are changes to the scroll position or the layout
     * of the sections, or other monitored events occur.
     *
     * @param visibleSet the current set of visible section indices that qualify based on the required
     *                   percentage this listener supplied via {@link #getRequiredPercentVisible}.
     * @param eventType description of why {@link #update} was called specifically.
     * @param orientation the orientation of the current screen as configured in the resources configuration.
     */
    void update(final SortedSet<Integer> visibleSet, final HomeScreenEventDispatcher.HomeScreenEventType eventType,
            final int orientation);
}
