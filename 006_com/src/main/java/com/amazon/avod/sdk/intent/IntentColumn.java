package com.amazon.avod.sdk.intent;

/**
 * An {@link IntentBuilder} offered as a column of an intent content provider: a query that names
 * the column in its projection gets the built intent in that column.
 */
public interface IntentColumn extends IntentBuilder {
    /**
     * @return the name of the column (the command), for example {@code "playVideo"}.
     */
    String columnName();
}
