package com.amazon.avod.playbackclient.activity;

/**
 * A contract for activities who will want to 'know' that they are in the foreground.
 */
public interface ForegroundAwareActivity {
    /**
     * Returns whether this Activity is currently in the foreground or not.
     *
     * @return Boolean true if this Activity is currently in the foreground
     */
    boolean isActivityInForeground();
}
