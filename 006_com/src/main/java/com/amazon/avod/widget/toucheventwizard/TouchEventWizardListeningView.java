package com.amazon.avod.widget.toucheventwizard;

import android.view.MotionEvent;

import javax.annotation.Nonnull;

/**
 * Interface to be implemented by views whose touch events are routed through a {@link TouchEventWizard}.
 */
public interface TouchEventWizardListeningView {

    /**
     * Set the TouchEventWizard that this view passes its touch events to.
     *
     * @param wizard The actual wizard that will handle these touch events
     */
    void setTouchEventWizard(@Nonnull TouchEventWizard wizard);

    /**
     * Receive touch events
     *
     * @param ev a valid event to process
     * @param broadcasting set to true if uninterested in the return value
     * @return true if the event has been handled, false otherwise
     */
    boolean onTouchEvent(@Nonnull MotionEvent ev, boolean broadcasting);

    /**
     * Default actions that should happen if the touch event should not be affected
     * by the wizard.
     *
     * @param ev A valid touch event to apply to the default behavior
     *
     * @return The value that the normal onTouchEvent() should return
     */
    boolean defaultOnTouchEvent(@Nonnull MotionEvent ev);
}
