package com.amazon.avod.provider;

import static com.amazon.avod.provider.NewTopItemsProviderTest.column;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.SearchManager;
import android.net.Uri;

import com.amazon.avod.StartApp;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** The search provider answers with the catalogue's matching titles and the search service's completions. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.BindingContext.class)
public class SearchProviderTest {
    @Test
    public void answersMatchingTitlesAndSuggestions() throws Exception {
        final Application app = StartApp.startApp();

        assertEquals(Arrays.asList("Tidewater Station, Season 1", "Tidewater Station, Season 2"),
                column(app.getContentResolver().query(SearchProvider.CONTENT_URI, null,
                        "searchQuery = ? and startIndex = ?", new String[] {"tide", "0"}, null), "title"));
        // The service's answer starts with the typed text itself, which the provider leaves out.
        assertEquals(Collections.singletonList("Tidewater Station"),
                column(app.getContentResolver().query(Uri.parse("content://com.amazon.avod.search/search_suggest_query"),
                        null, " ?", new String[] {"ti"}, null), SearchManager.SUGGEST_COLUMN_TEXT_1));
        // The search framework may instead append the typed text to the path and send no selection arguments.
        assertEquals(Collections.singletonList("Tidewater Station"),
                column(app.getContentResolver().query(Uri.parse("content://com.amazon.avod.search/search_suggest_query/ti"),
                        null, null, null, null), SearchManager.SUGGEST_COLUMN_TEXT_1));
    }
}
