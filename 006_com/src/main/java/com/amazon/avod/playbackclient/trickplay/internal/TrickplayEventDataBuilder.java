package com.amazon.avod.playbackclient.trickplay.internal;

import android.annotation.TargetApi;
import android.os.Build;

import com.amazon.avod.media.download.plugin.PluginLoadStatus;
import com.amazon.avod.playbackclient.trickplay.TrickplayIndex;
import com.amazon.avod.playbackclient.trickplay.download.TrickplayManifest;
import com.amazon.avod.playbackclient.trickplay.download.TrickplayPlugin;
import com.amazon.avod.util.DataUnit;
import com.google.common.base.Optional;

import javax.annotation.Nonnull;

/**
 * Streamlines the task of formatting Trickplay notes for reporting.
 */
public class TrickplayEventDataBuilder {

    /**
     * The event name associated with Trickplay download and load events.
     */
    public static final String TRICKPLAY_EVENT_NAME = "TrickPlay";

    /**
     * The note is a comma-separated list of key=value pairs. BIF_FORMAT starts with its own comma
     * so it can be appended after the last pair.
     */
    private static final String NOTE_FORMAT = "Availability=%s,Status=%s,Source=%s,Reason=%s,Manifest=%s";
    private static final String BIF_FORMAT = ",BifFileSize=%s";
    private static final String MANIFEST_FORMAT = "[%s %sx%s images available]";
    private static final String REASON_NOT_APPLICABLE_NOTE = "[No further info]";
    private static final String MANIFEST_UNAVAILABLE_NOTE = "[Not available]";

    /**
     * Creates a note based on the information included in the given response.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public String createNote(@Nonnull final TrickplayPlugin.TrickplayLoadingResponse response) {

        final PluginLoadStatus status = response.getLoadingStatus();
        final Optional<TrickplayIndex> trickplayIndexOpt = response.getTrickplayIndex();

        // We need to know, if the manifest was retrieved, how many images were available and what the dimensions of the images are.
        final String manifestNote;
        if (trickplayIndexOpt.isPresent()) {
            final TrickplayManifest manifest = trickplayIndexOpt.get().getRawManifest();
            // The image count is the number of timecode entries in the raw manifest, for example
            // "[120 320x180 images available]".
            manifestNote = String.format(MANIFEST_FORMAT, manifest.getTimecodeToFilepathMap().size(), manifest.getImageWidth(),
                    manifest.getImageHeight());
        } else {
            manifestNote = MANIFEST_UNAVAILABLE_NOTE;
        }

        // If the status was not errored and not cancelled, there is no error type or cancellation reason. However, if the status is errored,
        // it is important to provide the error type, and if cancelled, the cancellation reason.
        final String reason;
        if (status.getStatus() == PluginLoadStatus.Status.ERRORED) {
            // String.valueOf prints "null" for a missing error type or cancellation reason instead
            // of throwing.
            reason = String.valueOf(status.getErrorType());
        } else if (status.getStatus() == PluginLoadStatus.Status.CANCELLED) {
            reason = String.valueOf(status.getCancellationReason());
        } else {
            reason = REASON_NOT_APPLICABLE_NOTE;
        }

        final StringBuilder noteBuilder =
                new StringBuilder(String.format(NOTE_FORMAT, status.getAvailability(), status.getStatus(), status.getSource(), reason,
                        manifestNote));

        // The BIF file size is only appended when it is not -1.
        if (response.getBifFileSize() != -1L) {
            // The cast to long drops any fractional kilobytes, so the size is always reported as a
            // whole number.
            noteBuilder.append(String.format(BIF_FORMAT, (long) DataUnit.BYTES.toKiloBytes(response.getBifFileSize())));
        }

        return noteBuilder.toString();
    }
}
