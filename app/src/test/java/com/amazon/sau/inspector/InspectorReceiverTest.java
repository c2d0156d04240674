package com.amazon.sau.inspector;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.amazon.avod.StartApp;
import com.amazon.avod.client.activity.HomeScreenActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** The inspector broadcast makes the registered image caches write their state into the named folder. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.BindingContext.class)
public class InspectorReceiverTest {
    @Test
    public void theImageCachesDumpTheirStateIntoTheNamedFolder() throws Exception {
        final Application app = StartApp.startApp();
        StartApp.start(new Intent(app, HomeScreenActivity.class));
        shadowOf(app).grantPermissions(Manifest.permission.DUMP);

        app.sendBroadcast(new Intent(InspectorTool.ACTION_INSPECT).putExtra("directory-name", "home"));
        StartApp.settle();

        final File dump = new File(InspectorTool.DIRECTORY, "home/com.amazon.avod_SicsCache_HomescreenCarouselCache_Popular movies.csv");
        final String text = new String(Files.readAllBytes(dump.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("SICS Cache Name           ,HomescreenCarouselCache_Popular movies"));
        assertTrue(text, text.contains("cover_B00CAT0001."));
        assertTrue(Arrays.toString(dump.getParentFile().list()),
                new File(dump.getParentFile(), "com.amazon.avod_SicsGraph_HomescreenCarouselCache_Popular movies.csv").length() > 0);
    }
}
