package com.amazon.avod.client.views;

import android.content.res.ColorStateList;

/**
 * A view that shows a text. {@link AtvTextView} is the view that implements it.
 */
public interface AtvTextDisplayView {

    CharSequence getText();

    void setText(CharSequence text);

    void setPressed(boolean pressed);

    void setTextColor(int color);

    void setTextColor(ColorStateList colors);
}
