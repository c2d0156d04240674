package com.amazon.avod.client.views.models;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.amazon.avod.perf.Profiler;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;

/**
 * Contains the information necessary to display a collapsed view of the text as well as the
 * expanded verison of the text.
 * 
 */
public class CollapsibleTextViewModel {
    
    @Nonnull private final String mCollapsedText;
    @Nonnull private final String mExpandedAfterAffordance;
    @Nonnull private final String mExpandedInsteadOfAffordance;
    
    private CollapsibleTextViewModel(@Nonnull final String collapsedText,
            @Nonnull final String expandedAfterAffordance, @Nonnull final String expandedInsteadOfAffordance) {
        mCollapsedText = collapsedText;
        mExpandedAfterAffordance = expandedAfterAffordance;
        mExpandedInsteadOfAffordance = expandedInsteadOfAffordance;
    }
    
    /**
     * 
     * @return the text that should go in the collapsed view.
     */
    @Nonnull
    public String getCollapsedText() {
        return mCollapsedText;
    }
    
    /**
     *
     * @return the text that should be displayed after the {@link #getCollapsedText()}
     *          and the read more affordance.  When the affordance is a separate view
     *          this is the entire text that should appear in the expanded view.
     */
    @Nonnull
    public String getExpandedAfterReadMoreText() {
        return mExpandedAfterAffordance;
    }
    
    /**
     * 
     * @return the text that should be displayed in place of the read more affordance and
     *          before the {@link #getExpandedAfterReadMoreText()}.  The intended implementation
     *          is that this is only populated when the read more affordance is inline with the
     *          text itself.
     */
    @Nonnull
    public String getExpandedInsteadOfReadMoreText() {
        return mExpandedInsteadOfAffordance;
    }
    
    /**
     * The builder is responsible for determining what text will go where and finding reasonable
     * places to split the text.  Depending on the scenario we may want text from the read more
     * affordance to overlap with the full text.  We may also want to put a line break when the
     * full text starts on a new line.  The builder determines all of this.
     */
    public static class Builder {
        
        /**
         * Both expanded parts get this value when the text fits within the line limit.
         */
        private static final String EMPTY_TEXT = "";
        private static final float SPACING_MULTIPLIER = 1.0f;
        /**
         * Newline handling in build() compares against this separator string, not just a single
         * '\n'.
         */
        private static final String NEW_LINE = System.getProperty("line.separator");
        private static float SPACING_ADD;
        private static boolean NO_PADDING;
        
        //When the text has to get split we need to find a reasonable place to do so.  To do this if
        // the default split falls in the middle of a word we will search backwards to find the closest
        // word boundary character.
        private static final ImmutableSet<Character> WORD_BOUNDARY_CHARS = ImmutableSet.<Character>builder()
                .add(' ').add('/').add('-').add(';').add(',').add('.').build();
        
        private final String mText;
        private final TextPaint mTextPaint;
        private final int mWidth;
        
        /**
         * With the default limit, build() never splits, because no layout has more lines than
         * this.
         */
        private int mMaxCollapsedLines = Integer.MAX_VALUE;
        /**
         * Measured from the right edge of the layout. 0 leaves no room, so the collapsed text can
         * run to the end of the last kept line.
         */
        private float mAffordanceWidth = 0;
        
        private Builder(final String text, final TextPaint textPaint, final int width) {
            mText = text;
            mTextPaint = textPaint;
            mWidth = width;
        }
        
        /**
         * Creates a new builder to generate the {@link CollapsibleTextViewModel}.  
         * @param fullText all of the text to be displayed and potentially collapsed.
         * @param textPaint the paint to be used when creating the text.  This is necessary to
         *          properly determine the size of the text.
         * @param width the width constraint for the text.  Any line longer than this will end up
         *          being split.
         * @return the builder.
         */
        @Nonnull
        public static Builder newBuilder(@Nonnull final String fullText, @Nonnull final TextPaint textPaint,
                                         final int width) {
            Preconditions.checkNotNull(fullText);
            Preconditions.checkNotNull(textPaint);
            
            return new Builder(fullText, textPaint, width);
        }
        
        /**
         * Sets the width of an affordance that can be displayed over the text.  When no text needs
         * to be collapsed, but an affordance is still displayed this width can be used to determine
         * how wide the textview is in order to position text.
         * @param width of the affordance.
         * @return the builder.
         */
        public Builder withExpandAffordanceWidth(final float width) {
            mAffordanceWidth = width;
            return this;
        }
        
        /**
         * Sets the max number of collapsible lines for this text.  With no set value this defaults
         * to {@link Integer#MAX_VALUE}.
         * @param maxCollapsedLines the maximum number of lines that the full text should be split
         *        into.  This number must be greater than 0
         * @return the builder.
         */
        public Builder withMaxCollapsibleLines(final int maxCollapsedLines) {
            Preconditions.checkArgument(maxCollapsedLines > 0);
            mMaxCollapsedLines = maxCollapsedLines;
            return this;
        }
        
        /**
         * Constructs the information necessary to display the collapsed and expanded text.
         * 
         * @return the collapsible text view model.
         */
        @Nonnull
        public CollapsibleTextViewModel build() {
            CollapsibleTextViewModel viewModel = null;

            // This layout is only used to count lines and map positions to character offsets. It
            // is never drawn.
            final StaticLayout textLayout = new StaticLayout(mText, mTextPaint, mWidth,
                    Layout.Alignment.ALIGN_NORMAL, SPACING_MULTIPLIER, SPACING_ADD, NO_PADDING);
            // When the text fits, the collapsed text is the whole text and both expanded parts are
            // empty.
            if (textLayout.getLineCount() <= mMaxCollapsedLines) {
                viewModel = new CollapsibleTextViewModel(mText, EMPTY_TEXT, EMPTY_TEXT);
            } else {
                Profiler.beginTrace(BUILD_TRACE, BUILD_TRACE_LEVEL);
                final int maxLineIndex = mMaxCollapsedLines - 1;
                final int endOfLastCollapsedLine = textLayout.getLineEnd(maxLineIndex);
                // This is the character offset on the last kept line nearest the point where the
                // affordance begins.
                final int positionBeforeAffordance = textLayout
                        .getOffsetForHorizontal(maxLineIndex, textLayout.getWidth() - mAffordanceWidth);

                int startOfCollapsed = positionBeforeAffordance;
                // If the affordance position falls before the end of the line, the cut is moved
                // back to a word boundary. If no boundary is found, the cut stays at the
                // affordance position, even mid-word.
                if (positionBeforeAffordance < endOfLastCollapsedLine) {
                    final int startOfLastCollapsedLine = textLayout.getLineStart(maxLineIndex);
                    final int wordBoundaryPosition = findWordBoundaryInReverse(mText, positionBeforeAffordance, startOfLastCollapsedLine);
                    if (wordBoundaryPosition != startOfLastCollapsedLine) {
                        // The cut goes just after the boundary character, so it stays in the
                        // collapsed text. Example: line starts at 40, affordance at 55, space at
                        // 50. The collapsed text is 0..51, and "instead of" holds 51..end of line.
                        startOfCollapsed = wordBoundaryPosition + 1;
                    }
                }

                // The three substrings are contiguous and together rebuild the full text exactly:
                // collapsed, then instead-of, then after.
                final String expandedTextInsteadOfAffordance = mText.substring(startOfCollapsed, endOfLastCollapsedLine);
                final String collapsedText = mText.substring(0, startOfCollapsed);
                final String expandedTextAfterAffordance = mText.substring(endOfLastCollapsedLine);

                Profiler.endTrace(BUILD_TRACE, BUILD_TRACE_LEVEL);

                // If the collapsed part ended at a line break, that break moves to the front of
                // the instead-of text, so the expanded view keeps it after trimming.
                final boolean addNewLineOnExpand = collapsedText.endsWith(NEW_LINE);

                viewModel = new CollapsibleTextViewModel(trimNewLineCharAtEnd(collapsedText),
                        trimNewLineCharAtEnd(expandedTextAfterAffordance),
                        (addNewLineOnExpand ? NEW_LINE : EMPTY_TEXT) + trimNewLineCharAtEnd(expandedTextInsteadOfAffordance));
            }
            return viewModel;
        }

        /**
         * Removes at most one trailing separator.
         */
        private String trimNewLineCharAtEnd(final String text) {
            return text.endsWith(NEW_LINE) ? text.substring(0, text.length() - NEW_LINE.length()) : text;
        }
        
        /**
         * Scans down from fromPosition and never checks toPosition itself. It returns toPosition
         * when nothing is found, so a boundary at the line start counts as no boundary.
         */
        private int findWordBoundaryInReverse(final String text, final int fromPosition, final int toPosition) {
            int wordBoundaryPosition = toPosition;
            for (int i = fromPosition; i > toPosition; i--) {
                final char lineChar = text.charAt(i);
                if (WORD_BOUNDARY_CHARS.contains(lineChar)) {
                    wordBoundaryPosition = i;
                    break;
                }
            }
            return wordBoundaryPosition;
        }
        
        private static final String BUILD_TRACE = "CollapsibleTextViewModel-Build";
        private static final boolean BUILD_TRACE_LEVEL = Profiler.TRACE_LV_3;
    }
}
