package com.amazon.avod.content;

import com.amazon.avod.media.TimeSpan;

/**
 * How much of a title's content is on the device.
 */
public interface LocalContentState {
    /**
     * @param position A position in the content.
     * @return How much content, counted in content time, is available without a gap after the position.
     */
    TimeSpan getDownloadedTimeAfterPosition(TimeSpan position);

    /**
     * @param position A position in the content.
     * @return true if everything from the position to the end is available.
     */
    boolean isFullyDownloadedFrom(TimeSpan position);

    /**
     * @return The estimated number of bytes still to be fetched.
     */
    long getRemainingNeededSizeInBytes();

    /**
     * @return The estimated number of bytes of the whole content.
     */
    long getTotalNeededSizeInBytes();

    /**
     * @return The end of the available content that follows on from the start without a gap.
     */
    TimeSpan getLastAvailableTime();
}
