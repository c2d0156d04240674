/*
 * Creates a MediaCodec decoder for a MediaFormat's MIME type through one shared instance. It asks
 * MediaCodecEnumerator for a supported codec and switches to that codec's secure variant when the
 * given MediaCrypto requires a secure decoder for the MIME type. Both a missing codec and a failed
 * creation surface as a PlaybackException with RENDERER_INITIALIZE_FAILED.
 */
package com.amazon.avod.media.playback.pipeline;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;

import com.amazon.avod.media.playback.MediaCodecEnumerator;
import com.amazon.avod.playback.PlaybackException;
import com.amazon.avod.util.DLog;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

class MediaCodecFactory {
    private static final MediaCodecFactory INSTANCE = new MediaCodecFactory();

    @Nonnull
    public static MediaCodecFactory getInstance() {
        return INSTANCE;
    }

    private MediaCodecFactory() {}

    @Nonnull
    public MediaCodec newMediaCodec(@Nonnull MediaFormat mediaFormat, @Nullable MediaCrypto mediaCrypto) throws PlaybackException {
        final String mimeType = mediaFormat.getString(MediaFormat.KEY_MIME);
        // With no MediaCrypto the plain decoder name is always used.
        final boolean requiresSecureDecoder = null != mediaCrypto && mediaCrypto.requiresSecureDecoderComponent(mimeType);

        final MediaCodecInfo codecInfo = MediaCodecEnumerator.getSupportedCodec(mimeType);
        if (codecInfo == null) {
            throw new PlaybackException(PlaybackException.PlaybackError.RENDERER_INITIALIZE_FAILED,
                    String.format("Couldn't find any codec for mimeType=%s, requiresSecureDecoder=%s", mimeType, requiresSecureDecoder));
        }
        String codecName = codecInfo.getName();
        // The secure variant of a decoder is addressed by the ".secure" suffix
        if (requiresSecureDecoder) {
            codecName += ".secure";
        }

        final MediaCodec mediaCodec;
        try {
            mediaCodec = MediaCodec.createByCodecName(codecName);
        } catch (Exception ex) {
            throw new PlaybackException(PlaybackException.PlaybackError.RENDERER_INITIALIZE_FAILED,
                    String.format("Failed to instantiate codec %s for mimeType=%s, requiresSecureDecoder=%s", codecName, mimeType, requiresSecureDecoder));
        }

        DLog.logf("Instantiated codec %s for mimeType=%s, requiresSecureDecoder=%s", codecName, mimeType, requiresSecureDecoder);
        return mediaCodec;
    }
}
