package com.amazon.avod.playbackclient.views.subtitle;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import java.util.Locale;

/**
 * Text transformations of the subtitle fonts.
 */
public final class TransformationMethods {
    /**
     * Shows the text as it is.
     */
    public static final TransformationMethod NO_OP = new TransformationMethod() {
        @Override
        public CharSequence getTransformation(final CharSequence source, final View view) {
            return source;
        }

        @Override
        public void onFocusChanged(final View view, final CharSequence sourceText, final boolean focused,
                final int direction, final Rect previouslyFocusedRect) {
        }
    };

    /**
     * Shows the text in capitals, in the rules of the view's locale.
     */
    public static final TransformationMethod ALL_CAPS = new TransformationMethod() {
        @Override
        public CharSequence getTransformation(final CharSequence source, final View view) {
            if (source == null) {
                return null;
            }
            final Locale locale = view == null ? Locale.getDefault()
                    : view.getContext().getResources().getConfiguration().locale;
            return source.toString().toUpperCase(locale == null ? Locale.getDefault() : locale);
        }

        @Override
        public void onFocusChanged(final View view, final CharSequence sourceText, final boolean focused,
                final int direction, final Rect previouslyFocusedRect) {
        }
    };

    private TransformationMethods() {
    }
}
