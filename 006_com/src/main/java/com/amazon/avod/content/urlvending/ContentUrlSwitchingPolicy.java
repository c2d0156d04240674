package com.amazon.avod.content.urlvending;

import com.amazon.avod.content.ContentException;

import javax.annotation.Nonnull;

/**
 * Decides when a session switches to its next content URL after download failures.
 */
public interface ContentUrlSwitchingPolicy {
    /**
     * @param numberOfTriesForResource The tries made so far for the resource that failed.
     * @param failureCause Why the last try failed.
     * @return true if the session should switch to its next content URL.
     */
    boolean shouldSwitchContentUrlOnFailure(int numberOfTriesForResource, @Nonnull ContentException failureCause);

    /**
     * Called when the session has switched to another content URL.
     */
    void onSwitchContentUrl();
}
