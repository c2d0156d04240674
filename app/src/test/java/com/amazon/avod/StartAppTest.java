package com.amazon.avod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.amazon.avod.client.activity.HomeScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** Starts the app as the start command does: the launcher shows the home carousels from the catalogue server. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.BindingContext.class)
public class StartAppTest {
    @Test
    public void theLauncherShowsTheHomeCarouselsFromTheCatalogue() throws Exception {
        final String screen = StartApp.run();
        assertShowsTheFiveHomeSections(screen);
        // A carousel whose section links to more titles offers it in its header.
        assertTrue(screen, screen.contains("TextView #SeeMoreAffordance \"See all\""));
    }

    /** The hero and the four carousels of the catalogue's category list, each showing its titles. */
    static void assertShowsTheFiveHomeSections(final String screen) {
        assertTrue(screen, StartApp.sActivity instanceof HomeScreenActivity);
        final ViewGroup carousels = StartApp.sActivity.findViewById(R.id.BrowseHomeView);
        assertEquals(screen, 5, carousels.getChildCount());
        for (int i = 0; i < carousels.getChildCount(); i++) {
            final AdapterView<?> titles = gallery(carousels.getChildAt(i));
            assertTrue(screen, titles != null && titles.isShown() && titles.getChildCount() > 0);
        }
        assertTrue(screen, screen.contains("HeroTile"));
        assertTrue(screen, screen.contains("#Title \"Popular movies\""));
        assertTrue(screen, screen.contains("#Title \"Recently added\""));
        assertTrue(screen, screen.contains("#Title \"TV seasons\""));
        assertTrue(screen, screen.contains("#Title \"Your Watchlist\""));
    }

    private static AdapterView<?> gallery(final View view) {
        if (view instanceof AdapterView) {
            return (AdapterView<?>) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            final AdapterView<?> found = gallery(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
