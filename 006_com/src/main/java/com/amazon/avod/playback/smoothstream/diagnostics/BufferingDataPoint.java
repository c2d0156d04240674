package com.amazon.avod.playback.smoothstream.diagnostics;

import com.amazon.avod.media.TimeSpan;

/**
 * Marks the content time at which playback started buffering.
 */
public class BufferingDataPoint extends DataPoint {
    BufferingDataPoint(final TimeSpan timeStamp) {
        super(timeStamp);
    }
}
