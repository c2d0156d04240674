package com.amazon.avod.util;

import javax.annotation.Nullable;

/**
 * Collection of utilities that group together related classes dealing with list bound checking.
 */
public class BoundsHelper {
  private BoundsHelper(){}

  /**
   * Clamps index into [min, max), with max exclusive. With min 0 and max 5, index 7 gives 4 and
   * index -2 gives 0. An empty range, where min >= max, throws.
   */
  public static int constrainToBounds(final int index, final int min, final int max) {
      if (min >= max) {
          throw new IllegalArgumentException(String.format("Attempting to contstrain index %d to invalid bounds [%d, %d)",
                  index, min, max));
      }
      int value = Math.max(index, min);
      value = Math.min(value, max - 1);
      return value;
  }

  public abstract static class DefaultGetter<T> {
      public T get(final int index, final int size) {
          // A size of 0 makes constrainToBounds throw, so an empty list is checked first and
          // returns the default.
          if (size > 0 && BoundsHelper.isWithinRange(index, size)) {
              return getItem(index);
          }
          return getDefault();
      }
      protected abstract T getItem(int index);
      protected abstract T getDefault();
  }

  public abstract static class NullDefaultGetter<T> extends DefaultGetter<T> {
      @Override
      @Nullable
      public T getDefault() {
          return null;
      }
  }

  public static boolean isWithinRange(final int index, final int size) {
      // True only for 0 <= index < size. A size of 0 or less throws IllegalArgumentException
      // rather than returning false.
      return BoundsHelper.constrainToBounds(index, 0, size) == index;
  }

  /**
   * Utility enum which provides re-usable scrolling functionality.
   */
  public enum ListScrollDirection {
      UP {
          @Override
          public int scroll(final int index, final int totalSize) {
              // Steps back by one and clamps to [0, totalSize - 1]. With totalSize 5, index 3
              // gives 2 and index 0 stays 0. A totalSize of 0 throws.
              return BoundsHelper.constrainToBounds(index, 1, totalSize + 1) - 1;
          }
      }, DOWN {
          @Override
          public int scroll(final int index, final int totalSize) {
              // Steps forward by one and clamps to [0, totalSize - 1]. With totalSize 5, index 2
              // gives 3 and index 4 stays 4. A totalSize of 0 throws.
              return BoundsHelper.constrainToBounds(index, -1, totalSize - 1) + 1;
          }
      }, NONE {
          @Override
          public int scroll(final int index, final int totalSize) {
              // Only clamps the index into [0, totalSize) without moving it.
              return BoundsHelper.constrainToBounds(index, 0, totalSize);
          }
      };

      /**
       * Computes the scroll from a given index and a total size.
       *
       * @param index Index to scroll from.
       * @param totalSize Total size to scroll through.
       * @return Index the scroll produces. If the given index cannot be scrolled
       * in the given direction, returns the given index.
       */
      public abstract int scroll(final int index, final int totalSize);
  }
}
