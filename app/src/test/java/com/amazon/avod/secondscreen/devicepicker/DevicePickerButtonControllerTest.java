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
import com.amazon.messaging.common.discovery.tcomm.ATVCloudDevice;
import com.amazon.whisperlink.service.Device;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.device.LoopbackNetwork;
import stubs.device.StandInDevice;

/** The detail page's device picker lists the account's device from the cloud list and from the network. */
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
            final Set<String> entries = new TreeSet<>();
            for (int row = 0; row < picker.getAdapter().getCount(); row++) {
                entries.add(deviceAt(picker, row).getClass().getSimpleName() + ":" + deviceAt(picker, row).getUuid() + ":" + nameAt(picker, row));
            }
            assertEquals("[ATVCloudDevice:CATDEV0001:Living Room Stick, Device:CATDEV0001:Living Room Stick]", entries.toString());

            final Activity next = pick(picker, Device.class);
            assertTrue(next.getClass().getName(), next instanceof CompanionModeActivity);
            assertTrue(device.getCommands().toString(), await(() -> device.getCommands().contains("WHISPERPLAY:start"), 15000));
        } finally {
            device.stop();
        }
    }
}
