package com.amazon.avod.clickstream;

import javax.annotation.Nullable;

/**
 * A {@link RefMarkerSource} whose refMarker and {@link PageAction} can be set.
 */
public interface RefMarkable extends RefMarkerSource {
    /**
     * @param refMarker the refMarker to report, may be null.
     */
    void setRefMarker(@Nullable String refMarker);

    /**
     * @param pageAction the page action to report, may be null.
     */
    void setPageAction(@Nullable PageAction pageAction);
}
