package com.amazon.avod.ads.api;

import com.amazon.avod.ads.parser.vast.VastOffset;
import com.amazon.avod.ads.parser.vast.VastOffsetType;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Public API class for a VAST Offset.
 */
public class Offset {
    
    /**
     * Only the value matching mType is meaningful: mDuration for TIME_SPAN, mPercent for PERCENT.
     * The others are left at null or 0.
     */
    private final @Nonnull VastOffsetType mType;
    private final @Nullable Duration mDuration;
    private final float mPercent;
    /**
     * Set only through the VastOffset constructor. It is 0 for all others.
     */
    private final int mPosition;
    
    public Offset(final @Nonnull VastOffset vastOffset) {
        // Copies every part of the VAST offset whatever its type. A Duration is built only when a
        // time span is present.
        this(vastOffset.getOffsetType(), 
             vastOffset.getTimeSpan() != null ? new Duration(vastOffset.getTimeSpan()) : null,
             vastOffset.getPercentage(), 
             vastOffset.getPosition());
    }
    
    public Offset(final @Nonnull Duration duration) {
        this(VastOffsetType.TIME_SPAN, duration, 0.0f, 0);
    }
    
    public Offset(final float percent) {
        // Percent is a fraction of the content length. With 0.25 and a content length of 60000 ms,
        // getDuration gives 15000 ms.
        this(VastOffsetType.PERCENT, null, percent, 0);
    }
    
    /**
     * For offsets that carry no value of their own.
     */
    public Offset(final @Nonnull VastOffsetType type) {
        this(type, null, 0.0f, 0);
    }
    
    private Offset(final @Nonnull VastOffsetType type, final @Nullable Duration duration, final float percent, final int position) {
        mType = type;
        mDuration = duration;
        mPercent = percent;
        mPosition = position;
    }
    
    public @Nonnull VastOffsetType getType() {
        return mType;
    }
    
    public int getPosition() {
        return mPosition;
    }
    
    /**
     * Resolves this {@link Offset} to a concrete {@link Duration}, using the content length
     * for offsets that are relative to it.
     * 
     * @param contentLength total length of the content in milliseconds, used for PERCENT and
     *      END offsets and ignored for START and TIME_SPAN offsets.
     * @return a {@link Duration} concrete type for this {@link Offset}, or null for a TIME_SPAN
     *      offset without a time span.
     * @throws IllegalStateException for offset types other than START, TIME_SPAN, PERCENT and END.
     */
    public @Nullable Duration getDuration(final long contentLength) {
        final Duration duration;
        
        switch (getType()) {
        case START:
            duration = new Duration(0);
            break;
        case TIME_SPAN:
            duration = getDuration();
            break;
        case PERCENT:
            // The float is widened and the product cast to long, truncating toward zero. 0.25 ×
            // 60000 gives 15000.
            duration = new Duration((long) (contentLength * getPercent()));
            break;
        case END:
            duration = new Duration(contentLength);
            break;
        default:
            // Any other VastOffsetType cannot be resolved from the content length alone, so it
            // throws.
            throw new IllegalStateException(
                    "getDuration() cannot be done for Offset types other than START, TIME_SPAN, PERCENT, and END.");
        }
        
        return duration;
    }
    
    /**
     * @return If this {@link Offset} is a time span, then this {@link Duration}
     *      will be the time, but if it's some other sort of {@link Offset} then
     *      it will be null.
     */
    private Duration getDuration() {
        return mDuration;
    }
    
    /**
     * @return If this {@link Offset} is a percent, then returns that percentage, if
     *      not, then returns zero (0).
     */
    private double getPercent() {
        return mPercent;
    }
}
