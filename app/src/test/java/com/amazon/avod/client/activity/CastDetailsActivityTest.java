package com.amazon.avod.client.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.amazon.avod.R;
import com.amazon.avod.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** The detail page's cast and director photos open the cast details page of that person. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.BindingContext.class)
public class CastDetailsActivityTest {
    @Test
    public void theCastListOpensThePersonsPage() throws Exception {
        StartApp.start(new Intent().setClassName(StartApp.startApp(), DetailPageActivity.class.getName())
                .putExtra("asin", "B00CAT0001"));

        StartApp.sActivity.findViewById(R.id.director_view).findViewById(R.id.cast_photo_view).performClick();
        assertTrue(StartApp.nextStartedActivity().getBooleanExtra("is_director", false));
        StartApp.click("Mara Quill");
        final Intent cast = StartApp.nextStartedActivity();
        assertFalse(cast.getBooleanExtra("is_director", true));
        final String screen = StartApp.start(cast);
        assertTrue(screen, StartApp.sActivity instanceof CastDetailsActivity && screen.contains("\"Mara Quill\"")
                && screen.contains("#cast_bio \"Mara Quill trained as a stage actress")
                && screen.contains("Midnight Cartography (2016)"));
    }
}
