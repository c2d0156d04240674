package com.amazon.avod.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Encodes the caching levels supported by AIV.
 */
public enum CacheLevel {
    /**
     * An L1 cache level enumerator.
     */
    L1("L1"),
    /**
     * An L2 cache level enumerator.
     */
    L2("L2");
    /**
     * Enum constants are initialized before this field, so values() already holds L1 and L2 here.
     * Each level string must be unique or a later entry replaces an earlier one in the map.
     */
    private static final Map<String, CacheLevel> LEVEL_MAP = makeLevelMap();
    private static Map<String, CacheLevel> makeLevelMap() {
        Map<String, CacheLevel> result = new HashMap<String, CacheLevel>();
        for (CacheLevel entry : values()) {
            result.put(entry.getLevel(), entry);
        }
        return result;
    }

    private CacheLevel(final String level) {
        mLevel = level;
    }

    /**
     * Returns the string representing this cache level.
     *
     * @return a {@code CacheLevel} string value
     */
    public String getLevel() {
        return mLevel;
    }

    /**
     * Returns the {@code CacheLevel} represented by the given {@code string}.
     *
     * @param level a valid cache level string this AIV framework supports
     * @return a {@code CacheLevel} enum corresponding to the cache level string
     */
    public static CacheLevel fromString(final String level) {
        // The lookup is exact and case-sensitive, so "l1", an unknown string or null all return
        // null rather than throwing.
        return LEVEL_MAP.get(level);
    }

    private final String mLevel;

}
