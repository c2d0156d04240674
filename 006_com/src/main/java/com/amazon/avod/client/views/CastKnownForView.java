package com.amazon.avod.client.views;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.imdb.IMDbKnownFor;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * A {@link TextView} to display the cast members known for data such as movies in
 * the cast detail page.
 *
 * Sample output:
 *  Known For: East of Eden, Giant, Rebel Without a Cause
 */
public class CastKnownForView extends TextView  {

    private static final int KNOWN_FOR_LABEL_STYLE = R.style.AVOD_CastDetailPage_KnownFor_Label;
    private static final int KNOWN_FOR_DATA_STYLE = R.style.AVOD_CastDetailPage_KnownFor_Data;
    private static final String FIREOS_TYPEFACE = "ember";
    private static final String LABEL_DELIMETER = ": ";
    private static final String LIST_DELIMETER = ", ";

    private final String mLabel;
    private final ImmutableList<CharacterStyle> mLabelStyleSpans;
    private final TextAppearanceSpan mDataStyleSpan;

    public CastKnownForView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mLabel = context.getString(R.string.detail_page_known_for_header);
        TextAppearanceSpan labelStyleSpan = new TextAppearanceSpan(getContext(), KNOWN_FOR_LABEL_STYLE);
        ForegroundColorSpan labelColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.avod_gandalf_grey));
        TypefaceSpan labelTypeFaceSpan = new TypefaceSpan(FIREOS_TYPEFACE);
        // Built once and reused for every setKnownFor call.
        mLabelStyleSpans = ImmutableList.of(labelStyleSpan, labelColorSpan, labelTypeFaceSpan);
        mDataStyleSpan = new TextAppearanceSpan(getContext(), KNOWN_FOR_DATA_STYLE);
        setClickable(true);
    }

    /**
     * Sets the known for data on the view. All known for data will be
     * displayed after the known for label.
     *
     * @param knownForList A list of known for data containers.
     */
    public void setKnownFor(final List<IMDbKnownFor> knownForList) {
        final StringBuilder knownForBuilder = new StringBuilder(mLabel).append(LABEL_DELIMETER);
        // Includes the ": " delimiter, so the delimiter gets the label styles. A 9-character label
        // gives 11.
        final int labelLength = knownForBuilder.length();
        // Null entries are skipped and the others are joined by their toString. An empty list
        // leaves only the label and delimiter, with a zero-length data span.
        final String joinedList = Joiner.on(LIST_DELIMETER).skipNulls().join(knownForList);
        knownForBuilder.append(joinedList);
        final CharSequence text = styleKnownForString(knownForBuilder.toString(), labelLength);
        setText(text);
    }

    /**
     * Styles the known for string with the provided text styles. End of label can be used to
     * differentiate the labels from the data.
     *
     * @param text The full string of the known for data.
     * @param endOfLabel The end of the label.
     * @return A spannable with the known for label styles and data styles.
     */
    private CharSequence styleKnownForString(final String text, final int endOfLabel) {
        final SpannableString styledString = new SpannableString(text);
        final int endOfString = text.length();
        // Exclusive on both ends, so text inserted at a span boundary does not take that span's
        // style.
        for (CharacterStyle style : mLabelStyleSpans) {
            styledString.setSpan(style, 0, endOfLabel, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Data style runs from the end of the delimiter to the end of the string.
        styledString.setSpan(mDataStyleSpan, endOfLabel, endOfString, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return styledString;
    }

}
