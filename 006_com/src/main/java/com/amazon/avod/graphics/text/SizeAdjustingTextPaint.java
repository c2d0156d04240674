package com.amazon.avod.graphics.text;

import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.amazon.avod.util.Assertions;
import com.amazon.avod.util.CastUtils;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.EnumUtils;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

/**
 * A {@link TextPaint} subclass which can automatically determine text-point size to match a desired pixel height.
 *
 * The size of a TextPaint is highly typeface-dependent. Instead of specifying text size in pixels or DP, this class
 * lets the caller dictate the visual height of capital or lowercase letters in pixels.
 */
public class SizeAdjustingTextPaint extends TextPaint {

    /**
     * Configuration for the {@link #mHeightToMeasure} parameter.
     */
    public enum HeightToMeasure {
        CAP_HEIGHT,
        X_HEIGHT
    }

    /**
     * Contains the strings which can be measured against a particular {@link HeightToMeasure} selection.
     */
    private static final Map<HeightToMeasure, String> MEASURED_STRINGS = EnumUtils.checkFullMapping(HeightToMeasure.class,
            ImmutableMap.of(
                    HeightToMeasure.CAP_HEIGHT, "X",
                    HeightToMeasure.X_HEIGHT, "x")
    );

    /**
     * The desired height in pixels of the measured letters.
     */
    private float mDesiredTextHeightPx;

    /**
     * Determines what height will be calculated by {@link #mDesiredTextHeightPx}.
     *
     * <p>If unset, the {@link #mDesiredTextHeightPx} setting will be ignored.
     */
    private HeightToMeasure mHeightToMeasure;

    /**
     * Initializes a new TextPaint with default settings.
     */
    public SizeAdjustingTextPaint() {
        // No extra work needed
    }

    /**
     * Copies settings from an input {@link TextPaint}.
     *
     * @param from a text paint to use as the baseline.
     */
    public SizeAdjustingTextPaint(final TextPaint from) {
        super(from);
        // Only a SizeAdjustingTextPaint source carries a height target; copying a plain TextPaint
        // keeps just its point size.
        final SizeAdjustingTextPaint castFrom = CastUtils.castTo(from, SizeAdjustingTextPaint.class);
        if (castFrom != null) {
            mDesiredTextHeightPx = castFrom.mDesiredTextHeightPx;
            mHeightToMeasure = castFrom.mHeightToMeasure;
        }
    }

    /**
     * A direct point size overrides any pixel-height target. Clearing the target means later
     * typeface changes keep this size instead of recalculating it.
     */
    @Override
    public void setTextSize(final float textSize) {
        setTextPointsize(textSize);
        mDesiredTextHeightPx = 0.0f;
        mHeightToMeasure = null;
    }

    /**
     * Bypasses the override above, so internal resizing does not clear the height target.
     */
    private void setTextPointsize(final float textSize) {
        super.setTextSize(textSize);
    }

    public void setCapitalLetterHeightInPixels(final float pixels) {
        setHeightInPixels(pixels, HeightToMeasure.CAP_HEIGHT);
    }

    public void setLowercaseLetterHeightInPixels(final float pixels) {
        setHeightInPixels(pixels, HeightToMeasure.X_HEIGHT);
    }

    /**
     * Sets the desired visual height of the specified text in pixels. <br/>
     * <strong>Warning:</strong> This completely ignores any function calls which directly altered the text size of
     * this object (such as {@link #setTextSize}).
     *
     * @param pixels the desired pixels
     */
    public void setHeightInPixels(final float pixels, final HeightToMeasure heightToMeasure) {
        // Recalculates only when the pixel value or the measured letter changes; repeating the
        // same values leaves the size alone.
        if (mDesiredTextHeightPx != pixels
                || mHeightToMeasure != heightToMeasure) {
            mDesiredTextHeightPx = pixels;
            mHeightToMeasure = heightToMeasure;
            setTextPointsize(calculateTextPointsize());
        }
    }

    @Override
    public Typeface setTypeface(final Typeface typeface) {
        // Glyph heights depend on the typeface, so a new typeface reapplies the height target.
        // Passing the current typeface instance does nothing.
        if (getTypeface() != typeface) {
            super.setTypeface(typeface);
            setTextPointsize(calculateTextPointsize());
        }
        return typeface;
    }

    /**
     * Calculates the text pointsize which matches the desired measured height.
     *
     * @return The text pointsize to achieve the desired measured type letter height.
     */
    private float calculateTextPointsize() {
        final float result;
        // With no target letter, or a height of 0 or below, the current point size is kept.
        if (mHeightToMeasure == null
                || mDesiredTextHeightPx <= 0.0f) {
            // Nothing to measure
            result = getTextSize();
        } else {
            final String stringToMeasure = MEASURED_STRINGS.get(mHeightToMeasure);

            // Measure the height of the text at a text size of 100 and use it as a ratio.
            final TextPaint measurePaint = new TextPaint(this);
            // Measuring at size 100 yields a ratio. For example, if "X" measures 70 px at size 100
            // and 14 px is desired, the size is 14 * 100 / 70 = 20.
            measurePaint.setTextSize(100);

            final Rect textBounds = new Rect();
            measurePaint.getTextBounds(stringToMeasure, 0, stringToMeasure.length(), textBounds);

            final int measuredHeight = textBounds.height();
            DLog.devf("Measuring \"%s\": presetTextSize=%.2f; measuredHeight=%d; fontMetrics: %s;",
                    stringToMeasure, measurePaint.getTextSize(),  measuredHeight, measurePaint.getFontMetricsInt());

            // A height of 0 would divide by zero. After the assertion, the pixel value itself is
            // used as the point size.
            if (measuredHeight <= 0) {
                Assertions.checkf(false, "Unexpected measured height %d; fontMetrics: %s. Returning as is.",
                        textBounds.height(), measurePaint.getFontMetricsInt());
                result = mDesiredTextHeightPx;
            } else {
                result = mDesiredTextHeightPx * 100f / measuredHeight;
            }
        }

        return  result;
    }
}
