package com.amazon.avod.client.views;

import android.content.res.Resources;
import android.view.View;

/**
 * A view that tells listeners when its pressed state changes, so that its children can follow it.
 * {@link AtvLinearLayout} is the layout that implements it.
 */
public interface AtvView {

    /**
     * Told when the view's pressed state changes.
     */
    interface PressListener {
        /**
         * @param pressed the new pressed state
         */
        void onPressEvent(boolean pressed);
    }

    /**
     * @param listener told from now on when the pressed state changes
     */
    void addPressListener(PressListener listener);

    /**
     * @param listener no longer told
     */
    void removePressListener(PressListener listener);

    Resources getResources();

    <T extends View> T findViewById(int id);

    void setFocusable(boolean focusable);

    void setOnClickListener(View.OnClickListener listener);
}
