package com.amazon.avod.playbackclient.subtitle.download;

import static org.junit.Assert.assertSame;

import com.amazon.avod.acos.FileSharer;
import com.amazon.avod.acos.StorageHelper;
import com.amazon.avod.playbackclient.subtitle.SubtitlePresets;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleConfig;
import com.google.common.io.Files;

import java.io.File;
import java.nio.charset.Charset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The subtitle presets stored on disk are read back, and a file that holds no usable presets gives the defaults. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PresetSerializerTest {
    @Test
    public void aStoredFileWithoutFourPresetsGivesTheDefaults() throws Exception {
        final File sharedDir = Files.createTempDir();
        final StorageHelper storage = new StorageHelper() {
            @Override
            public File getSharedFileDir() {
                return sharedDir;
            }
        };
        final SubtitleConfig config = SubtitleConfig.getInstance();
        final File presetFile = new File(new File(sharedDir, config.getRelativePath()), PresetSerializer.PRESETS_FILE_NAME);
        Files.createParentDirs(presetFile);
        Files.write("{}", presetFile, Charset.defaultCharset());

        final PresetSerializer serializer = new PresetSerializer(config, storage, FileSharer.getInstance(),
                new PresetSerializer.PresetIconDownloader());

        assertSame(SubtitlePresets.DEFAULT_PRESETS, serializer.readPresetsFromDisk());
    }
}
