package com.amazon.avod.secondscreen.internal.util;

import com.amazon.avod.playback.PlaybackBufferEventType;
import com.amazon.avod.util.DLog;

/**
 * Helper class to transform Application buffer events to 2nd screen buffering event.
 */
public class PlaybackBufferEventTypeHelper {

    /**
     * Transform the Application buffer event into a 2nd screen buffer event type enum.
     * 
     * @param applicationBufferEventType
     * @return corresponding 2nd screen buffer value
     */
    public static int valueOf(final PlaybackBufferEventType applicationBufferEventType) {
        final int returnValue;
        // A null argument throws NullPointerException here, because switching on an enum
        // dereferences it.
        switch (applicationBufferEventType) {
            case INITIAL_LOADING:
                returnValue = 0;
                break;
            case SEEK:
                returnValue = 1;
                break;
            case UNEXPECTED:
                returnValue = 2;
                break;
            // Any other enum constant is logged and reported as 2, the same value as UNEXPECTED,
            // so results always stay within 0 to 2.
            default:
                DLog.errorf("Don't know this buffer type: %s. Returning 2 (UNEXPEDTED)!", applicationBufferEventType);
                returnValue = 2;
        }
        return returnValue;
    }

    /**
     * Returns the corresponding Application PlaybackBufferEvent type of the 2nd screen buffer event type value.
     * 
     * @param bufferTypeValue
     * @return enum value corresponding with the bufferTypeValue.
     */
    public static PlaybackBufferEventType bufferTypeFrom(final int bufferTypeValue) {
        final PlaybackBufferEventType returnValue;
        switch (bufferTypeValue) {
            case 0:
                returnValue = PlaybackBufferEventType.INITIAL_LOADING;
                break;
            case 1:
                returnValue = PlaybackBufferEventType.SEEK;
                break;
            case 2:
            // Integer.MAX_VALUE is accepted like 2 and maps to UNEXPECTED, but without the error
            // log.
            case Integer.MAX_VALUE:
                returnValue = PlaybackBufferEventType.UNEXPECTED;
                break;
            // All other values, negatives included, fall back to UNEXPECTED, so this never returns
            // null.
            default:
                DLog.errorf("Don't know this buffer value %d. Returning UNEXPECTED!", bufferTypeValue);
                returnValue = PlaybackBufferEventType.UNEXPECTED;
        }
        return returnValue;
    }
}
