package com.amazon.avod.client.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A {@link TextView} that is an {@link AtvTextDisplayView}.
 */
public class AtvTextView extends TextView implements AtvTextDisplayView {

    public AtvTextView(final Context context) {
        super(context);
    }

    public AtvTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
}
