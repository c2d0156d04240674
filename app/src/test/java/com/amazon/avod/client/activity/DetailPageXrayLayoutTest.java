package com.amazon.avod.client.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.avod.R;
import com.amazon.avod.StartApp;
import com.amazon.avod.util.ActivityLaunchType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** Opened from an X-Ray launcher tile, the detail page puts its IMDb section (cast, trivia) above the reviews. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.BindingContext.class)
public class DetailPageXrayLayoutTest {
    @Test
    public void theImdbSectionComesFirst() throws Exception {
        final String screen = StartApp.start(new Intent().setClassName(StartApp.startApp(), DetailPageActivity.class.getName())
                .putExtra("asin", "B00CAT0004")
                .putExtra("com.amazon.avod.EXTRA_INTEGER_ACTIVITY_LAUNCH_TYPE", ActivityLaunchType.XRAY_LAUNCHER_TILE.getValue()));
        View imdb = StartApp.sActivity.findViewById(R.id.cast_container);
        final View reviews = StartApp.sActivity.findViewById(R.id.CustomerReviewsView);
        while (imdb.getParent() != reviews.getParent()) {
            imdb = (View) imdb.getParent();
        }
        final ViewGroup section = (ViewGroup) reviews.getParent();
        assertTrue(screen, section.indexOfChild(imdb) < section.indexOfChild(reviews)
                && screen.contains("#imdb_user_rating_description_text \"8.1/10 from 45210 IMDb users\"")
                && screen.contains("#CastName \"Lena Okafor-Reyes\"")
                && screen.contains("#did_you_know_fact \"The city maps on screen were drawn by hand for the film.\""));
    }
}
