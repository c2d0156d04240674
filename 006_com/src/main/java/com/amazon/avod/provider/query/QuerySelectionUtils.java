package com.amazon.avod.provider.query;

import com.google.common.base.Strings;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class will take a SQL expression string with arguments and parse them into a Map of the key
 * value pairs. The expression must be in conjunctive normalized form (ANDs of literals) i.e.
 * "key1 = 'value1' and key2 = 'value2' and key3 = ?" and not
 * "key1 = 'value1' or key2 = 'value2' and key3 = ?"
 * <p>
 * This class does not support parentheses.
 * <p>
 * The question mark will be substituted for an actual value based on a provided array of String
 * arguments
 * <p>
 * The values should be delineated by single quotes, and only the first and final quote will be
 * removed. This means that although a string like "key = 'It's stupid'", where the apostrophe is
 * also meant to be a quote character, might cause unexpected results. To fix the issue, the
 * substitute args technique using question marks will work in the rare cases where the inner values
 * cannot handle the inner apostrophes.
 * <p>
 * Keys must follow the Java identifier standards of being lower case or upper case alphabetical
 * characters, underscores, or numbers, as long as the first character is not a number.
 * <p>
 * Additionally, they must start with either an alphabetical character or an underscore
 */
public class QuerySelectionUtils {
    private static final String REGEX_KEY = "[a-zA-Z_]\\w*";
    /**
     * A quoted value may not hold a quote. Otherwise a value runs to the next whitespace.
     */
    private static final String REGEX_VALUE = "'[^']*'|\\S+";
    private static final String REGEX_TOKEN =
            String.format("\\s*(%s)\\s*=\\s*(%s)\\s*(and)?", REGEX_KEY, REGEX_VALUE);
    private static final Pattern PATTERN_TOKEN =
            Pattern.compile(REGEX_TOKEN, Pattern.CASE_INSENSITIVE);
    private static final String SUBSTITUTE_ARG = "?";

    /**
     * Parses a selection into key/value pairs, e.g. "a = 'x' AND b = ?" with args ["y"] gives
     * {a=x, b=y}. A null or empty selection returns an empty map. Args beyond the count of "?" are
     * ignored. A repeated key keeps its last value.
     */
    public static Map<String, String> parseSimpleSelection(final String selection,
            final String[] selectionArgs) {
        Map<String, String> args = new HashMap<>();

        if (!Strings.isNullOrEmpty(selection)) {
            Matcher matcher = PATTERN_TOKEN.matcher(selection);
            int lastArgIndex = 0;
            int lastMatch = 0;
            boolean lastJoinToken = true;

            while (matcher.find()) {
                if (matcher.groupCount() != 3) {
                    throw new IllegalStateException("Should have 3 groups - did the regex pattern change?");
                }

                // Rejects skipped text between tokens, and a token that follows one not ending in
                // "and".
                if (lastMatch != matcher.start() || !lastJoinToken) {
                    throw new IllegalArgumentException("Could not parse string at " + matcher.group(0));
                }

                String keyToken = matcher.group(1);
                String valueToken = matcher.group(2);
                String andToken = matcher.group(3);

                if (keyToken == null || valueToken == null) {
                    throw new IllegalArgumentException("Could not parse key/value at " + matcher.group(0));
                }

                // Only a bare ? takes an arg: '?' in quotes yields the literal ?. The arg index
                // advances only after a substitution, so args are used in order.
                String value = getActualValue(valueToken, selectionArgs, lastArgIndex);
                if (SUBSTITUTE_ARG.equals(valueToken)) {
                    lastArgIndex++;
                }

                args.put(keyToken, value);

                lastMatch = matcher.end();

                if (andToken != null) {
                    lastJoinToken = true;
                } else {
                    lastJoinToken = false;
                }
            }

            // Rejects trailing unparsed text and a selection ending in "and".
            if (lastMatch != selection.length() || lastJoinToken) {
                throw new IllegalArgumentException("Could not parse string");
            }
        }

        return args;
    }

    private static String getActualValue(final String selectionValue, final String[] selectionArgs,
                                         final int numArgsParsed) {
        String actualValue;

        if (selectionValue == null) {
            actualValue = null;
        } else if (SUBSTITUTE_ARG.equals(selectionValue)) {
            int argsLength = (selectionArgs == null) ? 0 : selectionArgs.length;
            // Throws when there are fewer args than "?" markers so far, e.g. a second ? with one
            // arg reports "Expected at least 2 args, got 1."
            if (selectionArgs == null || numArgsParsed >= argsLength) {
                throw new IllegalArgumentException(String.format("Expected at least %d args, got %d.",
                        numArgsParsed + 1, argsLength));
            }

            actualValue = selectionArgs[numArgsParsed];
        } else {
            if (selectionValue.startsWith("'") && selectionValue.endsWith("'")) {
                actualValue = selectionValue.substring(1, selectionValue.length() - 1);
            } else {
                actualValue = selectionValue;
            }
        }

        return actualValue;
    }
}
