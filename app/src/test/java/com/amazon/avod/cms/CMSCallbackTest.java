package com.amazon.avod.cms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.amazon.avod.StartApp;
import com.amazon.avod.client.activity.DetailPageActivity;
import com.amazon.avod.core.Item;
import com.amazon.avod.download.DownloadSteps;
import com.amazon.avod.playbackclient.PlaybackInitiator;
import com.amazon.kindle.cms.api.CMSServer;
import com.amazon.kindle.cms.api.Callback;
import com.amazon.kindle.cms.api.VideoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The launcher's verbs on a title that the app published reach the callback that the app registers at its start: a
 * search tile opens the detail page, the title's tile plays it, a delete drops it from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {StartApp.BindingContext.class, StartApp.WifiLockShadow.class})
public class CMSCallbackTest {
    private static final String TITLE = "B00CAT0001";

    @Test
    public void theLaunchersVerbsOpenPlayAndDeleteThePublishedTitle() throws Exception {
        final Application app = StartApp.startAppOnWifi();
        StartApp.start(new Intent("com.amazon.kindle.tablet.ftue_free_for_all").setClassName(app,
                CarouselFTUEReceiver.class.getName()));
        final CMSServer launcher = Launcher.server(app);
        assertTrue(DownloadSteps.await(() -> launcher.getPublishedItem(VideoItem.getLibraryUri(), TITLE) != null, true));

        assertEquals(Callback.Result.Success, Launcher.execute(app, "open:search_result", TITLE));
        final String screen = StartApp.settle();
        assertTrue(screen, StartApp.sActivity instanceof DetailPageActivity);
        assertTrue(screen, screen.contains("#TitleText \"The Lantern Keeper\""));

        assertEquals(Callback.Result.Success, Launcher.execute(app, "open", TITLE));
        StartApp.settle();
        assertEquals(PlaybackInitiator.getPlaybackActivity(), StartApp.sActivity.getClass());
        assertEquals(TITLE, ((Item) StartApp.sActivity.getIntent().getParcelableExtra("Item")).getAsin());

        assertEquals(Callback.Result.Success, Launcher.execute(app, "delete", TITLE));
        assertNull(launcher.getPublishedItem(VideoItem.getLibraryUri(), TITLE));
        assertTrue(launcher.getCarouselEntries().stream().noneMatch(entry -> TITLE.equals(entry.getId())));

        assertEquals(Callback.Result.NotImplemented, Launcher.execute(app, "rate", TITLE));
    }
}
