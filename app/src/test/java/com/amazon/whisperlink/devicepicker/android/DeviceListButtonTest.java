package com.amazon.whisperlink.devicepicker.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.amazon.avod.StartApp;
import com.amazon.whisperlink.service.Device;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import stubs.device.LoopbackNetwork;
import stubs.device.StandInDevice;

/** The device list button lists the discovered stand-in device and reports the pick to its listener. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DeviceListButtonTest {
    @Test
    public void theButtonListsTheStandInDeviceAndReportsThePick() throws Exception {
        LoopbackNetwork.isolate();
        StartApp.startApp();
        final StandInDevice device = StandInDevice.fromCatalogue().start();
        try {
            final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            final DeviceListButton button = new DeviceListButton(activity);
            final StringBuilder picked = new StringBuilder();
            button.setServiceIds(Collections.singletonList(StandInDevice.SID_PLAYBACK_CONTROL));
            button.setListener(new DeviceListListener() {
                @Override public void onDeviceSelected(final View v, final Device d, final String sid) { picked.append(d.getFriendlyName()).append('/').append(sid); }
                @Override public void onDeviceUnselected(final View v, final Device d, final String sid) { }
                @Override public void onDeviceDialogClose(final View v, final List<Device> devices, final List<String> sids) { }
                @Override public void onDeviceAvailabilityChanged(final View v, final boolean available) { }
                @Override public void onPlayNow(final View v) { }
            });
            activity.setContentView(button);
            for (int i = 0; i < 100 && !button.getRightButton().isEnabled(); i++, Thread.sleep(50)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            button.getRightButton().performClick();
            shadowOf(Looper.getMainLooper()).idle();

            final Dialog dialog = ShadowDialog.getLatestDialog();
            final ListView list = findList(dialog.getWindow().getDecorView());
            final ListAdapter rows = list.getAdapter();
            int row = -1;
            for (int i = 0; i < rows.getCount(); i++) {
                row = ((DeviceModel) rows.getItem(i)).getDevice().getUuid().equals(device.getDeviceId()) ? i : row;
            }
            assertTrue("listed", row >= 0);
            list.performItemClick(rows.getView(row, null, list), row, row);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(device.getDeviceName() + "/" + StandInDevice.SID_PLAYBACK_CONTROL, picked.toString());
        } finally {
            device.stop();
        }
    }

    private static ListView findList(final View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            final ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
