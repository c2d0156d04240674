package com.amazon.avod.util;

import static org.junit.Assert.assertEquals;

import com.amazon.avod.StartApp;
import com.amazon.avod.core.Item;
import com.google.common.collect.ImmutableList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** The next episode to watch is never a featurette. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.BindingContext.class)
public class EpisodeUtilsTest {
    @Test
    public void aTrailingFeaturetteIsNotTheNextEpisode() throws Exception {
        StartApp.startApp();
        final Item first = episode("B00EPI0001", 1, true);
        final Item second = episode("B00EPI0002", 2, true);
        final Item featurette = episode("B00EPI0003", 0, false);

        assertEquals(1, EpisodeUtils.getNextEpisodeIndexToWatch(ImmutableList.of(first, second, featurette)));
        assertEquals(-1, EpisodeUtils.getNextEpisodeIndexToWatch(ImmutableList.of(featurette)));
    }

    private static Item episode(final String asin, final int number, final boolean watchCompleted) throws Exception {
        return new Item(new JSONObject().put("contentType", "EPISODE").put("titleId", asin).put("number", number)
                .put("watchCompleted", watchCompleted));
    }
}
