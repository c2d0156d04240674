package com.amazon.avod.search;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.amazon.avod.StartApp;
import com.amazon.avod.client.activity.DetailPageActivity;
import com.amazon.avod.client.activity.HomeScreenActivity;
import com.amazon.avod.client.activity.SearchListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** An outside search hands over to the search results or to a title's detail page, and else to the home screen. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.BindingContext.class)
public class UnifiedSearchActivityTest {
    @Test
    public void theDestinationPicksTheScreen() throws Exception {
        final Application app = StartApp.startApp();
        final Intent unified = new Intent().setClass(app, UnifiedSearchActivity.class);

        String screen = StartApp.start(new Intent(unified).putExtra("destination", "SEARCH").putExtra("term", "tide"));
        assertTrue(screen, StartApp.sActivity instanceof SearchListActivity);
        assertTrue(screen, screen.contains("\"2 titles for \"tide\"\"") && screen.contains("\"Tidewater Station\nSeason 2\""));

        screen = StartApp.start(new Intent(unified).putExtra("destination", "DETAILS").putExtra("asin", "B00CAT0001"));
        assertTrue(screen, StartApp.sActivity instanceof DetailPageActivity);
        assertTrue(screen, screen.contains("#TitleText \"The Lantern Keeper\""));

        // A search without its term has nowhere to go.
        StartApp.start(new Intent(unified).putExtra("destination", "SEARCH"));
        assertTrue(StartApp.screen(), StartApp.sActivity instanceof HomeScreenActivity);
    }
}
