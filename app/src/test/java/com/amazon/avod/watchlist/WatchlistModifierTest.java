package com.amazon.avod.watchlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import com.amazon.avod.R;
import com.amazon.avod.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.catalogue.CatalogueServer;

/** The detail page's watchlist button adds the title to the account's watchlist and takes it off again. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.BindingContext.class)
public class WatchlistModifierTest {
    @Test
    public void theDetailPageButtonAddsAndRemovesTheTitle() throws Exception {
        StartApp.startApp();
        StartApp.start(new Intent().setClassName("com.amazon.avod", "com.amazon.avod.client.activity.DetailPageActivity")
                .putExtra("asin", "B00CAT0002"));
        final Button button = (Button) StartApp.sActivity.findViewById(R.id.WatchListButtonView)
                .findViewById(R.id.AmazonButtonDefault);
        assertEquals("Add to Watchlist", button.getText().toString());

        button.performClick();
        StartApp.settle();
        assertTrue(CatalogueServer.getWatchlist().contains("B00CAT0002"));
        assertEquals("Remove from Watchlist", button.getText().toString());

        button.performClick();
        StartApp.settle();
        assertFalse(CatalogueServer.getWatchlist().contains("B00CAT0002"));
        assertEquals("Add to Watchlist", button.getText().toString());
    }
}
