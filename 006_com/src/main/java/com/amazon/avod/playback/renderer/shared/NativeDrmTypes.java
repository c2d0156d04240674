package com.amazon.avod.playback.renderer.shared;

/**
 * Sizes and flags of the encryption metadata blocks that follow an encrypted sample's data in the
 * buffer shared with a native renderer. Each block is five ints of header (block size, count,
 * clear bytes, extra data flags, extra data size) followed by the extra data.
 */
final class NativeDrmTypes {
    /** The block carries no extra data (it ends the list). */
    static final int EXTRA_DATA_FLAG_NONE = 0;
    /** The block's extra data holds a region and its initialization vector. */
    static final int EXTRA_DATA_FLAG_IV_DATA = 1;
    /** Extra data of a region block: offset, length, an 8 byte IV, a long and an int. */
    static final int SIZEOF_AIVEXT_ENCRYPTION_METADATA = 4 + 4 + 8 + 8 + 4;
    /** A whole region block: the five header ints and the extra data. */
    static final int SIZEOF_DRM_METADATA_BLOCK = 5 * 4 + SIZEOF_AIVEXT_ENCRYPTION_METADATA;

    private NativeDrmTypes() {
    }
}
