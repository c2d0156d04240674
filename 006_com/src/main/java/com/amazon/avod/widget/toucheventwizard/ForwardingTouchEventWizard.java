package com.amazon.avod.widget.toucheventwizard;

import android.view.MotionEvent;

import com.google.common.collect.Sets;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * A touch event wizard that forwards events to its registered listening views.
 */
abstract class ForwardingTouchEventWizard implements TouchEventWizard {
    /**
     * A HashSet, so registering the same view twice keeps one entry, and the order in which views
     * receive forwarded events is not fixed.
     */
    private final Set<TouchEventWizardListeningView> mListeningViews = Sets.newHashSet();

    @Override
    public final void addViewForForwarding(@Nonnull final TouchEventWizardListeningView view) {
        this.mListeningViews.add(view);
    }

    /**
     * Use this method to forward the event to registered {@link TouchEventWizardListeningView}s.
     */
    protected void forwardToListeningViews(@Nonnull final MotionEvent eventToForward) {
        for (final TouchEventWizardListeningView view : this.mListeningViews) {
            // Passes true as broadcasting, so each view's return value is ignored here.
            view.onTouchEvent(eventToForward, true);
        }
    }
}
