package com.amazon.avod.widget.toucheventwizard;

import android.content.Context;
import android.view.MotionEvent;

import javax.annotation.Nonnull;

/**
 * The touch event wizard decides how touch events from a listening view are handled,
 * and may forward copies of them to other registered views.
 */
public interface TouchEventWizard {

    /**
     * Use this method to register a view for receiving motion event copies.
     */
    void addViewForForwarding(@Nonnull TouchEventWizardListeningView view);

    /**
     * Pass the motion events originating from the TouchEventWizardListeningView through this method.
     * Otherwise the registered views for copies of events will not receive any events.
     *
     * @param eventHandler Calls back to this view to handle the event
     * @param event a valid event to process
     * @return true if the event has been handled, false otherwise
     */
    boolean onTouchEvent(@Nonnull TouchEventWizardListeningView eventHandler,
            @Nonnull MotionEvent event,
            boolean fromWizard);

    /**
     * Passes every event straight to the view's default handling.
     */
    TouchEventWizard DEFAULT_WIZARD = new TouchEventWizard() {

        // Always returns the view's default result and ignores fromWizard.
        @Override
        public boolean onTouchEvent(@Nonnull TouchEventWizardListeningView eventHandler,
                @Nonnull MotionEvent event,
                boolean fromWizard) {
            return eventHandler.defaultOnTouchEvent(event);
        }

        // Registration is ignored, so views added here never receive copies.
        @Override
        public void addViewForForwarding(@Nonnull TouchEventWizardListeningView view) {
        }
    };

    /**
     * Each call returns a new instance, so views registered on one wizard are never shared with
     * another. The gallery wizard needs a Context to read the touch slop.
     */
    static class Factory {

        public static TouchEventWizard createScrollViewWizard() {
            return new ScrollViewTouchEventWizard();
        }

        public static TouchEventWizard createGalleryTouchEventWizard(@Nonnull final Context context) {
            return new GalleryTouchEventWizard(context);
        }
    }
}
