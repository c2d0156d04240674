package com.amazon.sics;

/**
 * How decoded images are held in memory.
 */
public enum SicsMode {
    /** Direct textures where the device offers them, Bitmaps otherwise. */
    Automatic,
    /** Android Bitmaps. */
    Bitmap,
    /** Direct textures; falls back to Bitmaps on devices without them. */
    DirectTexture
}
