package com.amazon.avod.client.views;

import android.content.Context;

/**
 * A view or controller that must update itself when the screen rotates.
 */
public interface RotationVolatile {

    /**
     * Called after the screen has rotated.
     *
     * @param context the context, whose resources hold the values for the new orientation.
     */
    void handleRotate(Context context);
}
