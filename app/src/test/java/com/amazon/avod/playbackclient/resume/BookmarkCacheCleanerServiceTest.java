package com.amazon.avod.playbackclient.resume;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import amazon.android.di.DependencyInjectorFactory;

import com.amazon.avod.StartApp;
import com.amazon.avod.client.receiver.TahoeReceiver;
import com.amazon.avod.download.DownloadSteps;
import com.amazon.avod.media.download.DownloadStatus;
import com.amazon.avod.playbackclient.resume.internal.BookmarkCacheProxy;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.catalogue.CatalogueServer;

/** Titles removed from the catalogue (the platform's broadcast to TahoeReceiver) lose their device bookmarks. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {StartApp.BindingContext.class, StartApp.WifiLockShadow.class})
public class BookmarkCacheCleanerServiceTest {
    private static final String ASIN = DownloadSteps.OWNED_MOVIE;
    private static final String ACCOUNT = "amzn1.account.STANDINACCOUNT0001";

    @Test
    public void theRemovedTitlesBookmarkIsCleared() throws Exception {
        final Application app = StartApp.startApp();
        // Watched for 20 minutes on another device; downloading the title keeps that bookmark on this one.
        CatalogueServer.setBookmark(ASIN, 1200);
        DownloadSteps.startFromDetailPage(app, ASIN);
        DownloadSteps.await(() -> DownloadSteps.status(app, ASIN), DownloadStatus.ERROR);
        final BookmarkCacheCleanerService injected = new BookmarkCacheCleanerService();
        DependencyInjectorFactory.getDependencyInjector(app).injectMembers(injected);
        final BookmarkCacheProxy bookmarks = injected.mBookmarkCacheProxy;
        assertEquals(1, bookmarks.retrieveBookmarks(Collections.singleton(ASIN), ACCOUNT).size());

        StartApp.start(new Intent("com.amazon.kindle.safemode.action.ITEMS_REMOVED_FROM_CATALOG")
                .setClassName(app, TahoeReceiver.class.getName()).putExtra("libraryType", "videos")
                .putExtra("directedId", ACCOUNT).putExtra("asinArray", new String[] {ASIN}));

        assertEquals(0, bookmarks.retrieveBookmarks(Collections.singleton(ASIN), ACCOUNT).size());
    }
}
