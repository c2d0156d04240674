package com.amazon.avod;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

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

        assertTrue(screen, StartApp.sActivity instanceof HomeScreenActivity);
        final ViewGroup carousels = StartApp.sActivity.findViewById(R.id.BrowseHomeView);
        assertTrue(screen, carousels != null && carousels.getChildCount() >= 3);
        assertTrue(screen, screen.contains("#Title \"Popular movies\""));
        assertTrue(screen, screen.contains("#Title \"Recently added\""));
    }
}
