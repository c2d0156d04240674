/*
 * Removes peek/tilt gestures from a side panel when the app's boolean resource disables them. A
 * static block looks up SidePanelLayout's setGestureFlags method and four flag constants by
 * reflection and ORs the constants into one mask. If any lookup fails, both values stay null and
 * disablePeekTiltIfNecessary returns without touching the panel. Failures while invoking the
 * method are logged, not thrown.
 */
package com.amazon.avod.util;

import amazon.widget.SidePanelLayout;

import android.content.res.Resources;

import com.amazon.avod.R;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.annotation.Nonnull;

/**
 * EACUtils provides various helper methods for EAC.
 */
public class EACUtils {

    // Looked up by reflection; null if the lookup failed
    private static final Method SET_GESTURE_FLAGS;
    /**
     * Bitwise OR of the four named flag constants, or null when the method or any of the fields
     * could not be read.
     */
    private static final Integer NO_PEEK_TILT_GESTURE_FLAGS;
    static {
        Method setGestureFlags = null;
        Integer noPeekTiltGestureFlags = null;
        try {
            // The method is looked up first, so if it is missing the loop never runs and the mask
            // also stays null.
            setGestureFlags = SidePanelLayout.class.getDeclaredMethod("setGestureFlags", int.class);
            final ImmutableList<String> flags = ImmutableList.<String>builder()
                    .add("TWO_FINGER_SWIPE")
                    .add("EDGE_SWIPE")
                    .add("OPEN_INACTIVE_ON_TOUCH")
                    .add("DRAG_SHADOWS")
                    .build();
            int gestureFlags = 0;
            for (String flagName : flags) {
                Field field = SidePanelLayout.class.getDeclaredField(flagName);
                // Passing null as the target reads the value of a static field.
                int flag = field.getInt(null);
                // If the constants were 1, 2, 4 and 8, the mask would come out as 1 | 2 | 4 | 8 =
                // 15.
                gestureFlags |= flag;
            }
            // The mask is assigned only after all four fields are read, so a failure partway
            // through leaves it null rather than partial.
            noPeekTiltGestureFlags = gestureFlags;
        } catch (NoSuchMethodException e) {
            DLog.exception(e, "disablePeekTiltIfNecessary will no-op (see cause)");
        } catch (NoSuchFieldException e) {
            DLog.exception(e, "disablePeekTiltIfNecessary will no-op (see cause)");
        } catch (IllegalArgumentException e) {
            DLog.exception(e, "disablePeekTiltIfNecessary will no-op (see cause)");
        } catch (IllegalAccessException e) {
            DLog.exception(e, "disablePeekTiltIfNecessary will no-op (see cause)");
        }
        // Final statics can be assigned only once, which is why the try block works on locals and
        // copies them here.
        SET_GESTURE_FLAGS = setGestureFlags;
        NO_PEEK_TILT_GESTURE_FLAGS = noPeekTiltGestureFlags;
    }

    /**
     * Sets the side panel's gesture flags without peek/tilt when the peek/tilt resource is disabled.
     * @param sidePanelLayout must be non-null
     */
    public static void disablePeekTiltIfNecessary(@Nonnull final SidePanelLayout sidePanelLayout) {
        Preconditions.checkNotNull(sidePanelLayout, "SidePanelLayout");

        final Resources resources = sidePanelLayout.getResources();
        final boolean isEnabled = resources.getBoolean(R.bool.isSidePanelPeekTiltEnabled);
        // Returns early when peek/tilt is enabled or when either reflective value is missing.
        if (isEnabled || SET_GESTURE_FLAGS == null || NO_PEEK_TILT_GESTURE_FLAGS == null) {
            // There is nothing to do here!
            return;
        }

        try {
            // intValue unboxes the mask, and reflection boxes it again to pass it to the int
            // parameter.
            SET_GESTURE_FLAGS.invoke(sidePanelLayout, NO_PEEK_TILT_GESTURE_FLAGS.intValue());
        } catch (IllegalArgumentException e) {
            DLog.exception(e, "disablePeekTiltIfNecessary will no-op (see cause)");
        } catch (IllegalAccessException e) {
            DLog.exception(e, "disablePeekTiltIfNecessary will no-op (see cause)");
        } catch (InvocationTargetException e) {
            DLog.exception(e, "disablePeekTiltIfNecessary will no-op (see cause)");
        }
    }
}
