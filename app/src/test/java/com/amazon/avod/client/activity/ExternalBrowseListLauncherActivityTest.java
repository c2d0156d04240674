package com.amazon.avod.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.amazon.avod.StartApp;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** Another app opens a browse grid through the launcher activity: by its data query, or by extras that win over it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.BindingContext.class)
public class ExternalBrowseListLauncherActivityTest {
    @Test
    public void theQueryOrTheExtrasChooseTheBrowseGrid() throws Exception {
        final Application app = StartApp.startApp();
        final Intent byQuery = new Intent(Intent.ACTION_VIEW,
                Uri.parse("content://com.amazon.avod.browse?contentType=MOVIE&nodeTitle=%20Comedy%20&isPrime=Y"))
                .setClassName(app, ExternalBrowseListLauncherActivity.class.getName());
        StartApp.start(byQuery);
        assertTrue(StartApp.screen(), StartApp.sActivity instanceof BrowseGridActivity);
        assertEquals(Arrays.asList("Copper Valley"), BrowseGridActivityTest.titles());

        StartApp.start(new Intent(byQuery)
                .putExtra("com.amazon.avod.EXTRA_STRING_BROWSE_CATEGORY_NAME", "SEASON")
                .putExtra("com.amazon.avod.EXTRA_STRING_SELECTED_SECTION_TITLE", "A-Z")
                .putExtra("com.amazon.avod.EXTRA_BOOLEAN_IS_CUSTOM_TOGGLE_ON", "false"));
        assertEquals(Arrays.asList("The Clockmakers, Season 1", "Tidewater Station, Season 1",
                "Tidewater Station, Season 2"), BrowseGridActivityTest.titles());
    }
}
