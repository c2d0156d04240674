package com.amazon.avod.client.views;

import android.content.Context;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.amazon.avod.util.StringUtils;

/**
 * We can override OnMeasure to resize the text size based on the size of its parent. This code
 * determines the largest text size that can be used in the TextView and the
 * default range to search from is 2 - 100px.
 */
public class AutoResizeTextView extends TextView {

    private final static float MAX_FONT_SIZE_IN_PX = 100.0f;
    private final static float MIN_FONT_SIZE_IN_PX = 2.0f;

    /**
     * -1 means no width has been measured yet, so the first measure with a real width always
     * counts as a change.
     */
    private int mCurrentParentWidth = -1;
    /**
     * Starts true so the first bounded measure resizes even if the parent width happens to match.
     */
    private boolean mIsDirty = true;
    // max font size to use for this text view. Defaults to MAX_FONT_SIZE
    private float mMaxFontSizeInPixel = MAX_FONT_SIZE_IN_PX;
    // minimum font size to use for this text view. Defaults to MIN_FONT_SIZE
    private float mMinFontSizeInPixel = MIN_FONT_SIZE_IN_PX;
    // maximum number of lines for this text view, as last passed to setMaxLines
    private int mMaxNumberOfLines;

    // Listens for changes to the text and set dirty flag accordingly
    private final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            mIsDirty = true;
        }

        @Override
        public void afterTextChanged(final Editable s) {
        }
    };

    public AutoResizeTextView(final Context context) {
        super(context);
        addTextChangedListener(mTextWatcher);
    }

    public AutoResizeTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(mTextWatcher);
    }

    /**
     * Sets the maximum text size for this TextView.
     *
     * @param fontSizeInPixel The maximum text size.
     */
    public void setMaxFontSizeInPixel(final float fontSizeInPixel) {
        mMaxFontSizeInPixel = fontSizeInPixel;
    }

    /**
     * Returns the maximum text size for this TextView.
     *
     * @return Maximum text size.
     */
    public float getMaxFontSizeInPixel() {
        return mMaxFontSizeInPixel;
    }

    /**
     * Sets the minimum text size for this TextView.
     *
     * @param fontSizeInPixel The minimum text size.
     */
    public void setMinFontSizeInPixel(final float fontSizeInPixel) {
        mMinFontSizeInPixel = fontSizeInPixel;
    }

    /**
     * Returns the minimum text size for this TextView.
     *
     * @return Minimum text size.
     */
    public float getMinFontSizeInPixel() {
        return mMinFontSizeInPixel;
    }

    @Override
    public void setMaxLines(final int maxlines) {
        super.setMaxLines(maxlines);
        // Kept here because it is passed to the font size search. It stays 0 until this override
        // is called.
        mMaxNumberOfLines = maxlines;
    }

    /**
     * The minimum size of the text is specified by mMinFontSizeInPixel, and the maximum size is specified by
     * mMaxFontSizeInPixel. For better performance, the text size is left unchanged for texts that fit on a
     * single line at mMaxFontSizeInPixel.
     *
     * @param text      Text to be displayed
     * @param textWidth Width of parent.
     */
    protected void resizeText(final String text, final int textWidth) {
        if (textWidth > 0 && !TextUtils.isEmpty(text)) {
            // Compound padding covers the padding plus any drawables. A width of 300 with 10 on
            // each side leaves 280 for the text.
            final int targetWidth = textWidth - this.getCompoundPaddingLeft() - this.getCompoundPaddingRight();

            // Text that fits on one line at the maximum size keeps its current size. It is not
            // raised to the maximum.
            if (couldTextBeFittedInOneLine(text, mMaxFontSizeInPixel, targetWidth)) {
                return;
            }

            // Otherwise, it returns the calculated maximum font size that width of text of this size is
            // smaller than or equal to the width of target.
            final float maxPossibleFontSize = getMaxPossibleFontSize(text, targetWidth);
            // Pixel units, so the computed size is not scaled again by density.
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxPossibleFontSize);
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int parentWidth = MeasureSpec.getSize(widthMeasureSpec);

        // UNSPECIFIED gives no width bound to fit against. Otherwise a resize happens only when
        // the width or the text has changed.
        final boolean shouldReset = widthMode != MeasureSpec.UNSPECIFIED && (mCurrentParentWidth != parentWidth || mIsDirty);

        final float oldTextSize;
        if (shouldReset) {
            // Saved before resizing so it can be put back after measuring.
            oldTextSize = this.getTextSize();

            // Resize text
            mIsDirty = false;
            mCurrentParentWidth = parentWidth;
            resizeText(this.getText().toString(), parentWidth);
        } else {
            oldTextSize = 0;
        }


        // Measures with the fitted text size set by resizeText.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


        if (shouldReset) {
            // Only the measurement uses the fitted size. The previous size is restored, and
            // onSizeChanged applies the fitted size for drawing.
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, oldTextSize);
        }
    }

    /**
     * Resize the text when it changes size.
     */
    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        final String text = this.getText().toString();
        // w is this view's own width. resizeText subtracts the padding itself.
        resizeText(text, w);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Returns the largest text size allowed such that the width of the text is smaller than or
     * equal to the width of the wrapping parent. The text size must be greater than the minimum size
     * provided and less than the amximum size provided.
     *
     * @param text        Text to be displayed.
     * @param targetWidth Width that the text needs to be smaller than.
     * @return Maximum font size possible.
     */
    private float getMaxPossibleFontSize(final String text, final int targetWidth) {
        // Trial sizes go on a copy, so the view's own paint keeps its text size.
        final Paint paint = new Paint();
        paint.set(getPaint());
        return StringUtils.getMaxPossibleFontSizeWithLineBreaks(text, mMaxNumberOfLines, targetWidth,
                paint, mMinFontSizeInPixel, mMaxFontSizeInPixel);
    }

    /**
     * Returns whether the text can be fitted in one line with the given font size.
     *
     * @param text        Text to be displayed.
     * @param fontSize    Font size to be tested.
     * @param targetWidth Width that the text needs to be smaller or equal to.
     * @return True if the text fits in one line on the targeted device. False otherwise.
     */
    private boolean couldTextBeFittedInOneLine(final String text, final float fontSize, final int targetWidth) {
        // Copy of the view's paint, so setting the trial size does not change what is drawn.
        final Paint paint = new Paint();
        paint.set(getPaint());
        paint.setTextSize(fontSize);

        final float textWidth = paint.measureText(text);
        // A width exactly equal to the target counts as fitting.
        return textWidth <= targetWidth;
    }

}
