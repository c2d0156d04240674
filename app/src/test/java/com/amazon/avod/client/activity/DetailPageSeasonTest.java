package com.amazon.avod.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.amazon.avod.R;
import com.amazon.avod.StartApp;
import com.amazon.avod.core.Item;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** The detail page link (MAIN, content://...detail/ASIN) of a season or an episode shows the season, its seasons and episodes. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.BindingContext.class)
public class DetailPageSeasonTest {
    @Test
    public void seasonAndEpisodeLinksShowTheSeasonWithSeasonsAndEpisodes() throws Exception {
        final Intent link = new Intent(Intent.ACTION_MAIN).setClassName(StartApp.startApp(), DetailPageActivity.class.getName());
        String screen = StartApp.start(new Intent(link).setData(Uri.parse("content://com.amazon.avod.detail/B00SEA0011")));
        assertTrue(screen, screen.contains("#TitleText \"Tidewater Station\"")
                && screen.contains("#TotalEpisodeCountView \"Season 1, 3 episodes\"")
                && screen.contains("#SynopsisView \"A new chief takes over the coastguard station"));
        assertEquals(2, ((Spinner) StartApp.sActivity.findViewById(R.id.SeasonSelectorSpinner)).getCount());
        final ListAdapter list = ((ListView) StartApp.sActivity.findViewById(R.id.DetailPageListView)).getAdapter();
        final List<String> episodes = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItem(i) instanceof Item) {
                episodes.add(((Item) list.getItem(i)).getTitle());
            }
        }
        assertEquals(Arrays.asList("Arrival", "Low Tide", "The Signal Lamp"), episodes);

        // An episode's link opens its season's page at the episode, opened out.
        screen = StartApp.start(new Intent(link).setData(Uri.parse("content://com.amazon.avod.detail/B00EPI0122")));
        assertTrue(screen, screen.contains("#ItemTitleTextView \"Breakwater\"")
                && screen.contains("#EpisodeListSynopsisView \"The closure notice arrives.\""));
    }
}
