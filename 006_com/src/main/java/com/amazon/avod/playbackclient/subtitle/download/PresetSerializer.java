package com.amazon.avod.playbackclient.subtitle.download;

import com.amazon.avod.acos.FilePermissions;
import com.amazon.avod.acos.FileSharer;
import com.amazon.avod.acos.StorageHelper;
import com.amazon.avod.playbackclient.subtitle.SubtitlePreset;
import com.amazon.avod.playbackclient.subtitle.SubtitlePresets;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleConfig;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.io.ByteStreams;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;

import javax.annotation.Nonnull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that handles serializing {@code SubtitlePresets} to disk in JSON format.
 *
 * It will also write the preset icon images to the disk and share them.
 */
class PresetSerializer {
    /**
     * Name of the presets file inside the preset directory. Icon files are written into the same
     * directory.
     */
    @VisibleForTesting
    static final String PRESETS_FILE_NAME = "subtitlepresets.json";
    private final SubtitleConfig mSubtitleConfig;
    private final StorageHelper mStorageHelper;
    private final FileSharer mFileSharer;
    private final PresetIconDownloader mIconDownloader;

    /**
     * Production wiring uses the shared singletons and a new icon downloader per serializer.
     */
    PresetSerializer() {
        this(SubtitleConfig.getInstance(), StorageHelper.getInstance(),
                FileSharer.getInstance(), new PresetIconDownloader());
    }

    @VisibleForTesting
    PresetSerializer(final SubtitleConfig subtitleConfig,
                     final StorageHelper storageHelper,
                     final FileSharer fileSharer,
                     final PresetIconDownloader iconDownloader) {
        mSubtitleConfig = subtitleConfig;
        mStorageHelper = storageHelper;
        mFileSharer = fileSharer;
        mIconDownloader = iconDownloader;
    }

    /**
     * Save the {@code subtitlePresets} to disk.
     *
     * @param subtitlePresets The presets to save to disk.
     *
     * @return {@code true} if the presets were successfully saved, {@code false} otherwise.
     */
    public boolean savePresetsToDisk(@Nonnull final SubtitlePresets subtitlePresets) {
        Preconditions.checkNotNull(subtitlePresets, "Cannot save null presets to disk");
        boolean success = true;
        try {
            final File presetDirectory = getPresetDirectoryPath();
            final File presetFile = new File(presetDirectory, PRESETS_FILE_NAME);
            Files.createParentDirs(presetFile);
            DLog.devf("Saving subtitle preset file to disk at %s", presetFile);
            // The presets file is written before any icon. If an icon download throws, the file
            // stays on disk unshared and false is returned.
            Files.write(subtitlePresets.getJsonObject().toString(),
                    presetFile, Charset.defaultCharset());
            // The first icon that throws ends the loop, so icons of later presets are not fetched.
            for (final SubtitlePreset subtitlePreset : subtitlePresets.getPresets()) {
                mIconDownloader.downloadIcon(presetDirectory, subtitlePreset, mFileSharer);
            }
            mFileSharer.shareFile(presetFile.getAbsolutePath(), FilePermissions.READ_WRITE);
        } catch (IOException e) {
            DLog.exception(e, "IO error trying to persist subtitle presets");
            success = false;
        }
        return success;
    }

    /**
     * Read the set of subtitle presets from disk (if available).
     *
     * @return The {@link SubtitlePresets} stored on disk, or the default presets if they cannot be read.
     */
    @Nonnull
    public SubtitlePresets readPresetsFromDisk() {
        final File presetDirectory = getPresetDirectoryPath();
        final File presetFile = new File(presetDirectory, PRESETS_FILE_NAME);

        // A missing file yields the defaults rather than an error, which is the case before the
        // first save.
        if (!presetFile.exists()) {
            DLog.log("No subtitle presets exist on disk, returning defaults");
            return SubtitlePresets.DEFAULT_PRESETS;
        }

        try {
            // Uses the platform default charset, the same one savePresetsToDisk writes with.
            // Changing one requires changing the other.
            final String jsonString = Files.toString(presetFile, Charset.defaultCharset());
            final JSONObject jsonObject = new JSONObject(jsonString);
            return SubtitlePresets.fromJson(jsonObject);
        } catch (final IOException e) {
            DLog.exception(e, "IO error trying to read subtitle presets");
        } catch (final JSONException e) {
            DLog.exception(e, "Error trying to build JSON object out of subtitle preset string");
        } catch (final IllegalStateException | IllegalArgumentException e) {
            DLog.exception(e, "Invalid subtitle presets stored on disk");
        }
        // I/O failures, malformed JSON and invalid presets all fall back to the defaults, so callers always get a
        // presets object.
        DLog.log("Could not read subtitle presets from disk, returning defaults");
        return SubtitlePresets.DEFAULT_PRESETS;
    }

    /**
     * Both read and save resolve the path here: the shared file directory plus the configured
     * relative path. This keeps them pointing at the same location.
     */
    private File getPresetDirectoryPath() {
        return new File(mStorageHelper.getSharedFileDir(),
                mSubtitleConfig.getRelativePath());
    }

    /**
    * Class to handle the downloading of the subtitle preset icons to disk.
    */
    @VisibleForTesting
    static class PresetIconDownloader {
        /**
        * Download the preset icon from the uri and save to the presetDirectory.
        *
        * @param directory The directory to save the icon to.
        * @param preset The preset to save the icon of.
        * @param fileSharer The sharer used to share the saved icon file.
        */
        public void downloadIcon(@Nonnull final File directory,
                                 @Nonnull final SubtitlePreset preset,
                                 @Nonnull final FileSharer fileSharer) throws IOException {
            final URI uri = preset.getIconUri();

            // A preset without an icon URI is skipped without error.
            if (uri != null) {
                final URL url = uri.toURL();
                final String fileName = preset.getNormalizedIconFilename();
                final File destination = new File(directory, fileName);
                DLog.devf("Saving subtitle preset icon %s to disk at %s", fileName, destination);
                // The whole icon is read into memory and then written, replacing any file of the
                // same name.
                Files.write(ByteStreams.toByteArray(url.openStream()), destination);
                fileSharer.shareFile(destination.getAbsolutePath(), FilePermissions.READ_WRITE);
            }
        }
    }
}
