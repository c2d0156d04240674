package com.amazon.avod.graphics.text;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * Formats text into a given number of lines to fit within a specific width.
 */
public class FixedWidthTextLayout {

    private final TextPaint mPaint;
    private final String mEllipsizeText;

    /**
     * Instantiates a new FixedWidthTextLayout instance for the provided paint attributes.
     *
     * @param paint the text measurement settings to use for measuring and ellipsizing.
     */
    public FixedWidthTextLayout(final TextPaint paint) {
        mPaint = paint;
        mEllipsizeText = "...";
    }

    /**
     * Calculates formatted strings which should be displayed at a specific width. If the text needs more lines than
     * allowed, the last line is ellipsized (the constant ellipsize text is appended to it).
     *
     * @param text the text to format
     * @param widthPx the maximum width per line to allow.
     * @param maxNumLines the maximum allowed number of lines to generate.
     * @return a list of strings which should be used to display the text one line per string starting with the top of
     * the text block
     */
    public List<String> getLines(String text, final float widthPx, final int maxNumLines) {
        final List<String> lines = Lists.newArrayListWithCapacity(maxNumLines);
        // The width is truncated to whole pixels, e.g. 120.9 becomes 120. A spacing multiplier of
        // 1.0 and extra spacing of 0 keep the default line height.
        StaticLayout staticLayout = new StaticLayout(text, mPaint, (int) widthPx,
                Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);

        // There may be extra text that we don't display, but we should still indicate this
        final int lineCount = staticLayout.getLineCount();
        // A single laid-out line is returned exactly as given: untrimmed, with no ellipsis, and
        // even when maxNumLines is 0.
        if (lineCount == 1) {
            lines.add(text);
        } else {
            // Stops at whichever is smaller, maxNumLines or the laid-out line count.
            for (int i = 0; i < maxNumLines && i < lineCount; i++) {
                final int start = staticLayout.getLineStart(i);
                final int end = staticLayout.getLineEnd(i);

                String line;
                // Only the last permitted line gets the ellipsis, and only when lines were cut.
                // For example, 5 laid-out lines with maxNumLines 3 gives two trimmed lines and a
                // third trimmed line followed by "...".
                if (i == maxNumLines - 1 && lineCount > maxNumLines) {
                    line = text.substring(start, end).trim() + mEllipsizeText;
                } else {
                    line = text.substring(start, end).trim();
                }

                lines.add(line);
            }
        }

        return lines;
    }
}
