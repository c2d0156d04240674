package com.amazon.avod.db;

/**
 * The database of the user's playback history.
 */
public class DBUserActivityHistory extends ADatabaseInstance {
    public DBUserActivityHistory() {
        super(CommonDBConstants.HISTORY_DATABASE_NAME, CommonDBConstants.HISTORY_DATABASE_VERSION, Scope.USER_SHARED);
        addTable(UserActivityHistoryTable.getInstance());
    }
}
