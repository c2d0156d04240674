/*
 * Holds one line of a quote as a stage direction, a speaking character and the spoken text, fixed
 * at construction. Any of the three may be null or empty; the parser keeps a line when it has a
 * stage direction, or both text and a character.
 */
package com.amazon.avod.imdb;

import javax.annotation.Nullable;

public class IMDbQuoteEntry {

    private final String mCharacterName;
    private final String mQuoteText;
    private final String mStageDirection;

    /**
     * Parameter order is stage direction, character, text, which differs from the order of the
     * fields.
     */
    public IMDbQuoteEntry(@Nullable final String stageDirection,
                          @Nullable final String characterName,
                          @Nullable final String quoteText) {
        super();

        mCharacterName = characterName;
        mQuoteText = quoteText;
        mStageDirection = stageDirection;
    }

    public String getCharacterName() {
        return mCharacterName;
    }

    public String getQuoteText() {
        return mQuoteText;
    }

    public String getStageDirection() {
        return mStageDirection;
    }
}
