package com.amazon.avod.playbackclient.views.videocontrols;

import static org.junit.Assert.assertEquals;

import com.amazon.avod.ads.AdsTreatmentUx;
import com.amazon.avod.media.ads.internal.EmptyAdPlan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The player's seek bar takes every maximum its base progress bar takes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdPodSeekBarTest {
    @Test
    public void takesAMaximumOfZero() {
        final AdPodSeekBar seekBar = new AdPodSeekBar(RuntimeEnvironment.getApplication(), null);

        seekBar.setMax(0);

        assertEquals(0, seekBar.getMax());
    }

    @Test
    public void takesAnAdPlanAfterAMaximumOfZero() {
        final AdPodSeekBar seekBar = new AdPodSeekBar(RuntimeEnvironment.getApplication(), null);
        seekBar.setMax(0);

        seekBar.initAdPlan(EmptyAdPlan.INSTANCE, AdsTreatmentUx.AVOD, 60_000);

        assertEquals(EmptyAdPlan.INSTANCE, seekBar.getAdPlan());
    }
}
