package com.amazon.avod.client.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.amazon.avod.R;
import com.amazon.avod.StartApp;
import com.amazon.avod.client.views.grid.GridAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** The watchlist grid lists the account's watchlist and follows the titles added to it and removed from it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.BindingContext.class)
public class WatchlistGridActivityTest {
    @Test
    public void theGridFollowsAddsAndRemoves() throws Exception {
        final Application app = StartApp.startApp();
        StartApp.start(new Intent().setClass(app, WatchlistGridActivity.class));
        assertEquals(Arrays.asList("B00CAT0006", "B00CAT0004"), gridAsins(StartApp.sActivity));

        // The detail page's button adds a title: the grid (started again, as the app does) shows it first.
        StartApp.start(new Intent().setClass(app, DetailPageActivity.class).putExtra("asin", "B00CAT0002"));
        final View watchlistButton = StartApp.sActivity.findViewById(R.id.WatchListButtonView).findViewById(R.id.AmazonButtonDefault);
        StartApp.click("Add to Watchlist");
        StartApp.settle();
        assertEquals(Arrays.asList("B00CAT0002", "B00CAT0006", "B00CAT0004"), gridAsins(StartApp.sActivity));

        // Taken off again, the title leaves the grid on screen.
        watchlistButton.performClick();
        StartApp.settle();
        assertEquals(Arrays.asList("B00CAT0006", "B00CAT0004"), gridAsins(StartApp.sActivity));
    }

    /** @return the ASINs of the titles in the activity's grid, in order. */
    static List<String> gridAsins(final Activity activity) {
        final List<String> asins = new ArrayList<>();
        final GridAdapter grid = (GridAdapter) find(activity.getWindow().getDecorView()).getAdapter();
        for (int i = 0; i < grid.getCount(); i++) {
            asins.add(grid.getItem(i).getTitleModel().getAsin());
        }
        return asins;
    }

    private static AbsListView find(final View view) {
        if (view instanceof AbsListView && ((AbsListView) view).getAdapter() instanceof GridAdapter) {
            return (AbsListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            final AbsListView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
