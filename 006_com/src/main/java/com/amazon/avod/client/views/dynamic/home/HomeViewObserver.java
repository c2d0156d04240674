package com.amazon.avod.client.views.dynamic.home;

/**
 * An interface to be notified when a {@link android.view.View} in the Home view is either
 * shown or hidden.
 *
 */
public interface HomeViewObserver {
    /**
     * Called when the receiver is being shown to the user.
     */
    void onViewShow();
    
    /**
     * Called when the receiver is being hidden from the user.
     */
    void onViewHide();
}
