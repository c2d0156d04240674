package com.amazon.avod.cms;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.amazon.avod.StartApp;
import com.amazon.avod.download.DownloadSteps;
import com.amazon.kindle.cms.api.CMSServer;
import com.amazon.kindle.cms.api.VideoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** The first-use broadcast: the app syncs its library from the catalogue server and publishes it to the launcher. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.BindingContext.class)
public class CarouselFTUEReceiverTest {
    @Test
    public void theFirstUseSyncPublishesTheOwnedTitlesToTheLauncher() throws Exception {
        final Application app = StartApp.startApp();

        StartApp.start(new Intent("com.amazon.kindle.tablet.ftue_free_for_all").setClassName(app,
                CarouselFTUEReceiver.class.getName()));

        final CMSServer launcher = Launcher.server(app);
        assertEquals("The Lantern Keeper / Tidewater Station, Season 1", DownloadSteps.await(() -> title(launcher,
                "B00CAT0001") + " / " + title(launcher, "B00SEA0011"), "The Lantern Keeper / Tidewater Station, Season 1"));
        assertEquals(1, launcher.getPublishedStoreItems().size());
    }

    private static String title(final CMSServer launcher, final String asin) {
        final VideoItem item = launcher.getPublishedItem(VideoItem.getLibraryUri(), asin);
        return item == null ? null : item.getTitle();
    }
}
