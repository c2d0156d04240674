package com.amazon.avod.client.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * Subclass of the AutoResizeTextView. This keeps the height of the TextView at a fixed height while fitting the
 * text within the width limitation.
 */
public class BoundHeightTextView extends AutoResizeTextView {

    public BoundHeightTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        //Set the max font size in pixels to the current textSize to ensure that the fontsize doesn't increase
        float currentTextSize = getTextSize();
        // The size from the layout becomes the cap, so the text can only shrink from it.
        setMaxFontSizeInPixel(currentTextSize);
    }

    /**
     * Keeps the text size at the maximum size and only shrinks the text size if the text is longer than the width
     * limitation.
     *
     * @param text      Text to be displayed.
     * @param textWidth Width of parent.
     */
    @Override
    protected void resizeText(final String text, final int textWidth){
        // Reset to the cap first. Otherwise a size shrunk for earlier, longer text would stay,
        // because the one-line check in super returns early.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, getMaxFontSizeInPixel());
        super.resizeText(text, textWidth);
    }
}
