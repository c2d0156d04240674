package com.amazon.avod.provider;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import com.amazon.avod.StartApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** The browse provider answers with the home sections and the catalogue's titles in the order the browse asks. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.BindingContext.class)
public class NewTopItemsProviderTest {
    @Test
    public void answersTheHomeSectionsAndTheCataloguesBrowseResults() throws Exception {
        final Application app = StartApp.startApp();
        final List<String> sections = column(app.getContentResolver().query(
                Uri.parse("content://com.amazon.avod.browse/query"), null, null, null, null), "value");
        final List<String> popular = column(app.getContentResolver().query(NewTopItemsProvider.CONTENT_URI,
                null, "StartIndex=?&NumberOfResults=?&query=ContentType%3DMovie%26OrderBy%3DSalesRank",
                new String[] {"1", "3"}, null), "asin");

        assertEquals(Arrays.asList("Featured", "Popular movies", "Recently added", "TV seasons", "Your Watchlist"),
                sections);
        // The catalogue's movies by sales rank are B00CAT0001, 0004, 0006, 0002, ...: the page from the second on.
        assertEquals(Arrays.asList("B00CAT0004", "B00CAT0006", "B00CAT0002"), popular);
    }

    static List<String> column(final Cursor rows, final String name) {
        final List<String> values = new ArrayList<>();
        try (Cursor cursor = rows) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(cursor.getColumnIndexOrThrow(name)));
            }
        }
        return values;
    }
}
