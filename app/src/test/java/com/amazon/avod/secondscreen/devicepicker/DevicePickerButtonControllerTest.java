package com.amazon.avod.secondscreen.devicepicker;

import static com.amazon.avod.secondscreen.SecondScreenDriver.await;
import static com.amazon.avod.secondscreen.SecondScreenDriver.deviceAt;
import static com.amazon.avod.secondscreen.SecondScreenDriver.nameAt;
import static com.amazon.avod.secondscreen.SecondScreenDriver.openDevicePicker;
import static com.amazon.avod.secondscreen.SecondScreenDriver.pick;
import static com.amazon.avod.StartApp.startAppOnWifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.amazon.avod.StartApp;
import com.amazon.avod.secondscreen.activity.CompanionModeActivity;
import com.amazon.messaging.common.registry.RemoteDeviceRegistry;
import com.amazon.messaging.common.remotedevice.RemoteDeviceKey;
import com.amazon.whisperlink.service.Device;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.device.LoopbackNetwork;
import stubs.device.StandInDevice;

/**
 * The detail page's device picker lists the account's device from the cloud list and from the network, each once,
 * also when the cloud connection drops while it is open.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.BindingContext.class)
public class DevicePickerButtonControllerTest {
    @Test
    public void thePickerListsTheCloudAndTheNetworkEntriesOfTheDeviceAndSendsToThePickedOne() throws Exception {
        LoopbackNetwork.isolate();
        final StandInDevice device = StandInDevice.fromCatalogue().start();
        try {
            startAppOnWifi();
            final ListView picker = openDevicePicker("B00CAT0001", 2);
            assertEquals("[ATVCloudDevice:CATDEV0001:Living Room Stick, Device:CATDEV0001:Living Room Stick]", entries(picker));

            RemoteDeviceRegistry.getRegistry().getDeviceByDeviceKey(new RemoteDeviceKey(device.getDeviceId(), device.getDeviceTypeId())).close();
            final String offline = "[ATVCloudDevice:CATDEV0001:Living Room Stick (offline), Device:CATDEV0001:Living Room Stick]";
            await(() -> offline.equals(entries(picker)), 15000);
            assertEquals("the cloud entry, replaced, and the network entry, once each", offline, entries(picker));

            final Activity next = pick(picker, Device.class);
            assertTrue(next.getClass().getName(), next instanceof CompanionModeActivity);
            assertTrue(device.getCommands().toString(), await(() -> device.getCommands().contains("WHISPERPLAY:start"), 15000));
        } finally {
            device.stop();
        }
    }

    /** @return the picker's rows as class:uuid:name, one for each row, in order of the text */
    private static String entries(final ListView picker) {
        final List<String> entries = new ArrayList<>();
        for (int row = 0; row < picker.getAdapter().getCount(); row++) {
            entries.add(deviceAt(picker, row).getClass().getSimpleName() + ":" + deviceAt(picker, row).getUuid() + ":" + nameAt(picker, row));
        }
        Collections.sort(entries);
        return entries.toString();
    }
}
