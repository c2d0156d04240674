/*
 * Immutable result of a thumbnail load operation. It pairs the file that was found or written with
 * the ThumbnailType and a flag saying whether the file is the best available image.
 */
package com.amazon.avod.provider.thumbnails;

import java.io.File;

/** The concrete implementation for {@link LoadResponse}. */
public class LoadResponseImpl implements LoadResponse {

    private final File mFile;
    private final boolean mIsBestMatch;
    private final ThumbnailType mType;

    public LoadResponseImpl(final File file, final ThumbnailType type, final boolean isBestMatch) {
        mFile = file;

        mType = type;
        mIsBestMatch = isBestMatch;
    }

    @Override
    public ThumbnailType getType() {
        return mType;
    }

    @Override
    public File getFile() {
        return mFile;
    }

    @Override
    public boolean isBestMatch() {
        return mIsBestMatch;
    }

    @Override
    public String toString() {
        // A null file prints as null instead of throwing on getPath.
        return String.format("File=%s, Best=%b", (null == mFile) ? null : mFile.getPath(), mIsBestMatch);
    }
}
