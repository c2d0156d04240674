package com.amazon.avod.rightpanel;

import com.amazon.avod.sections.PageContext;

import javax.annotation.Nonnull;

/**
 * Interface defining methods used by Activities to interact with the RightPanel.
 */
public abstract class RightPanelController {

    /**
     * Sets the PageContext of the right panel, should be called by any activity that has a panel
     * and is about to load the ATF.
     *
     * @param pageContext which will be used to make the service call for the right panel.
     */
    public void onPageContextUpdate(@Nonnull final PageContext pageContext) {
        // No-op default implementation; only contextual right panels care about this
    }

    /**
     * Method that can be called when the Activity using the right panel has finished loading the
     * ATF. Note that this is only necessary for Contextual Right Panels so {@link #onPageContextUpdate}
     * and the fetching logic can parallelize the right panel fetching and the ATF loading.
     *
     * Methods like {@link #start()} still need to be called for setting up and tearing down
     * listeners and background work.
     */
    public void onATFLoaded() {
        // No-op default implementation; only contextual right panels care about this
    }

    /**
     * Method that should be called by the Activity hosting the panel when it becomes visible.
     *
     * Mirrors cardinality of {@link #stop()}.
     */
    public abstract void start();

    /**
     * Method that should be hooked up by the Activity hosting the panel to do pause
     * work on all of the view controllers inside the panel.
     *
     * Always mirrors cardinality of {@link #start()}.
     */
    public abstract void stop();

    /**
     * Method that should be hooked up by the Activity hosting the panel to perform any cleanup
     * in the panel.
     * Should free up all resources used by the objects owned by the right panel.
     */
    public abstract void finish();

    /**
     * @return true if the panel is open, false otherwise
     */
    public abstract boolean isOpen();
}
