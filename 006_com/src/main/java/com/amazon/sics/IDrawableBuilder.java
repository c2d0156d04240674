package com.amazon.sics;

import android.graphics.drawable.Drawable;

/**
 * Makes drawables of one decoded image; each call gives a new drawable over the same pixels.
 */
interface IDrawableBuilder {
    Drawable build();
}
