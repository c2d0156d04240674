package com.amazon.avod.util;

/**
 * Conversions between data amounts and playback times.
 */
public final class UnitUtils {
    private UnitUtils() {
    }

    /**
     * @param bitrateBitsPerSecond the stream's bitrate
     * @param dataInMegaBytes an amount of data
     * @return how many whole minutes of the stream the data holds (0 for a bitrate of 0 or less)
     */
    public static int getPlaybackMinutesFromBitrate(final long bitrateBitsPerSecond, final int dataInMegaBytes) {
        if (bitrateBitsPerSecond <= 0) {
            return 0;
        }
        final long bits = DataUnit.MEGABYTES.toBits(dataInMegaBytes);
        return (int) (bits / bitrateBitsPerSecond / 60L);
    }
}
