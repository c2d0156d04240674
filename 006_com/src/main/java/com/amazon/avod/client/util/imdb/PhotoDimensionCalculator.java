package com.amazon.avod.client.util.imdb;

/**
 * Works out how large the photos of a row of photos can be.
 */
public interface PhotoDimensionCalculator {

    /**
     * @param columns the number of photos in a row
     * @return the size of each photo and the space between them
     */
    PhotoDimensionsAndSpacing calculatePhotoDimensions(int columns);
}
