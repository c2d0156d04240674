package com.amazon.avod.secondscreen.devicepicker;

/**
 * Interface that provides the current time of a Second Screen media session.
 */
public interface TimeDataSource {
    /**
     @return The current time of the media.
     */
    public int getCurrentTime();
}
