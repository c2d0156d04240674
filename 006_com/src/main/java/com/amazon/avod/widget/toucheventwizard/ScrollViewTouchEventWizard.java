/*
 * Copies each non-down touch event a view raises itself to the registered listening views, then
 * lets that view handle the event normally.
 */
package com.amazon.avod.widget.toucheventwizard;

import android.view.MotionEvent;

import javax.annotation.Nonnull;

class ScrollViewTouchEventWizard extends ForwardingTouchEventWizard {

    @Override
    public boolean onTouchEvent(@Nonnull final TouchEventWizardListeningView eventHandler,
            @Nonnull final MotionEvent event, final boolean fromWizard) {
        // Events flagged fromWizard are not forwarded again; they go only to this view's default
        // handling.
        if (!fromWizard && event.getAction() != MotionEvent.ACTION_DOWN) {
            forwardToListeningViews(event);
        }

        return eventHandler.defaultOnTouchEvent(event);
    }
}
