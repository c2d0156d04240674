package com.amazon.avod.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.amazon.avod.R;
import com.amazon.avod.StartApp;
import com.amazon.avod.core.Item;
import com.amazon.avod.util.Constants.URLType;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * A home carousel's tile opens the title's detail page, whose watch and trailer buttons start the player (its download
 * button: download.DownloadStartTest).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.BindingContext.class)
public class DetailPageActivityTest {
    @Test
    public void aTileOpensTheDetailPageWhoseButtonsStartThePlayer() throws Exception {
        StartApp.run();
        final ArrayList<View> header = new ArrayList<>();
        StartApp.sActivity.getWindow().getDecorView().findViewsWithText(header, "Popular movies", View.FIND_VIEWS_WITH_TEXT);
        View carousel = header.get(0);
        while (carousel.findViewById(R.id.HomeBrowseImageView) == null) {
            carousel = (View) carousel.getParent();
        }
        final AdapterView<?> tiles = carousel.findViewById(R.id.HomeBrowseImageView);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            if (String.valueOf(tiles.getChildAt(i).getContentDescription()).contains("The Lantern Keeper")) {
                tiles.performItemClick(tiles.getChildAt(i), tiles.getFirstVisiblePosition() + i, 0);
            }
        }
        final Intent detailPage = StartApp.nextStartedActivity();
        assertEquals("B00CAT0001", detailPage.getStringExtra("asin"));
        final String screen = StartApp.start(detailPage);
        assertTrue(screen, screen.contains("#TitleText \"The Lantern Keeper\"")
                && screen.contains("#SynopsisView \"A lighthouse keeper on a failing island")
                && screen.contains("#StarRatingsCount \"318\"") && screen.contains("\"7.6/10\"")
                && screen.contains("#MetadataText \"2011\""));

        StartApp.click("Watch now");
        Intent player = StartApp.nextStartedActivity();
        assertEquals("B00CAT0001", ((Item) player.getParcelableExtra("Item")).getAsin());
        assertEquals(URLType.TYPE_CONTENT, URLType.forValue(player.getIntExtra("url_type", -1)));
        StartApp.click("Watch trailer");
        player = StartApp.nextStartedActivity();
        assertEquals(URLType.TYPE_PREVIEW, URLType.forValue(player.getIntExtra("url_type", -1)));
    }
}
