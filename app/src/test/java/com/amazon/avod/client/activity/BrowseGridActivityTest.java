package com.amazon.avod.client.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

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

/** A home carousel's header opens the browse grid of its category; the grid's filters and categories browse anew. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.BindingContext.class)
public class BrowseGridActivityTest {
    @Test
    public void aCarouselHeaderOpensItsCategoryWithFiltersAndSort() throws Exception {
        StartApp.run();
        StartApp.click("Popular movies");
        StartApp.start(StartApp.nextStartedActivity());
        assertEquals(Arrays.asList("The Lantern Keeper", "Midnight Cartography", "Ninth Signal", "Harbor of Glass",
                "Salt and Thunder", "Copper Valley", "The Quiet Orchard", "Paper Kites", "Winter Ledger"), titles());

        StartApp.click("Filters");
        StartApp.click("Prime");
        StartApp.start(StartApp.nextStartedActivity());
        assertEquals(Arrays.asList("Midnight Cartography", "Copper Valley", "The Quiet Orchard", "Winter Ledger"), titles());

        StartApp.click("Categories");
        StartApp.click("A-Z");
        StartApp.start(StartApp.nextStartedActivity());
        assertEquals(Arrays.asList("Copper Valley", "Midnight Cartography", "The Quiet Orchard", "Winter Ledger"), titles());
    }

    /** @return the titles of the grid on screen, in order. */
    static List<String> titles() {
        final GridAdapter grid = (GridAdapter) find(StartApp.sActivity.getWindow().getDecorView()).getAdapter();
        final List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            titles.add(grid.getItem(i).getTitleModel().getTitle());
        }
        return titles;
    }

    private static GridView find(final View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            final GridView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof GridView ? (GridView) view : null;
    }
}
