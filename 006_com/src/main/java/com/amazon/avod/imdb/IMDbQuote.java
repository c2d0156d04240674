/*
 * Groups the entries that make up one quote, in the order they were added, and exposes them
 * read-only.
 */
package com.amazon.avod.imdb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IMDbQuote {
    private final List<IMDbQuoteEntry> mQuoteEntries;

    public IMDbQuote() {
        super();
        mQuoteEntries = new ArrayList<>();
    }

    /**
     * Read-only view over the live list, so later additions still show through it.
     */
    public List<IMDbQuoteEntry> getQuoteEntries() {
        return Collections.unmodifiableList(mQuoteEntries);
    }

    public void addQuoteEntry(final IMDbQuoteEntry quoteEntry) {
        mQuoteEntries.add(quoteEntry);
    }
}
