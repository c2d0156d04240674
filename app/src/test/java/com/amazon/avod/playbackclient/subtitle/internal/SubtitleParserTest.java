package com.amazon.avod.playbackclient.subtitle.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The player's subtitle files (TTML) are read as UTF-8 into timed texts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SubtitleParserTest {
    @Test
    public void theCataloguesSubtitleFileGivesEachLineInItsTime() throws Exception {
        final File file = File.createTempFile("subtitle", ".ttml");
        try (InputStream in = getClass().getResourceAsStream("/catalogue/subtitles/lantern_en.ttml")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        final SubtitleCollection subtitles = new SubtitleParser().parseXmlFile(file);

        assertEquals("Then someone has to keep the light.", subtitles.subtitleSearch(2500).get(0).getSubtitleText());
        assertTrue(subtitles.subtitleSearch(1900).isEmpty());
    }

    @Test
    public void textIsReadAsUtf8() throws Exception {
        final File file = File.createTempFile("subtitle", ".ttml");
        Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><tt xmlns=\"http://www.w3.org/ns/ttml\"><body><div>"
                + "<p begin=\"00:00:01.000\" end=\"00:00:02.000\">Grüße, Señor</p></div></body></tt>").getBytes(StandardCharsets.UTF_8));

        assertEquals("Grüße, Señor", new SubtitleParser().parseXmlFile(file).subtitleSearch(1500).get(0).getSubtitleText());
    }
}
