package com.amazon.avod.client.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.amazon.avod.controls.base.util.AccessibilityUtils;

/**
 * A short text in a bubble, e.g. a content rating such as "PG-13". It is hidden while it has no
 * text.
 */
public class ATVTextBubbleView extends TextView {

    public ATVTextBubbleView(final Context context) {
        super(context);
    }

    public ATVTextBubbleView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the text, or hides the bubble when the text is null or empty.
     *
     * @param text the text to show
     * @param descriptionFormatResId a string resource taking the text as its one argument, read
     *                               out by accessibility services
     */
    public void setBubbleText(final String text, final int descriptionFormatResId) {
        if (TextUtils.isEmpty(text)) {
            setText("");
            setVisibility(View.GONE);
            return;
        }
        setText(text);
        AccessibilityUtils.setDescription(this, getResources().getString(descriptionFormatResId, text));
        setVisibility(View.VISIBLE);
    }
}
