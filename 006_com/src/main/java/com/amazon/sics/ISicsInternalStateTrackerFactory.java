package com.amazon.sics;

/**
 * Hands out the overlord's per-image records.
 */
interface ISicsInternalStateTrackerFactory {
    /**
     * @return the record of the image, created in the given state if there is none.
     */
    SicsInternalStateTracker getOrCreate(IFileIdentifier fileId, SicsInternalState state);
}
