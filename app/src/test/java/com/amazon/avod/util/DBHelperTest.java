package com.amazon.avod.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;

import com.amazon.avod.StartApp;
import com.amazon.avod.syncservice.YVLSyncService;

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
    }
}
