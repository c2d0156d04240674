package com.amazon.avod.media.playback.render;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaFormat;

import javax.annotation.Nonnull;

/**
 * Create AudioTrack for multi-channel audio output
 */
class AudioTrackFactory {

    private static final AudioTrackFactory INSTANCE = new AudioTrackFactory();

    @Nonnull
    public static AudioTrackFactory getInstance() {
        return INSTANCE;
    }

    private AudioTrackFactory() {
    }

    /**
     * wrapper function that converts sample rate and channel count to buffer size and creates an
     * AudioTrack with the buffer size
     * @param mediaFormat media format of the media file being played back
     */
    @Nonnull
    public AudioTrack newAudioTrack(final MediaFormat mediaFormat) {

        // Both the sample rate and the channel count must be present in mediaFormat, because
        // getInteger has no default value here.
        final int sampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);

        final int channelCount = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

        //get the channel config
        final int channelConfig;
        // Only 6, 2 and 1 channels get their own layout. Any other count, such as 4 or 8, falls
        // back to a stereo layout.
        switch (channelCount) {
            case 6:
                channelConfig= AudioFormat.CHANNEL_OUT_5POINT1;
                break;
            case 2:
                channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
                break;
            case 1:
                channelConfig = AudioFormat.CHANNEL_OUT_MONO;
                break;
            default:
                channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
        }
        //get the buffer size
        final int bufferSize = AudioTrack.getMinBufferSize(
                sampleRate,
                channelConfig,
                AudioFormat.ENCODING_PCM_16BIT) * 2;

        // The buffer is twice the platform minimum for 16-bit PCM at this rate and layout, so a
        // minimum of 3528 bytes gives 7056. In stream mode the caller feeds data through write().
        final AudioTrack audioTrack = new AudioTrack(
                AudioManager.STREAM_MUSIC, //streamType
                sampleRate,
                channelConfig,
                AudioFormat.ENCODING_PCM_16BIT, //audio format
                bufferSize,
                AudioTrack.MODE_STREAM);

        return audioTrack;
    }
}
