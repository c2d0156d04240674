package com.amazon.avod.playbackclient.audiotrack.views;

import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Abstract class that provides an abstraction for linked {@link UserControlsPresenter}s.
 * This allows and forces linked classes to implement the necessary logic to show and hide their
 * presented views.
 */
public abstract class PresenterLink {
    /**
     * Keyed by controller class, so at most one controller per class is linked.
     */
    private Map<Class<? extends LinkedPresenterController>, LinkedPresenterController> mControllerMap =
            Maps.newHashMap();

    /** Adds a controller to the linked set. */
    public void addController(final @Nonnull Class<? extends LinkedPresenterController> presenterKey,
                              final @Nonnull LinkedPresenterController linkedController) {
        Preconditions.checkNotNull(presenterKey, "Presenter key cannot be null");
        Preconditions.checkNotNull(linkedController, "Linked controller cannot be null");

        // Adding a second controller under the same class replaces the first, so the count stays
        // the same.
        mControllerMap.put(presenterKey, linkedController);
    }

    /** Removes the specified controller from the linked set. */
    public void removeController(final @Nonnull Class<? extends LinkedPresenterController> presenterKey) {
        Preconditions.checkNotNull(presenterKey, "Presenter key cannot be null");

        // Report removal of a controller that was never added.
        final LinkedPresenterController removedController = mControllerMap.remove(presenterKey);
        // Removing an absent key changes nothing and only logs.
        if (removedController == null) {
            DLog.devf("Tried removing controller %s before adding it", presenterKey.getName());
        }
    }

    /** Show all the linked presented views. */
    public abstract void showAllPresentedViews();

    /** Hide all the linked views. */
    public abstract void hideAllPresentedViews();

    /** Returns <code>true</code> if the presenter link contains at least one linked presenter. */
    public boolean isActive() {
        // True with one or more controllers.
        return mControllerMap.values().size() > 0;
    }

    /** Returns <code>true</code> if the presenter link contains more than one linked presenter. */
    public boolean isLinked() {
        // True only with two or more controllers; a single controller is active but not linked.
        return mControllerMap.values().size() > 1;
    }

    /** Dismisses the views. */
    public void dismissAll() {
        // Runs whether or not the link is active; with an empty map it does nothing.
        for (LinkedPresenterController controller : getControllerMap().values()) {
            controller.dismissPresentedView();
        }
    }

    protected Map<Class<? extends LinkedPresenterController>, LinkedPresenterController> getControllerMap() {
        // Returns the live map, so subclasses iterate over the current controllers.
        return mControllerMap;
    }

    /** Interface that allows other controllers to control a {@link UserControlsPresenter} instance. **/
    public static interface LinkedPresenterController {

        /** Dismisses the presented view of the controlled {@link UserControlsPresenter} instance. */
        void dismissPresentedView();

        /** Displays the presented view of the controlled {@link UserControlsPresenter} instance. */
        void showPresentedView();

        /** Hides the presented view of the controlled {@link UserControlsPresenter} instance. */
        void hidePresentedView();
    }
}
