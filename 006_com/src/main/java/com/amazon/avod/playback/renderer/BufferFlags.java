package com.amazon.avod.playback.renderer;

/**
 * The flags a sample buffer is handed to a native renderer with.
 */
public final class BufferFlags {
    /** A plain sample. */
    public static final int NONE = 0;
    /** The buffer holds codec configuration, not a sample. */
    public static final int CODEC_CONFIG = 0x2;
    /** The buffer marks the end of the stream. */
    public static final int END_OF_STREAM = 0x4;
    /** The sample is encrypted; its encryption metadata follows its data. */
    public static final int ENCRYPTED = 0x8;

    private BufferFlags() {
    }

    /**
     * @return the flags of a sample buffer
     */
    public static int getFlags(final boolean isEncrypted) {
        return isEncrypted ? ENCRYPTED : NONE;
    }
}
