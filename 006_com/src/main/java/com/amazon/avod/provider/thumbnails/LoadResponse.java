package com.amazon.avod.provider.thumbnails;

import java.io.File;

/** A response interface from an {@link Function#apply(Object)} Thumbnail Loading operation. */
public interface LoadResponse {
    /** The resulting file if the operation succeeded, else null. */
    File getFile();
    /**
     * The type of object found on disk.  Can differ from the requested ThumbnailType if the
     * type is scaled, or if its a detail image of the asin for example
     */
    ThumbnailType getType();
    /** True if the file is the best available image */
    boolean isBestMatch();
}
