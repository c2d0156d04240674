package com.amazon.avod.client.util;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.amazon.avod.StartApp;
import com.amazon.avod.cms.CarouselFTUEReceiver;
import com.amazon.avod.download.DownloadSteps;
import com.amazon.avod.identity.AVODMAPBroadcastReceiver;
import com.amazon.avod.identity.Identity;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.kindle.cms.api.CMSApi;
import com.amazon.kindle.cms.api.CMSServer;
import com.amazon.kindle.cms.api.VideoItem;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** Signing out clears the account's data, the titles that the app published to the launcher included. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.BindingContext.class)
public class AppCleanUpManagerTest {
    @Test
    public void signingOutTakesTheAccountsTitlesOffTheLauncher() throws Exception {
        final Application app = StartApp.startApp();
        Identity.getInstance().waitOnInitialized();
        StartApp.start(new Intent("com.amazon.kindle.tablet.ftue_free_for_all").setClassName(app,
                CarouselFTUEReceiver.class.getName()));
        final AtomicReference<CMSServer> launcher = new AtomicReference<>();
        CMSApi.instance(app).connect(new CMSApi.ConnectionCallback() {
            @Override
            public void onConnect(final CMSServer server) {
                launcher.set(server);
            }

            @Override
            public void onConnectException(final Throwable exception) {
                throw new IllegalStateException(exception);
            }

            @Override
            public void onDisconnect() {
            }
        });
        assertTrue(DownloadSteps.await(() -> launcher.get().getPublishedItem(VideoItem.getLibraryUri(), "B00CAT0001") != null, true));

        // The device's account settings sign the account out; the sign-in service tells the apps.
        final MAPAccountManager accounts = new MAPAccountManager(app);
        accounts.deregisterAccount(accounts.getAccount(), null);
        StartApp.start(new Intent("com.amazon.dcp.sso.action.account.removed")
                .setClassName(app, AVODMAPBroadcastReceiver.class.getName()));

        assertNull(DownloadSteps.await(() -> launcher.get().getPublishedItem(VideoItem.getLibraryUri(), "B00CAT0001"), null));
    }
}
