package com.amazon.avod.util;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Utility methods for working with Enums.
 */
public final class EnumUtils {
    private EnumUtils() {
    }

    /**
     * Non-throwing version of {@link Enum#valueOf(Class, String)}
     * 
     * @param enumClass
     *            Cannot be null
     * @param enumIdentifierName
     *            Cannot be null
     * @return An Optional containing the Enum value associated with the name in enumIdentifierName.
     *         Absent if no exact match can be found.
     */
    public static <K extends Enum<K>> Optional<K> getIfPresent(@Nonnull final Class<K> enumClass,
            @Nonnull final String enumIdentifierName) {
        Preconditions.checkNotNull(enumClass);
        Preconditions.checkNotNull(enumIdentifierName);

        final Optional<K> returnValue;
        try {
            // Matching is exact and case-sensitive: "red" does not match a constant named RED.
            returnValue = Optional.of(Enum.valueOf(enumClass, enumIdentifierName));
        } catch (final IllegalArgumentException ex) {
            // enumIdentifierName does not describe an enum field in the specified enum class.
            return Optional.absent();
        }
        return returnValue;
    }

    /**
     * Non-throwing version of {@link Enum#valueOf(Class, String)} that tolerates nulls
     * 
     * @param enumClass
     *            Cannot be null
     * @param enumIdentifierName
     *            Can be null, but if it is, enumClass must still be non-null
     * @return An Optional containing the Enum value associated with the name in enumIdentifierName.
     *         Absent if no exact match can be found, or if enumIdentifierName is null.
     */
    public static <K extends Enum<K>> Optional<K> nullableGetIfPresent(@Nonnull final Class<K> enumClass,
            @Nullable final String enumIdentifierName) {
        final Optional<K> valueReturned;
        if (enumIdentifierName == null) {
            // A null class is still rejected when the name is null, keeping the same contract as
            // getIfPresent.
            Preconditions.checkNotNull(enumClass);
            valueReturned = Optional.absent();
        } else {
            valueReturned = getIfPresent(enumClass, enumIdentifierName);
        }
        return valueReturned;
    }

    /**
     * Checks that the map contains the full {@code enumClass} enum's keys.
     * 
     * @param enumClass
     *            enum to consider
     * @param map
     *            map from enum
     * @return the given map, which simplifies instantiation of the map
     */
    @Nonnull
    public static <M extends Map<K, V>, K extends Enum<K>, V> M checkFullMapping(@Nonnull final Class<K> enumClass,
                                                                                 @Nonnull final M map) {
        // Throws IllegalStateException naming the first missing constant. For an enum with no
        // constants, any map passes.
        for (final K enumKey : enumClass.getEnumConstants()) {
            Preconditions.checkState(map.containsKey(enumKey), "Missing %s in enum mapping", enumKey);
        }
        return map;
    }

    /**
     * Checks that the map contains the full {@code enumClass} enum's values.
     * 
     * @param enumClass
     *            enum to consider
     * @param map
     *            map to enum
     * @return the given map, which simplifies instantiation of the map
     */
    @Nonnull
    public static <M extends Map<K, V>, K, V extends Enum<V>> M checkFullValueMapping(
            @Nonnull final Class<V> enumClass, @Nonnull final M map) {
        final V[] enumConstants = enumClass.getEnumConstants();
        // Together with the loop below, this requires every constant to appear as a value exactly
        // once. For example, 3 constants need exactly 3 entries with distinct values.
        Preconditions.checkState(map.size() <= enumConstants.length,
                "Map must have duplicate values. Expected at most %s values in the map. Actual: %s.",
                enumConstants.length, map.size());

        // A null value in the map makes building the EnumSet throw NullPointerException.
        final Set<V> mappedValues = Sets.newEnumSet(map.values(), enumClass);
        for (final V enumValue : enumClass.getEnumConstants()) {
            Preconditions.checkState(mappedValues.contains(enumValue), "Missing %s in values of enum mapping", enumValue);
        }
        return map;
    }
}
