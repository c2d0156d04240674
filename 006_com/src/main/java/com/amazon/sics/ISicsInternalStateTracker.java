package com.amazon.sics;

/**
 * Read-only view of the overlord's record of one image.
 */
interface ISicsInternalStateTracker {
    IFileIdentifier getFileIdentifier();

    long getPriority();

    SicsInternalState getState();
}
