package com.amazon.avod.identity;

/**
 * Callback interface for receiving events on profile removal.
 */
public interface ProfileRemovedListener {

    /**
     * Profile removed method. This has to return quickly since the accounts listeners way wait
     * on a serial implementation of this listener method before ok'ing the onUserRemoved event
     * from the platform.
     * Therefore avoid doing I/O or any other blocking operations as it may result on various
     * side effects and possible a deadlock.
     * @param userId User ID being removed from the platform.
     */
    void onProfileRemoved(final int userId);
}
