package com.amazon.avod.clickstream;

/**
 * Builds a full refMarker from a variable part, such as the position of a tile.
 */
public interface RefMarkerFormatter {
    /**
     * @param refMarker the variable part of the refMarker.
     * @return the full refMarker.
     */
    String apply(String refMarker);
}
