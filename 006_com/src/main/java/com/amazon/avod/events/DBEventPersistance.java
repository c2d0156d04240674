/*
 * Stores events as rows of the SQLite "events" table through a DBOpenHelper, and
 * DBEventTransformer converts between cursor rows, ContentValues and EventData. getEvent builds an
 * id query and hands it to getEvents, and persistEvent chooses insert or update from the event's
 * id. Every public method is synchronized on the instance, so reads and writes made through one
 * instance never interleave.
 */
package com.amazon.avod.events;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.avod.db.DBEvent;
import com.amazon.avod.db.DBOpenHelper;
import com.amazon.avod.db.upgrade.DBEventUpgradeManager;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;

import java.util.LinkedList;
import java.util.List;

public class DBEventPersistance implements EventPersistance {

    private final DBOpenHelper mDBOpenHelper;
    private final DBEventTransformer mTransformer;

    public DBEventPersistance(final Context appContext) {
        this(new DBOpenHelper(appContext, new DBEvent(), new DBEventUpgradeManager()),
                new DBEventTransformer());
    }

    /**
     * Visible for testing.
     * @param dbOpenHelper WHen defined over-rides the automatic assignment.
     * @param dbEventTransfoer WHen defined over-rides the automatic assignment.
     */
    @VisibleForTesting
    DBEventPersistance(final DBOpenHelper dbOpenHelper,
            final DBEventTransformer dbEventTransfoer) {
        mDBOpenHelper = dbOpenHelper;
        mTransformer = dbEventTransfoer;
    }

    @Override
    public synchronized boolean deleteEvent(final EventData eventToDelete) {
        final SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        // The id is passed as a bound argument to "_id=?", and the result is true only when at
        // least one row matched.
        final int row = db.delete("events", EventQueryRequest.Fields.ID + "=?",
                new String[]{Long.toString(eventToDelete.getId())});
        return row > 0;
    }

    @Override
    public synchronized EventData getEvent(final long id) {
        final EventQueryRequest query = EventQueryRequestBuilder.start().addIdMatch(id).build();
        final List<EventData> list = getEvents(query);
        // A single _id match returns at most one row. The result is null both when no row has the
        // id and when the read failed, because getEvents logs errors and returns an empty list.
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public synchronized List<EventData> getEvents(final EventQueryRequest query) {
        final List<EventData> eventDataList = new LinkedList<EventData>();
        Cursor cursor = null;
        // Any exception while opening, querying or converting is logged and swallowed. The caller
        // gets the rows read before the failure, possibly none, but never null.
        try {
            final SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
            DLog.dev("Running query: ", query);
            // Passing null columns selects every column. The limit comes from the request as
            // "offset, count", e.g. "0, 200", or null for no limit.
            cursor = db.query(false  /* distinct */, "events", null /* columns */, //NOPMD
                    query.getSelection(), query.getSelectionArgs(),
                    null, null /* group by / having */, query.getSortOrder(), query.getLimit());
            while ((cursor != null) && cursor.moveToNext()) {
                final EventData event = mTransformer.toEventData(cursor);
                DLog.dev("Fetched and constructed ", event);
                eventDataList.add(event);
            }
        } catch (final Exception e) {
            DLog.exception(e, "Reading events from database");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return eventDataList;
    }

    @Override
    public synchronized boolean persistEvent(final EventData event) {
        // An id of -1 marks an event that has not been stored yet. For example, a new event with
        // id -1 is inserted and given id 5, and the next persist of that event updates row 5
        // instead.
        return -1L == event.getId() ? insertEvent(event) : updateEvent(event);
    }

    @Override
    public synchronized void close() {
        mDBOpenHelper.close();
    }

    private boolean insertEvent(final EventData event) {
        final SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        final long id = db.insert("events", "", mTransformer.toContentValues(event));
        // insert returns -1 on failure, so the event keeps id -1 and a later persistEvent tries to
        // insert it again.
        event.setId(id);
        return id > -1L;
    }

    private boolean updateEvent(final EventData event) {
        final SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        final int numberUpdated = db.update("events", mTransformer
                .toContentValues(event), EventQueryRequest.Fields.ID + "=?",
                new String[]{Long.toString(event.getId())});
        return numberUpdated > 0;
    }
}
