package com.amazon.avod.events;

import android.content.ContentValues;
import android.database.Cursor;

import com.amazon.avod.db.EventsTable;
import com.amazon.avod.events.data.BaseEventData;

import javax.annotation.Nonnull;

/**
 * Converts {@link EventData} to and from rows of the {@link EventsTable events table}.
 */
public class DBEventTransformer {

    /**
     * @return the columns of the event; the id is left out, so the database assigns it on insert.
     */
    @Nonnull
    public ContentValues toContentValues(@Nonnull final EventData event) {
        final ContentValues values = new ContentValues();
        values.put(EventsTable.TAG, event.getTag());
        values.put(EventsTable.NAME, event.getName());
        values.put(EventsTable.TYPE, event.getType().name());
        values.put(EventsTable.SESSION_ID, event.getSessionId());
        values.put(EventsTable.PRIORITY, event.getPriority().ordinal());
        values.put(EventsTable.BODY, event.getBody());
        values.put(EventsTable.TIMESTAMP, event.getTimestamp());
        values.put(EventsTable.RETRYCOUNT, event.getRetryCount());
        values.put(EventsTable.PROCESSED, event.isProcessed() ? 1 : 0);
        return values;
    }

    /**
     * @param cursor a cursor on a row of the events table with every column.
     * @return the event of that row.
     */
    @Nonnull
    public EventData toEventData(@Nonnull final Cursor cursor) {
        final String typeName = getString(cursor, EventsTable.TYPE);
        EventType type;
        try {
            type = EventType.valueOf(typeName);
        } catch (final IllegalArgumentException | NullPointerException e) {
            // Rows of types this version no longer knows are discarded by the event manager.
            type = EventType.DEPRECATED;
        }
        final EventPriority[] priorities = EventPriority.values();
        final int priorityOrdinal = getInt(cursor, EventsTable.PRIORITY);
        final EventPriority priority = priorityOrdinal >= 0 && priorityOrdinal < priorities.length
                ? priorities[priorityOrdinal] : EventPriority.Low;

        return new BaseEventData(
                cursor.getLong(cursor.getColumnIndexOrThrow(EventQueryRequest.Fields.ID)),
                type,
                getString(cursor, EventsTable.NAME),
                getString(cursor, EventsTable.SESSION_ID),
                priority,
                getString(cursor, EventsTable.TAG),
                getString(cursor, EventsTable.BODY),
                cursor.getLong(cursor.getColumnIndexOrThrow(EventsTable.TIMESTAMP)),
                getInt(cursor, EventsTable.RETRYCOUNT),
                getInt(cursor, EventsTable.PROCESSED) != 0);
    }

    private static String getString(final Cursor cursor, final String column) {
        final int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }

    private static int getInt(final Cursor cursor, final String column) {
        final int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getInt(index);
    }
}
