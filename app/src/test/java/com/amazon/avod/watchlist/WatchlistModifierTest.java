package com.amazon.avod.watchlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;

import com.amazon.avod.R;
import com.amazon.avod.StartApp;

import java.util.List;
import java.util.stream.Collectors;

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
        final Application app = StartApp.startApp();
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

        // The change is told to the app's own receivers only.
        final List<Intent> changes = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.amazon.avod.watchlist.CHANGED".equals(i.getAction())).collect(Collectors.toList());
        assertEquals(changes.toString(), 2, changes.size());
        assertTrue(changes.toString(), changes.stream().allMatch(i -> app.getPackageName().equals(i.getPackage())));
    }
}
