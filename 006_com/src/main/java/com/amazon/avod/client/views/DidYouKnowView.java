package com.amazon.avod.client.views;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.controls.base.util.AccessibilityUtils;
import com.amazon.avod.imdb.IMDbGoof;
import com.amazon.avod.imdb.IMDbLocalization;
import com.amazon.avod.imdb.IMDbQuote;
import com.amazon.avod.imdb.IMDbQuoteEntry;
import com.amazon.avod.imdb.IMDbTrivia;
import com.amazon.avod.nitro.NitroController;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.ProfiledLayoutInflater;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.LinkedList;
import java.util.List;

import javax.annotation.Nonnull;

/** 
 * A view which holds a list of trivia, goof and quote entries, each shown with its label.
 */
public class DidYouKnowView extends LinearLayout {
    private final Context mContext;
    private final String mTriviaLabel;
    private final String mGoofLabel;
    private final String mQuoteLabel;
    /** The {@link LayoutParams} that is used in all of the children of this view. */
    private final LinearLayout.LayoutParams mTextLayoutParams;
    /** The {@link NitroController} that will auto adjust this view. */
    private NitroController mNitroController;

    /**
     * Instantiates an instance of a {@link DidYouKnowView}
     * @param context The context this view is in
     * @param attrs The attribute set.
     */
    public DidYouKnowView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);

        mContext = context;
        mGoofLabel = mContext.getString(R.string.dyk_goofs_text);
        mQuoteLabel = mContext.getString(R.string.dyk_quotes_text);
        mTriviaLabel = mContext.getString(R.string.dyk_trivia_text);
        // A single LayoutParams instance is shared by every child, giving each one the same small
        // bottom margin.
        mTextLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // after every child, add a small margin between them.
        final int smallMargin = this.getResources().getDimensionPixelSize(R.dimen.avod_spacing_small);
        mTextLayoutParams.setMargins(0, 0, 0, smallMargin);
    }

    /**
     * Sets the {@link NitroController} to use for this view.
     * 
     * @param nitroController The NitroController that will auto resize this view.
     */
    public void setNitroController(@Nonnull final NitroController nitroController) {
        // Null is rejected with a NullPointerException naming "nitroController".
        mNitroController = Preconditions.checkNotNull(nitroController, "nitroController");
    }

    /** Removes all child views from this view. */
    public void clearViews() {
        this.removeAllViews();
    }

    /** Sets the Trivia text view visibility.
     * @param triviaVisibility the visibility to set this view to.
     */
    public void setTriviaVisibility(final int triviaVisibility) {
       // This changes the visibility of this whole view, not of a single entry.
       this.setVisibility(triviaVisibility);
    }

    /**
     * Constructs the view for a single entry before adding it as a child.
     * @param textForView A {@link CharSequence} of the text to set this trivia view to.
     * @param trivialabel A {@link String} that denotes what type of trivia is being shown.
     */
    private void addTextViewToContainer(final CharSequence textForView, final String trivialabel) {
        // Inflated without a parent, so mTextLayoutParams passed to addView decide its layout.
        final View singleTriviaContainer = ProfiledLayoutInflater.from(mContext).inflate(
                R.layout.did_you_know, null);
        final TextView triviaTextView = (TextView) singleTriviaContainer.findViewById(R.id.did_you_know_fact);
        final TextView triviaTypeTextView = (TextView) singleTriviaContainer.findViewById(R.id.did_you_know_type);

        triviaTextView.setText(textForView);
        triviaTypeTextView.setText(trivialabel);

        // use the fact's text as its content description
        AccessibilityUtils.setDescriptionToText(triviaTextView);

        this.addView(singleTriviaContainer, mTextLayoutParams);
        // The controller is optional. Entries added before it is set are not set up for sipping.
        if (mNitroController != null) {
            mNitroController.setUpForSipping(triviaTextView);
        }

    }

    /**
     * Adds the {@link IMDbTrivia} as a child. This may have a sizing effect on the
     * view. This {@link DidYouKnowView view} will not wrap trivia text, nor will it take into account maximum
     * constraints.
     *
     * @param trivia A trivia to add to the view.
     */
    public void addTrivia(final IMDbTrivia trivia) {
        addTextViewToContainer(trivia.getText(), mTriviaLabel);
    }

    /**
     * Adds the {@link String} trivia as a child.
     * @param trivia A {@link String} denoting the trivia text.
     */
    public void addTrivia(final String trivia) {
        addTextViewToContainer(trivia, mTriviaLabel);
    }

    /**
     * Adds the {@link IMDbGoof} trivia as a child.
     * @param goof A {@link IMDbGoof} denoting the goof trivia text.
     */
    public void addGoof(final IMDbGoof goof) {
        addTextViewToContainer(IMDbLocalization.toString(goof, mContext), mGoofLabel);
    }

    /**
     * Takes a {@link String} and adds it as a child quote.
     * 
     * @param quote
     *            A {@link String} denoting the quote text.
     */
    public void addQuote(final String quote) {
        addTextViewToContainer(quote, mQuoteLabel);
    }

    /**
     * Adds an {@link IMDbQuote} as a child after styling it.
     * 
     * @param quote
     *            The {@link IMDbQuote} to add.
     */
    public void addQuote(final IMDbQuote quote) {
        final QuoteWithSpanPoint quoteWithSpanPoint = new QuoteWithSpanPoint(quote);
        final SpannableString spannableString = new SpannableString(quoteWithSpanPoint.getQuote());
        for (final QuoteWithSpanPoint.QuoteCharacterSpanPoint spanPoint : quoteWithSpanPoint.getCharacterSpanPoints()) {
            // Each span covers the character name and its ": " suffix. EXCLUSIVE_INCLUSIVE extends
            // the span over text inserted at its end.
            spannableString.setSpan(new ForegroundColorSpan(Color.GRAY), spanPoint.getStartingIndex(),
                    spanPoint.getEndingIndex(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        addTextViewToContainer(spannableString, mQuoteLabel);
    }

    /**
     * A quote containing span points to be used in {@link SpannableString}.
     */
    public static class QuoteWithSpanPoint {
        private final List<QuoteCharacterSpanPoint> mSpanPoints = new LinkedList<>();
        private final String mQuote;

        private static final StageDirectionFormatterFunction STAGE_DIRECTION_FORMATTER =
                new StageDirectionFormatterFunction();
        private static final CharacterNameFormatterFunction CHARACTER_NAME_FORMATTER =
                new CharacterNameFormatterFunction();

        /**
         * Takes in an {@link IMDbQuote} and determines the span points. The span points can be used to style the
         * character name colors in the {@link #getQuote()}. The {@link IMDbQuote} should not be empty because this
         * will cause the {@link #getQuote() quote} to be empty.
         * 
         * @param quote
         *            The {@link IMDbQuote} to base the quote and span points off of. The quote should not be empty.
         */
        public QuoteWithSpanPoint(final IMDbQuote quote) {
            final List<IMDbQuoteEntry> quoteEntries = quote.getQuoteEntries();
            final List<String> quotesStrings = new LinkedList<>();
            int currentQuoteStartIndex = 0;
            for (final IMDbQuoteEntry quoteEntry : quoteEntries) {
                final String stageDirection = quoteEntry.getStageDirection();
                final String characterName = quoteEntry.getCharacterName();
                final String quoteText = quoteEntry.getQuoteText();
                final boolean hasStageDirection = !Strings.isNullOrEmpty(stageDirection);
                // A name without quote text, or quote text without a name, counts as absent. Such
                // an entry still shows its stage direction if it has one.
                final boolean hasCharacterAndQuote = !Strings.isNullOrEmpty(characterName) && !Strings.isNullOrEmpty(quoteText);
                // Skip entry and continue looping for next quoteEntry if there is nothing to append
                if (!hasCharacterAndQuote && !hasStageDirection) {
                    DLog.warnf("Received empty strings for stage direction, character and quote. Ignoring entry %s",
                            quoteEntry);
                    // Skipped entries add nothing to the quote and do not move the start index.
                    continue;
                }
                final StringBuilder entryBuilder = new StringBuilder();
                int totalLength = 0;
                if (hasStageDirection) {
                    final String formattedStageDirection = STAGE_DIRECTION_FORMATTER.apply(stageDirection);
                    entryBuilder.append(formattedStageDirection);
                    totalLength = formattedStageDirection.length();
                }
                if (hasCharacterAndQuote) {
                    // Add character name and quote
                    if (hasStageDirection) {
                        entryBuilder.append("\n");
                        totalLength += "\n".length();
                    }
                    final String formattedCharacterName = CHARACTER_NAME_FORMATTER.apply(quoteEntry.getCharacterName());
                    entryBuilder.append(formattedCharacterName).append(quoteText);
                    // Offset current character location by the total length processed thus far
                    int characterStartIndex = currentQuoteStartIndex + totalLength;
                    final int endIndex = characterStartIndex + formattedCharacterName.length();
                    mSpanPoints.add(new QuoteCharacterSpanPoint(characterStartIndex, endIndex));
                }
                quotesStrings.add(entryBuilder.toString());
                // The extra 1 matches the "\n" that Joiner puts between entries. For example, a
                // first entry of 16 chars puts the next entry at index 17.
                currentQuoteStartIndex += entryBuilder.length() + "\n".length();
            }

            // With no usable entries the quote is empty and there are no span points.
            mQuote = Joiner.on("\n").join(quotesStrings);
        }

        /**
         * @return The processed quote with formatting included.
         */
        public String getQuote() {
            return mQuote;
        }

        /**
         * @return A {@link List} of {@link QuoteCharacterSpanPoint} to indicate positions in the the {@link #getQuote()
         *         quote} that needs to be styled.
         */
        public List<QuoteCharacterSpanPoint> getCharacterSpanPoints() {
            return mSpanPoints;
        }

        /**
         * A span point within an CharSequence denoting indexes of a character of a quote.
         */
        public static class QuoteCharacterSpanPoint {
            private final int mStartingIndex;
            private final int mEndingIndex;

            /**
             * Constructs a quote character span point used for {@link SpannableString}
             * 
             * @param startingIndex
             *            The starting index of the character name within the quote
             * @param endingIndex
             *            The ending index of the character name within the quote.
             */
            public QuoteCharacterSpanPoint(final int startingIndex, final int endingIndex) {
                mStartingIndex = startingIndex;
                mEndingIndex = endingIndex;
            }

            /**
             * @return The index of the starting point of this character name.
             */
            public int getStartingIndex() {
                return mStartingIndex;
            }

            /**
             * @return The index of the ending point of this character name.
             */
            public int getEndingIndex() {
                return mEndingIndex;
            }

        }

        /**
         * A simple helper class that adds stage directions in desired information format.
         */
        public static class StageDirectionFormatterFunction implements Function<String, String> {

            @Override
            public String apply(final String input) {
                return "[" + input + "]";
            }
        }

        /**
         * A simple helper class that formats character names in desired information format.
         */
        public static class CharacterNameFormatterFunction implements Function<String, String> {
            @Override
            public String apply(final String input) {
                return input + ": ";
            }
        }
    }
}
