package com.amazon.avod.util;

import android.content.Context;
import android.graphics.Paint;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.HashSet;
import java.util.Set;

/**
 * Class for String methods that are not in Guava's Strings class or the standard Java library.
 */
public class StringUtils {

    /**
     * Return an array of lines of text broken into {@code noOfSegments} segments.
     *
     * @param text Text to be broken into sections
     * @param noOfSegments number of segment to be used to display the text
     * @return broken text segments
     */
    public static String[] getLineBrokenText(final String text, final int noOfSegments) {
        // Defaults to not forcing a split when no break character is found.
        return getLineBrokenText(text, noOfSegments, false);
    }

    /**
     * Return an array of lines of text based on the number of segments wanted. This method would try to minimize number of line breaks by respecting naturally occurring line
     * breaks. If there is only one segment wanted, it will be the caller's responsibility to clean up the input text for leading and closing spaces.
     *
     * @param text Text to be broken into sections
     * @param noOfSegments number of segment to be used to display the text
     * @param forceSplit if true and no break character is found, split at the average segment length; otherwise the rest of the text goes into the current segment
     * @return broken text segments
     */
    public static String[] getLineBrokenText(final String text, final int noOfSegments, final boolean forceSplit) {
        // handles null
        if (text == null) {
            return null;
        }

        // Zero, negative or 1 segments return the text as a single element, untrimmed.
        if (noOfSegments <= 1) {
            // trivial case -- nothin' to do here
            return new String[] { text };
        }

        //make sure we remove any starting and trailing whitespace before we ever split (for correct lengths!)
        final String trimmedText = text.trim();

        // One entry per segment. Later entries can be empty when earlier segments take the rest of
        // the text.
        final String[] return_array = new String[noOfSegments];

        int endIndex, beginIndex = 0;

        final int totalTextLength = trimmedText.length();

        // Example: 20 characters in 3 segments gives 6.67, so the targets are at 7, 13 and 20.
        final float averageSegmentLength = (float)totalTextLength / (float)noOfSegments;

        final Set<Character> acceptableBreakCharacters = new HashSet<Character>();
        acceptableBreakCharacters.add(' ');
        acceptableBreakCharacters.add('-');

        for (int idx = 0; idx < noOfSegments; ++idx) {
            final int distanceFromTextBegin = Math.round((idx + 1) * averageSegmentLength);

            endIndex = totalTextLength;
            // The last segment always ends at the end of the text.
            if (idx < noOfSegments - 1 && distanceFromTextBegin < totalTextLength) {

                // currentIndex searches rightward and inspectedIndex leftward from the target. The
                // search stops at the first break character on either side, or when neither side
                // can move further.
                int currentIndex = distanceFromTextBegin;
                int inspectedIndex = distanceFromTextBegin;

                //search outwards in both directions for a break character
                while (!acceptableBreakCharacters.contains(trimmedText.charAt(currentIndex))
                        && !acceptableBreakCharacters.contains(trimmedText.charAt(inspectedIndex))
                        && !(inspectedIndex - 1 <= beginIndex && currentIndex + 1 >= totalTextLength)) {
                    if (currentIndex + 1 < totalTextLength) {
                        ++currentIndex;
                    }
                    if (inspectedIndex > beginIndex) {
                        --inspectedIndex;
                    }
                }

                // When both sides reach a break in the same step, the earlier (left) one wins.
                if (acceptableBreakCharacters.contains(trimmedText.charAt(inspectedIndex))) {
                    endIndex = inspectedIndex;
                } else if (acceptableBreakCharacters.contains(trimmedText.charAt(currentIndex))) {
                    endIndex = currentIndex;
                } else if (forceSplit) {
                    // if forcing, just split on averageSegmentLength
                    endIndex = distanceFromTextBegin;
                } else { // otherwise, split on very last character
                    endIndex = totalTextLength;
                }

            }

            // The break character starts the next segment. Trimming drops a space but keeps a
            // hyphen: "Spider-Man" in 2 segments gives "Spider" and "-Man".
            return_array[idx] = trimmedText.substring(beginIndex, endIndex).trim();
            beginIndex = endIndex;
        }

        return return_array;
    }

    /**
     * Method to return max possible font size to fit text in the allotted space.
     *
     * @param text Text to be displayed
     * @param allotedSpace space alloted to display text
     * @param paint paint object to be used to display text
     * @param lowBound under limit in px below which text need not be optimized any further
     * @param highBound over limit in px beyond which text won't be allowed to expand no matter what
     * @return max font size in px
     */
    public static float getMaxPossibleFontSize(final String text, final int allotedSpace, final Paint paint, final float lowBound, final float highBound) {
        // With nothing to measure, the upper bound is returned untested.
        if ((paint == null) || (text == null)) {
            return highBound;
        }

        float currLowBound = lowBound;
        float currHighBound = highBound;
        // only test precision to nearest 0.5 px
        while (currHighBound - currLowBound > 0.5f) {
            final float fontSize = (currLowBound + currHighBound) / 2;
            // This changes the caller's paint, which is left at the last size tried.
            paint.setTextSize(fontSize);
            final float textWidth = paint.measureText(text);
            if (textWidth > allotedSpace) {
                currHighBound = fontSize;
            } else {
                currLowBound = fontSize;
            }
        }

        return currLowBound;
    }

    /**
     * Method to return max possible font size to fit text in the alloted space, with multiple lines.
     *
     * The font size is calculated for the text broken into inputLineBreak lines.
     *
     * @param text Text to be displayed
     * @param inputLineBreak the number of lines the title needs to be calculated with
     * @param allotedSpace space alloted to display text
     * @param paint paint object to be used to display text
     * @param lowBound under limit in px below which text need not be optimized any further
     * @param highBound over limit in px beyond which text won't be allowed to expand no matter what
     * @return max font size in px
     */
    public static float getMaxPossibleFontSizeWithLineBreaks(final String text, final int inputLineBreak, final int allotedSpace,
            final Paint paint, final float lowBound, final float highBound) {
        // This will return only the longest substring from the underlying text, such that when it is broken by
        // inputLineBreak parameter, it will be broken by a dash or white space.
        final String longestStringSegment = getLongestSegmentBrokenBySpaceOrDash(text, inputLineBreak, paint);

        // Now we can do a simple call to getMaxPossibleFontSize with the longest string segment
        return getMaxPossibleFontSize(longestStringSegment, allotedSpace, paint, lowBound, highBound);
    }

    /**
     * Split up the input text into inputLineBreakNum sections and return the string with the longest length.
     *
     * @param text
     *            title text
     * @param inputLineBreakNum
     *            the number of lines the title needs to be calculated within
     * @param paint
     *            Paint object that we will use for display text
     * @return the longest string when the input text is split up based on space or dash
     */
    public static String getLongestSegmentBrokenBySpaceOrDash(final String text, final int inputLineBreakNum, final Paint paint) {
        // Picks the segment by measured pixel width, not character count; on ties the first
        // segment wins.
        final String[] substrings = StringUtils.getLineBrokenText(text, inputLineBreakNum);
        // iterate through substrings and return the one with the longest length
        int longestSubstringIndex = 0;
        final float rbgCompareVal = 0;
        float longestTitleRgb = rbgCompareVal;
        for (int i = 0; i < inputLineBreakNum; i++) {
            float currTitleRbg = paint.measureText(substrings[i]);
            if (currTitleRbg > longestTitleRgb) {
                longestSubstringIndex = i;
                longestTitleRgb = currTitleRbg;
            }
        }
        return substrings[longestSubstringIndex];
    }

    /**
     * Utility method: creates a localized comma-separated list given a list of strings.
     *
     * @param context the Context instance
     * @param pluralsResId id
     * @param items of strings to join
     * @return string with the items from <code>items</code> comma-separated and with last separated (preceded)
     *         by a localized separator
     */
    public static String getCommaSeparatedList(final Context context, final int pluralsResId, final ImmutableList<String> items) {
        // items must not be empty. With one item the leading part is empty and the plural form is
        // chosen for a count of 1.
        final int finalItemIndex = items.size() - 1;

        final String itemsExceptLast = Joiner.on(", ").join(items.subList(0, finalItemIndex));
        final String finalItem = items.get(finalItemIndex);

        // The plural resource receives two format arguments: the comma-joined leading items, then
        // the last item.
        return context.getResources().getQuantityString(pluralsResId, items.size(), itemsExceptLast, finalItem);
    }

    /**
     * Sets the color to a substring of the graphemes of SpannableStringBuilder.
     * 
     * @param plainString to create a SpannableStringBuilder from
     * @param color ARGB color to set in a Substring
     * @param startIndex index from which the substring will be chosen
     * @param endIndex index at which the substring should end
     * @return the modified builder
     */
    public static SpannableStringBuilder setColorText(final String plainString, final int color, final int startIndex, final int endIndex) {
        Preconditions.checkNotNull(plainString, "plainString");

        final SpannableStringBuilder builder = new SpannableStringBuilder(plainString);
        return setColorText(builder, color, startIndex, endIndex);
    }

    /**
     * Takes in a SpannableStringBuilder and sets the ForegroundSpan.
     * 
     * @param builder to be modified with the ForegroundSpan
     * @param color ARGB color to set on a Substring.
     * @param startIndex index from which the substring will be chosen
     * @param endIndex index at which the substring should end
     * @return the modified builder
     */
    public static SpannableStringBuilder setColorText(final SpannableStringBuilder builder, final int color, final int startIndex, final int endIndex) {
        Preconditions.checkNotNull(builder, "builder");

        final ForegroundColorSpan colorLabel = new ForegroundColorSpan(color);
        // startIndex is inclusive and endIndex exclusive. Text inserted at the start of the span
        // extends it; text inserted at the end does not.
        builder.setSpan(colorLabel, startIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return builder;
    }

}
