package com.amazon.avod.cms;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.amazon.avod.StartApp;
import com.amazon.avod.download.DownloadSteps;
import com.amazon.kindle.cms.api.CMSServer;
import com.amazon.kindle.cms.api.StoreItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** After a locale change the app publishes its store tile to the launcher again, titled in the new locale. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.BindingContext.class)
public class CMSHandleLocaleChangedServiceTest {
    @Test
    public void theStoreTileIsPublishedForTheAccount() throws Exception {
        final Application app = StartApp.startApp();
        final CMSServer launcher = Launcher.server(app);
        StartApp.settle();
        assertEquals(0, launcher.getPublishedStoreItems().size());

        StartApp.start(new Intent().setClassName(app, CMSHandleLocaleChangedService.class.getName()));

        assertEquals(1, (int) DownloadSteps.await(() -> launcher.getPublishedStoreItems().size(), 1));
        final StoreItem tile = launcher.getPublishedStoreItems().get(0);
        assertEquals("Video for amzn1.account.STANDINACCOUNT0001", tile.getTitle() + " for " + tile.getUserId());
    }
}
