package com.amazon.avod.history;

import android.database.Cursor;

/**
 * Flag columns are stored as 1/0. A missing column, or any value other than 1, reads as false.
 */
public class UserActivityHistoryUtils {
    public static boolean supportsExplore(final Cursor cs) {
        final int index = cs.getColumnIndex("supports_explore");
        if (index < 0) {
            // rows without this column don't support explore
            return false;
        }

        final int isExploring = cs.getInt(index);
        return (isExploring == 1);
    }

    public static boolean isAdultContent(final Cursor cs) {
        final int index = cs.getColumnIndex("is_adult_content");
        if (index < 0) {
            // rows without this column aren't treated as adult content
            return false;
        }

        final int isAdultContentInt = cs.getInt(index);
        return (isAdultContentInt == 1);
    }
}
