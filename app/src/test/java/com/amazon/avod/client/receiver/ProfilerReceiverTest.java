package com.amazon.avod.client.receiver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.amazon.avod.StartApp;
import com.amazon.avod.perf.Profiler;
import com.amazon.cloud9.android.knobs.KnobsInstrumentation;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** START_PROFILER and STOP_PROFILER turn the profiler's recording on and off; stopping saves its file. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.BindingContext.class)
public class ProfilerReceiverTest {
    @Test
    public void theProfilerStopsIntoItsFileAndStartsAgain() throws Exception {
        // The profiler's file logging is a knob: `am instrument -e aiv_profiler_file_logging true`.
        StartApp.start(new Intent().setClassName("com.amazon.avod", KnobsInstrumentation.class.getName())
                .putExtra("aiv_profiler_file_logging", "true"));
        final Application app = StartApp.startApp();
        final File saved = new File(Environment.getExternalStorageDirectory(), "aivProfiler.csv");

        StartApp.start(new Intent("com.amazon.avod.action.STOP_PROFILER").setClassName(app, ProfilerReceiver.class.getName()));
        assertFalse(Profiler.isFileLogging());
        assertTrue(saved.exists());

        StartApp.start(new Intent("com.amazon.avod.action.START_PROFILER").setClassName(app, ProfilerReceiver.class.getName()));
        assertTrue(Profiler.isFileLogging());
    }
}
