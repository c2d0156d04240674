package com.amazon.avod.imdb;

/**
 * IMDb trivia model
 */
public class IMDbTrivia {
    /**
     * Never empty when built by IMDbItemImpl, which skips empty trivia text.
     */
    private final String mText;

    /**
     * Construct a new trivia object
     */
    public IMDbTrivia(final String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }
}
