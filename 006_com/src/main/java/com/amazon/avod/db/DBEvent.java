package com.amazon.avod.db;

/**
 * The database of events waiting to be sent (clickstream, bookmarks, ...).
 */
public class DBEvent extends ADatabaseInstance {
    public DBEvent() {
        super(EventDBConstants.EVENTS_DATABASE_NAME, EventDBConstants.EVENTS_DATABASE_VERSION, Scope.USER_SHARED);
        addTable(EventsTable.getInstance());
    }
}
