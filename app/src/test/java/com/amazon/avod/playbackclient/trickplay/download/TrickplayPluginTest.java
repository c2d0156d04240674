package com.amazon.avod.playbackclient.trickplay.download;

import static org.junit.Assert.assertEquals;

import com.amazon.avod.media.download.plugin.ContentFetcherPluginContext;
import com.amazon.avod.media.download.plugin.PluginLoadStatus;
import com.amazon.avod.media.download.plugin.action.ContentPluginActionResult;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.util.DiskUtils;
import com.google.common.io.Files;

import java.io.File;
import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.catalogue.CatalogueServer;

/**
 * The trickplay plugin takes the free title's frame bundle already on disk, extracts its frames, and reports a
 * failure when the manifest of those frames cannot be saved.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TrickplayPluginTest {
    @After
    public void stopServer() {
        CatalogueServer.stop();
    }

    @Test
    public void aBundleWhoseManifestCannotBeSavedFailsItsExtraction() throws Exception {
        final File folder = Files.createTempDir();
        Files.write(TrickplayBundleTest.servedBundle(), new File(folder, "B00CAT0007.bif"));
        // A folder where the manifest file would go keeps it from being saved.
        new File(folder, "manifest.ser").mkdir();
        final DiskUtils diskUtils = new DiskUtils(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPluginStoragePath(final String pluginDirectoryName, final String pluginASIN) {
                return folder.getPath();
            }
        };
        final DownloadService unusedDownloads = (DownloadService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {DownloadService.class}, (proxy, method, args) -> null);
        final TrickplayPlugin.DownloadBifFileFromUrl download = new TrickplayPlugin.DownloadBifFileFromUrl(
                diskUtils, null, null, () -> new TrickplayPlugin.ExtractImagesFromBifFile(new TrickplayManifestSerializer()),
                unusedDownloads);
        download.init(new ContentFetcherPluginContext("B00CAT0007", false, null));
        final TrickplayPlugin.TrickplayResponseHolder holder = new TrickplayPlugin.TrickplayResponseHolder();
        // As the plugin's first action leaves it once the preconditions pass.
        holder.transitionToStatus(PluginLoadStatus.Status.LOADING);
        download.setResultHolder(holder);
        download.call();

        final ContentPluginActionResult result = download.next().call();

        assertEquals(ContentPluginActionResult.ResultStatus.Failure, result.getStatus());
    }
}
