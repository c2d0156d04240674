package com.amazon.avod.xray.card.controller;

/**
 * Basic interface that should be implemented by any controller operating on X-Ray data in the context of the X-Ray card UI.
 */
public interface XrayController {

    /**
     * Tells the view to show its assigned panel.
     */
    void show();

    /**
     * Tells the view to hide its assigned panel.
     */
    void hide();

    /**
     * @return Whether or not the view is currently displaying.
     */
    boolean isShowing();

    /**
     * Resets the view to its previous state, without hiding it.
     */
    void reset();

    /**
     * Completely destroys the view.
     */
    void destroy();
}
