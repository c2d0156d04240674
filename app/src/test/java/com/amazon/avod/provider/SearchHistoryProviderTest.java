package com.amazon.avod.provider;

import static com.amazon.avod.provider.NewTopItemsProviderTest.column;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;

import com.amazon.avod.StartApp;
import com.amazon.avod.client.activity.SearchListActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** The searches made in the app are kept as history, which answers by the typed text and feeds the suggestions. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.BindingContext.class)
public class SearchHistoryProviderTest {
    @Test
    public void keepsTheSearchesMadeAndAnswersByTheTypedText() throws Exception {
        final Application app = StartApp.startApp();
        for (final String query : new String[] {"clock", "tide"}) {
            StartApp.start(new Intent(Intent.ACTION_SEARCH).setClass(app, SearchListActivity.class)
                    .putExtra(SearchManager.EXTRA_DATA_KEY, query));
        }

        assertEquals(Arrays.asList("clock"), column(app.getContentResolver().query(SearchHistoryProvider.CONTENT_URI,
                null, " ?", new String[] {"clo"}, null), SearchManager.SUGGEST_COLUMN_TEXT_1));
        // The search provider lists the history first, then the service's completions.
        assertEquals(Arrays.asList("tide", "Tidewater Station"), column(app.getContentResolver().query(
                Uri.parse("content://com.amazon.avod.search/search_suggest_query"), null, " ?",
                new String[] {"ti"}, null), SearchManager.SUGGEST_COLUMN_TEXT_1));
    }
}
