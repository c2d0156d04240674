package com.amazon.sics;

/**
 * Common {@link SicsQuery}s.
 */
public final class SicsQueries {
    private static final SicsQuery ALL = new SicsQuery() {
        @Override
        public boolean match(final ISicsImage image) {
            return true;
        }
    };

    private SicsQueries() {
    }

    /**
     * @return a query matching every image.
     */
    public static SicsQuery all() {
        return ALL;
    }
}
