package com.amazon.avod.playbackclient.trickplay.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.amazon.avod.acos.FileSharer;
import com.amazon.avod.acos.PlatformStorage;
import com.amazon.avod.core.GenericPlatformStorage;
import com.google.common.collect.ImmutableList;
import com.google.common.io.ByteStreams;
import com.google.common.io.Files;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.catalogue.CatalogueServer;

/**
 * The player's frame bundle parser reads the free title's bundle, as the catalogue server answers GetTrickplayUrl
 * for it, into one image file for each frame at its timecode: a frame every 2 s of the title's 95 minutes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TrickplayBundleTest {
    @After
    public void stopServer() {
        CatalogueServer.stop();
    }

    @Test
    public void parsesTheServedBundleIntoFrames() throws Exception {
        final File folder = Files.createTempDir();
        final File bif = new File(folder, "frames.bif");
        Files.write(servedBundle(), bif);

        final TrickplayManifest manifest = new TrickplayPlugin.BifFileExtractor()
                .parseResult(bif, folder.getPath(), TrickplayPluginLog.newBuilder());

        assertEquals(95 * 60 / 2, manifest.getTimecodeToFilepathMap().size());
        assertEquals(ImmutableList.of(0L, 2000L), new ArrayList<>(manifest.getTimecodeToFilepathMap().keySet()).subList(0, 2));
        try (InputStream frame = getClass().getResourceAsStream("/catalogue/media/trailer/frame_2000.jpg")) {
            assertArrayEquals(ByteStreams.toByteArray(frame),
                    Files.toByteArray(new File(manifest.getTimecodeToFilepathMap().get(50_000L))));
        }
    }

    /**
     * Starts the catalogue server, shares files as the app does, and answers the free title's frame bundle as the
     * server serves it for GetTrickplayUrl.
     */
    static byte[] servedBundle() throws Exception {
        final String base = CatalogueServer.start();
        final Method initialize = FileSharer.class.getDeclaredMethod("initialize", PlatformStorage.class, boolean.class);
        initialize.setAccessible(true);
        initialize.invoke(FileSharer.getInstance(), new GenericPlatformStorage(RuntimeEnvironment.getApplication()), false);
        final String answer = read(base + "catalog/GetTrickplayUrl?version=2&asin=B00CAT0007");
        final String url = answer.replaceAll("(?s).*\"url\"\\s*:\\s*\"([^\"]+)\".*", "$1");
        return read(url).getBytes("ISO-8859-1");
    }

    private static String read(final String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(ByteStreams.toByteArray(in), "ISO-8859-1");
        }
    }
}
