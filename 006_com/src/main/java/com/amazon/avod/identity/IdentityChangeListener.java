package com.amazon.avod.identity;

/**
 * Told by the {@link IdentityChangeBroadcaster} when the signed-in user changes. Both callbacks
 * do nothing by default; subclasses override the ones they need.
 */
public abstract class IdentityChangeListener {
    /**
     * The user signed out or was removed; data tied to that user must go.
     */
    public void onUserInvalidated() {
    }

    /**
     * A (new) user signed in.
     */
    public void onNewUserAcquired() {
    }
}
