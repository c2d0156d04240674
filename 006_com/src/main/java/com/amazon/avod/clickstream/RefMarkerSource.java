package com.amazon.avod.clickstream;

import javax.annotation.Nullable;

/**
 * An object that carries the refMarker and {@link PageAction} to report when it is used.
 */
public interface RefMarkerSource {
    /**
     * @return the refMarker of this object, or null if it has none.
     */
    @Nullable
    String getRefMarker();

    /**
     * @return the page action of this object, or null if it has none.
     */
    @Nullable
    PageAction getPageAction();
}
