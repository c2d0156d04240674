package com.amazon.sics;

/**
 * Selects images for {@link ISicsCache#query(SicsQuery)}.
 */
public interface SicsQuery {
    boolean match(ISicsImage image);
}
