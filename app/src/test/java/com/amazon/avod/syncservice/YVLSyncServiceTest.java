package com.amazon.avod.syncservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import com.amazon.avod.StartApp;
import com.amazon.avod.util.DBHelper;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** The library sync brings the title provider in line with the account's library on the catalogue server. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.BindingContext.class)
public class YVLSyncServiceTest {
    @Test
    public void theSyncDropsTitlesNoLongerOwnedAndSaysWhichInItsCompleteBroadcast() throws Exception {
        final Application app = StartApp.startApp();
        // A title an earlier sync stored, which the account no longer owns.
        final ContentValues stale = new ContentValues();
        stale.put("asin", "B00CAT0007");
        stale.put("title", "Paper Kites");
        app.getContentResolver().insert(DBHelper.CONTENT_URI, stale);

        StartApp.start(new Intent().setClassName(app, YVLSyncService.class.getName()));

        final Set<String> asins = new TreeSet<>();
        try (Cursor rows = app.getContentResolver().query(DBHelper.CONTENT_URI, new String[] {"asin"}, null, null, null)) {
            while (rows.moveToNext()) {
                asins.add(rows.getString(0));
            }
        }
        assertEquals("[B00CAT0001, B00SEA0011]", asins.toString());
        final List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertTrue(broadcasts.toString(), broadcasts.stream().anyMatch(i -> YVLSyncService.ACTION_YVL_SYNC_COMPLETE
                .equals(i.getAction()) && "[B00CAT0007]".equals(String.valueOf(
                i.getStringArrayListExtra(YVLSyncService.EXTRA_DELETED_ITEMS)))));
    }
}
