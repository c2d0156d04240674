package com.amazon.avod.provider;

import static com.amazon.avod.provider.NewTopItemsProviderTest.column;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.amazon.avod.StartApp;
import com.amazon.avod.client.activity.SearchListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** The intent provider hands out the app's intents for a title and a search; the search intent shows the results. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.BindingContext.class)
public class IntentProviderTest {
    @Test
    public void answersIntentsThatOpenTheCataloguesTitlesAndSearchResults() throws Exception {
        final Application app = StartApp.startApp();
        final Intent play = Intent.parseUri(column(app.getContentResolver().query(
                Uri.parse("content://com.amazon.avod.intent/item/B00CAT0001?refMarker=sdk_1"),
                new String[] {"playVideo"}, null, null, null), "playVideo").get(0), 0);
        final Intent search = Intent.parseUri(column(app.getContentResolver().query(
                Uri.parse("content://com.amazon.avod.intent/search/tide"),
                new String[] {"performSearch"}, null, null, null), "performSearch").get(0), 0);

        assertEquals("B00CAT0001", play.getStringExtra("asin"));
        assertEquals("sdk_1", play.getStringExtra("refMarker"));
        assertEquals(SearchListActivity.class.getName(), search.getComponent().getClassName());
        final String screen = StartApp.start(search);
        assertTrue(screen, screen.contains("2 titles for \"tide\""));
        assertTrue(screen, screen.contains("#SynopsisTextView \"The station faces closure while a stranger washes ashore.\""));
    }
}
