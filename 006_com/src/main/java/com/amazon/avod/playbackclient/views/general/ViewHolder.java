package com.amazon.avod.playbackclient.views.general;

import android.view.View;

/**
 * Holds a view of the player's controls and changes its state.
 */
public interface ViewHolder {
    /**
     * Shows the view.
     */
    void show();

    /**
     * Hides the view.
     */
    void hide();

    /**
     * @return true if the view is shown.
     */
    boolean isShowing();

    /**
     * Enables or disables the view.
     */
    void setEnabled(boolean isEnabled);

    /**
     * Selects or deselects the view.
     */
    void setSelected(boolean selected);

    /**
     * Sets the view's click listener; null removes it.
     */
    void setOnClickListener(View.OnClickListener clickListener);
}
