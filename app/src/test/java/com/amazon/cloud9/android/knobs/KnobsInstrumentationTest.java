package com.amazon.cloud9.android.knobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.amazon.avod.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** The manifest's instrumentation turns its arguments into knobs, over the system properties of the same name. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class KnobsInstrumentationTest {
    @Test
    public void instrumentationArgumentsBecomeKnobs() throws Exception {
        final String model = Knobs.get("ro.product.model");
        StartApp.start(new Intent().setClassName("com.amazon.avod", KnobsInstrumentation.class.getName())
                .putExtra("ro.product.model", "knob-model").putExtra("aiv_profiler_trace_level", 2));

        assertTrue(model != null && !model.equals("knob-model"));
        assertEquals("knob-model", Knobs.get("ro.product.model"));
        assertEquals(2, Knobs.get("aiv_profiler_trace_level", 0));
    }
}
