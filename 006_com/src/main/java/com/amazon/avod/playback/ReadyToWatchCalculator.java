package com.amazon.avod.playback;

/**
 * Calculates how many seconds of content needs to be downloaded before playback can start.
 *
 * Implementations of this interface are allowed to be stateful.
 */
public interface ReadyToWatchCalculator {

    /**
     * Value returned from {@link ReadyToWatchCalculator#getReadyToWatchSeconds(float, long, long)} when
     * playback can start (i.e, the "ready to watch" threshold has been reached).
     */
    public static final long READY = -1;

    /**
     * Value returned from {@link ReadyToWatchCalculator#getReadyToWatchSeconds(float, long, long)} when
     * the number of seconds needed to buffer before playback can start (i.e, the "ready to watch" threshold)
     * cannot be determined.
     */
    public static final long UNKNOWN = 0L;

    /**
     * Used to check if the required amount of content has been downloaded and can be played.
     */
    public long getReadyToWatchSeconds(float downloadBufferWeight,
                                       long totalBufferSize,
                                       long totalBufferProgress);

    /**
     * Set the target position for playback that would need to be buffered before the threshold is
     * reached.
     */
    public void setCurrentLocation(long currentLocation);

    /**
     * This value has only a getter here, unlike the scrubbing values below, which callers can also
     * set.
     */
    public float getDownloadBufferWeight();

    /**
     * Scrubbing weight and percentage are mutable state. The interface sets no range on either, so
     * callers cannot assume any bounds.
     */
    public float getScrubbingBufferWeight();
    public void setScrubbingBufferWeight(float scrubbingBufferWeight);

    public float getScrubbingBufferPercentage();
    public void setScrubbingBufferPercentage(float scrubbingBufferPercentage);

}
