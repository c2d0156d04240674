package com.amazon.avod.ads.parser.vast;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A VAST offset value is meant to describe the timing of some action during the linear ad playback
 * (media and/or companions). It can be an absolute time offset (relative to the start of its
 * media), a position offset (discrete ordering number), a percentage offset of the whole media,
 * or a special string descriptor.
 */
public class VastOffset {
    /**
     * Only the field matching mType is set, and the others keep 0 or null. For example,
     * getPercentage returns 0 for a POSITION offset.
     */
    private final VastOffsetType mType;
    private VastTimeSpan mTimeSpan;
    private float mPercent;
    private int mPosition;
    
    VastOffset (final VastOffsetType type) {
        mType = type;
    }
    
    VastOffset (final VastTimeSpan timespan) {
        mType = VastOffsetType.TIME_SPAN;
        mTimeSpan = timespan;
    }
    
    VastOffset (final float percent) {
        mType = VastOffsetType.PERCENT;
        mPercent = percent;
    }
    
    VastOffset (final int position) {
        mType = VastOffsetType.POSITION;
        mPosition = position;
    }

    /**
     * The checks run in order: a trailing % wins, then an exact, case-sensitive "start" or "end",
     * then a leading #, and anything else is treated as a time. A null string throws
     * NullPointerException, and a bad number throws NumberFormatException.
     */
    public static VastOffset parseXmlString(final String xmlString) {
        final VastOffset vastOffset;
        if (xmlString.endsWith("%")) {
            final String percentString = xmlString.substring(0, xmlString.length() - 1);
            float percentAsDecimal = Float.parseFloat(percentString);
            // Stored as a fraction, so "25%" becomes 0.25. There is no range check, so "150%"
            // gives 1.5 and "-10%" gives -0.1.
            percentAsDecimal /= 100;
            
            // Record the percent relative to the whole media's duration
            vastOffset = new VastOffset(percentAsDecimal);
        } else if (xmlString.equals("start")) {
            vastOffset = new VastOffset(VastOffsetType.START);
        } else if (xmlString.equals("end")) {
            vastOffset = new VastOffset(VastOffsetType.END);
        } else if (xmlString.startsWith("#")) {
            final String positionString = xmlString.substring(1);
            // "#3" gives position 3.
            final int position = Integer.parseInt(positionString);
            vastOffset = new VastOffset(position);
        } else {
            // The only thing left is time in hours:minutes:seconds
            vastOffset = new VastOffset(VastTimeSpan.parseXmlTime(xmlString));
        }
        
        return vastOffset;
    }

    @Nonnull
    public VastOffsetType getOffsetType() {
        return mType;
    }

    @Nullable
    public VastTimeSpan getTimeSpan() {
        return mTimeSpan;
    }

    public float getPercentage() {
        return mPercent;
    }

    public int getPosition() {
        return mPosition;
    }
    
    @Override
    public String toString() {
        // A percent is printed with three decimals, so 0.25 becomes "25.000%", which
        // parseXmlString reads back as 0.25. A TIME_SPAN offset defers to its time span's own
        // text.
        return (mType.equals(VastOffsetType.START))
                ? "start"
               : (mType.equals(VastOffsetType.END))
                ? "end"
               : (mType.equals(VastOffsetType.POSITION))
                ? String.format("#%d", mPosition)
               : (mType.equals(VastOffsetType.PERCENT))
                ? String.format("%.3f%%", mPercent * 100)
                : mTimeSpan.toString();
    }
}
