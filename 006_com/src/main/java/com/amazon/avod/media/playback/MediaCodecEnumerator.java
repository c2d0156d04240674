package com.amazon.avod.media.playback;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import com.amazon.avod.util.DLog;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Finds the device's {@link android.media.MediaCodec} decoders.
 */
public final class MediaCodecEnumerator {
    private MediaCodecEnumerator() {
    }

    /**
     * @return the first decoder (the platform lists hardware decoders first) that decodes the MIME
     *         type, null if there is none
     */
    @Nullable
    public static MediaCodecInfo getSupportedCodec(@Nonnull final String mimeType) {
        final MediaCodecInfo[] codecInfos;
        try {
            codecInfos = new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos();
        } catch (final RuntimeException e) {
            DLog.exception(e, "Listing the media codecs failed");
            return null;
        }
        for (final MediaCodecInfo codecInfo : codecInfos) {
            if (codecInfo.isEncoder()) {
                continue;
            }
            for (final String type : codecInfo.getSupportedTypes()) {
                if (type.toLowerCase(Locale.US).equals(mimeType.toLowerCase(Locale.US))) {
                    return codecInfo;
                }
            }
        }
        return null;
    }
}
