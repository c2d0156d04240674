package com.amazon.avod.controls.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.animation.Transformation;

import com.amazon.avod.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowView;

/** The fading spinner shows again when asked to while it fades out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AnimatedLoadingSpinnerTest {
    @Test
    public void aShowDuringTheFadeOutLeavesTheSpinnerShown() {
        // The view's animation then moves only on the frames drawn below.
        ShadowView.setUseRealViewAnimations(true);
        try {
            final LoadingSpinner spinner = new AnimatedLoadingSpinner(RuntimeEnvironment.getApplication(), R.layout.loading_spinner,
                    R.anim.spinner_fade_in, R.anim.spinner_fade_out, R.color.avod_black_half_opaque,
                    R.string.description_loading);
            spinner.show();
            shadowOf(Looper.getMainLooper()).idle();
            drawFrame(spinner.getView(), 0);
            drawFrame(spinner.getView(), 1000);

            spinner.hide();
            shadowOf(Looper.getMainLooper()).idle();
            drawFrame(spinner.getView(), 2000);
            spinner.show();
            shadowOf(Looper.getMainLooper()).idle();
            drawFrame(spinner.getView(), 3000);

            assertEquals(View.VISIBLE, spinner.getView().getVisibility());
        } finally {
            ShadowView.setUseRealViewAnimations(false);
        }
    }

    /** Steps the view's animation to the given time, as drawing a frame at that time does. */
    private static void drawFrame(final View view, final long timeMillis) {
        view.getAnimation().getTransformation(timeMillis, new Transformation());
    }
}
