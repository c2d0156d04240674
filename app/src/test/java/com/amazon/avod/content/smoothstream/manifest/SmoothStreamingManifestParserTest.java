package com.amazon.avod.content.smoothstream.manifest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.media.TimeSpan;
import com.google.common.io.ByteStreams;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Reads the catalogue server's manifests; Robolectric only gives the log a host. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmoothStreamingManifestParserTest {
    private final SmoothStreamingManifestParser mParser = new SmoothStreamingManifestParser();

    @Test
    public void readsTheStreamsQualityLevelsAndChunksOfAManifest() throws Exception {
        final SmoothStreamingManifest manifest = parse(read("trailer"));

        assertEquals(TimeSpan.fromSeconds(6), manifest.getDuration());
        assertNull(manifest.getProtectionHeader());
        final SmoothStreamingStreamIndex video = manifest.getVideoStream();
        assertEquals(300000, video.getSortedQualityLevels()[0].getBitrate());
        assertEquals(800000, video.getSortedQualityLevels()[1].getBitrate());
        assertEquals(3, video.getNumChunks());
        assertEquals(TimeSpan.fromSeconds(4), video.getChunkTime(2));
        assertTrue(video.isLastChunk(2));
        final SmoothStreamingStreamIndex audio = manifest.getStreams().get(1);
        assertTrue(audio.isAudio());
        assertEquals("en", audio.getLanguage());
    }

    @Test
    public void readsTheProtectionHeaderOfAProtectedStream() throws Exception {
        final SmoothStreamingProtectionHeader header = parse(read("feature")).getProtectionHeader();

        assertEquals("9a04f079-9840-4286-ab92-e65be0885f95", header.getSystemId());
        assertTrue(header.getBase64EncodedData().startsWith("xAEAAAEAAQ"));
    }

    @Test
    public void aManifestThatIsNotWellFormedOrHasNoStreamsIsAContentError() throws Exception {
        assertContentError(read("badmanifest"));
        assertContentError("<SmoothStreamingMedia Duration=\"10\"/>".getBytes(StandardCharsets.UTF_8));
        assertContentError("<Manifest/>".getBytes(StandardCharsets.UTF_8));
    }

    private void assertContentError(final byte[] manifest) {
        try {
            parse(manifest);
            fail("parsed " + new String(manifest, StandardCharsets.UTF_8));
        } catch (final ContentException e) {
            assertEquals(ContentException.ContentError.CDN_ERROR, e.getErrorCode());
        }
    }

    private SmoothStreamingManifest parse(final byte[] manifest) throws ContentException {
        return mParser.parse(manifest, 0, manifest.length);
    }

    private static byte[] read(final String stream) throws Exception {
        try (InputStream in = SmoothStreamingManifestParserTest.class.getResourceAsStream("/catalogue/media/" + stream + "/Manifest")) {
            return ByteStreams.toByteArray(in);
        }
    }
}
