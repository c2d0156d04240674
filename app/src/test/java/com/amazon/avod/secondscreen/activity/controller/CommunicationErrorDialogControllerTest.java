package com.amazon.avod.secondscreen.activity.controller;

import static com.amazon.avod.secondscreen.SecondScreenDriver.await;
import static com.amazon.avod.secondscreen.SecondScreenDriver.openDevicePicker;
import static com.amazon.avod.secondscreen.SecondScreenDriver.pick;
import static com.amazon.avod.StartApp.startAppOnWifi;
import static org.junit.Assert.assertTrue;

import com.amazon.avod.StartApp;
import com.amazon.messaging.common.discovery.tcomm.ATVCloudDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.device.LoopbackNetwork;

/** The cloud lists the device, but it is off: companion mode gives up waiting and shows the code's own error dialog. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.BindingContext.class)
public class CommunicationErrorDialogControllerTest {
    @Test
    public void aDeviceThatDoesNotAnswerEndsInTheConnectionProblemDialog() throws Exception {
        LoopbackNetwork.isolate();
        startAppOnWifi();
        pick(openDevicePicker("B00CAT0001", 1), ATVCloudDevice.class);
        assertTrue(StartApp.screen(), await(() -> StartApp.screen().contains("\"Connection problem\"")
                && StartApp.screen().contains("Could not communicate with Living Room Stick"), 45000));
    }
}
