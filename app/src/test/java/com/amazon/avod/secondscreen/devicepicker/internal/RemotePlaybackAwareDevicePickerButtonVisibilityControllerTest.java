package com.amazon.avod.secondscreen.devicepicker.internal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.core.Item;
import com.amazon.avod.secondscreen.devicepicker.DevicePickerButtonModel;
import com.amazon.avod.secondscreen.devicepicker.PrimaryScreenAvailabilityMonitor;
import com.amazon.avod.secondscreen.util.ItemRemotePlaybackHelper;
import com.amazon.messaging.common.registry.RemoteDeviceRegistry;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The device picker button stays hidden without a primary screen, whatever remote playback does. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RemotePlaybackAwareDevicePickerButtonVisibilityControllerTest {
    @Test
    public void theButtonStaysHiddenWhenRemotePlaybackOfItsItemChangesWithoutAPrimaryScreen() throws Exception {
        final RemoteDeviceRegistry registry = RemoteDeviceRegistry.getRegistry();
        final PrimaryScreenAvailabilityMonitor noPrimaryScreen = new PrimaryScreenAvailabilityMonitor(registry) {
            @Override
            public boolean isPrimaryScreenAvailable() {
                return false;
            }
        };
        final ItemRemotePlaybackHelper remotePlayback = new ItemRemotePlaybackHelper(registry);
        final RemotePlaybackAwareDevicePickerButtonVisibilityController controller =
                new RemotePlaybackAwareDevicePickerButtonVisibilityController(noPrimaryScreen, NetworkConnectionManager.getInstance(), remotePlayback);
        final Item item = new Item(new JSONObject().put("contentType", "MOVIE").put("titleId", "B00RPB0001"));
        final View button = new View(RuntimeEnvironment.getApplication());
        try {
            controller.registerViewWithModel(button, new DevicePickerButtonModel(item, () -> 0, "ref"));
            shadowOf(Looper.getMainLooper()).idle();

            controller.onItemRemotePlaybackStatusChanged(item);
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(View.GONE, button.getVisibility());
        } finally {
            controller.destroy();
            remotePlayback.destroy();
        }
    }
}
