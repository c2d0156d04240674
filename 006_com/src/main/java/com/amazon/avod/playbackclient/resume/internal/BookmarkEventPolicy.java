package com.amazon.avod.playbackclient.resume.internal;

import com.amazon.avod.events.DefaultEventPolicy;

import javax.annotation.Nonnegative;

/**
 * The policy of the queued bookmark (UpdateStream STOP) events: stored when queued, marked
 * processed on success, retried on failure up to a maximum number of times and then dropped.
 */
public class BookmarkEventPolicy extends DefaultEventPolicy {
    /**
     * @param maxRetries The number of retries of a failed bookmark event before it is dropped.
     */
    public BookmarkEventPolicy(@Nonnegative final int maxRetries) {
        super(maxRetries);
    }
}
