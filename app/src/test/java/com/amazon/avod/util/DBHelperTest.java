package com.amazon.avod.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;

import com.amazon.avod.StartApp;
import com.amazon.avod.syncservice.YVLSyncService;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** The title provider answers with the account's library as the library sync stored it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.BindingContext.class)
public class DBHelperTest {
    @Test
    public void answersTheOwnedTitlesThatTheLibrarySyncStored() throws Exception {
        final Application app = StartApp.startApp();
        StartApp.start(new Intent(app, YVLSyncService.class));

        try (Cursor titles = app.getContentResolver().query(DBHelper.CONTENT_URI,
                new String[] {"_id", "asin", "offertype"}, null, null, "asin")) {
            assertEquals(2, titles.getCount());
            titles.moveToFirst();
            assertEquals("B00CAT0001 PURCHASE", titles.getString(1) + " " + titles.getString(2));
            titles.moveToNext();
            assertEquals("B00SEA0011 SEASON_PURCHASE", titles.getString(1) + " " + titles.getString(2));
            try (Cursor one = app.getContentResolver().query(ContentUris.withAppendedId(DBHelper.CONTENT_URI,
                    titles.getLong(0)), new String[] {"title"}, null, null, null)) {
                one.moveToFirst();
                assertEquals("Tidewater Station, Season 1", one.getString(0));
            }
        }

        // A batch that fails part way stores none of it.
        final ContentValues title = new ContentValues();
        title.put("asin", "B00CAT0007");
        final ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        batch.add(ContentProviderOperation.newInsert(DBHelper.CONTENT_URI).withValues(title).build());
        batch.add(ContentProviderOperation.newAssertQuery(DBHelper.CONTENT_URI).withSelection("asin = ?",
                new String[] {"B00CAT0001"}).withExpectedCount(2).build());
        app.getContentResolver().applyBatch(DBHelper.PROVIDER_NAME, batch);
        try (Cursor titles = app.getContentResolver().query(DBHelper.CONTENT_URI, null, null, null, null)) {
            assertEquals(2, titles.getCount());
        }

        // Deleting a title tells those who watch the titles.
        final AtomicBoolean changed = new AtomicBoolean();
        app.getContentResolver().registerContentObserver(DBHelper.CONTENT_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(final boolean selfChange) {
                changed.set(true);
            }
        });
        assertEquals(1, app.getContentResolver().delete(DBHelper.CONTENT_URI, "asin = ?", new String[] {"B00CAT0001"}));
        assertTrue(changed.get());
    }
}
