package com.amazon.avod.secondscreen.xray.launcher;

import static com.amazon.avod.secondscreen.SecondScreenDriver.openDevicePicker;
import static com.amazon.avod.secondscreen.SecondScreenDriver.pick;
import static com.amazon.avod.StartApp.startAppOnWifi;
import static com.amazon.avod.secondscreen.SecondScreenDriver.text;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import com.amazon.avod.StartApp;
import com.amazon.messaging.common.discovery.tcomm.ATVCloudDevice;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.device.LoopbackNetwork;
import stubs.device.StandInDevice;

/**
 * Companion mode's X-Ray, for the title the device plays: the people of the scene at the device's position, then the
 * full cast, a cast member's details, music, trivia and scenes.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.BindingContext.class)
public class XrayCompanionModeTest {
    @Test
    public void xrayFollowsTheDevicesPlayback() throws Exception {
        LoopbackNetwork.isolate();
        final StandInDevice device = StandInDevice.fromCatalogue().startOnCloudOnly();
        try {
            startAppOnWifi();
            final Activity companion = pick(openDevicePicker("B00CAT0001", 1), ATVCloudDevice.class);
            // The first scene (0-8 s) with its people, then the second (8-16 s), without the one who left.
            assertTrue(StartApp.screen(), await(companion, () -> "The last boat leaves".equals(text(companion, "scene_title"))
                    && StartApp.screen().contains("#primary_label \"Hollis Marrow\""), 15000));
            assertTrue(StartApp.screen(), await(companion, () -> "Lighting the lamp".equals(text(companion, "scene_title")), 15000));
            await(companion, () -> false, 500);
            String screen = StartApp.screen();
            assertTrue(screen, screen.contains("\"Scene 2\"") && !screen.contains("\"Hollis Marrow\""));

            StartApp.click("Cast");
            await(companion, () -> false, 500);
            screen = StartApp.screen();
            assertTrue(screen, screen.contains("#xray_tile_cast_name \"Hollis Marrow\"") && screen.contains("\"Tomas Brannock\""));
            StartApp.click("Mara Quill");
            await(companion, () -> false, 500);
            screen = StartApp.screen();
            assertTrue(screen, screen.contains("#xray_cast_details_cast_name \"Mara Quill\"")
                    && screen.contains("\"Midnight Cartography (2016)\"") && screen.contains("\"Filmography\""));
            for (final String[] view : new String[][] {{"Music", "#track_name \"Northern Ferry\""},
                    {"Trivia", "#fact_text \"Every storm scene was shot in a single week.\""}, {"Scenes", "\"4: The storm\""}}) {
                StartApp.click(view[0]);
                await(companion, () -> false, 500);
                assertTrue(StartApp.screen(), StartApp.screen().contains(view[1]));
            }
        } finally {
            device.stop();
        }
    }

    /**
     * Runs the main looper until the condition holds or the time is up, drawing the screen each frame as the display
     * does (the X-Ray pager's scrolls advance when it is drawn). @return whether the condition holds
     */
    private static boolean await(final Activity activity, final BooleanSupplier condition, final long millis)
            throws InterruptedException {
        final Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (final long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(16)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(canvas);
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return condition.getAsBoolean();
    }
}
