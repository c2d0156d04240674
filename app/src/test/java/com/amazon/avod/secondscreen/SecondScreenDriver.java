package com.amazon.avod.secondscreen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.StartApp;
import com.amazon.avod.client.activity.DetailPageActivity;
import com.amazon.messaging.common.registry.RemoteDeviceRegistry;
import com.amazon.messaging.common.remotedevice.RemoteDevice;
import com.amazon.messaging.common.remotedevice.RemoteDeviceKey;
import com.amazon.messaging.common.remotedevice.Route;
import com.amazon.whisperlink.devicepicker.android.DeviceModel;
import com.amazon.whisperlink.service.Device;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Test support: drives the app's second-screen screens as a user does, with the app on the home Wi-Fi. */
public final class SecondScreenDriver {
    private SecondScreenDriver() {
    }

    /**
     * Starts the app's launcher activity, which brings second screen up, and waits until the registry holds the
     * device of the key given, connected, by the route given.
     */
    public static Application startHomeAndFind(final RemoteDeviceKey key, final Route route) throws Exception {
        final Application app = StartApp.startAppOnWifi();
        StartApp.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        if (!await(() -> {
            final RemoteDevice device = RemoteDeviceRegistry.getRegistry().getDeviceByDeviceKey(key);
            return device != null && device.isConnected() && device.getDeviceDetails().getRoute() == route;
        }, 30000)) {
            throw new AssertionError("No " + key + " in " + RemoteDeviceRegistry.getRegistry().getAllDevices());
        }
        return app;
    }

    /** Runs the main looper for the time given. */
    public static void pump(final long millis) throws InterruptedException {
        for (final long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Runs the main looper until the condition holds or the time is up; @return whether it holds. */
    public static boolean await(final BooleanSupplier condition, final long millis) throws InterruptedException {
        for (final long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; pump(50)) {
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return condition.getAsBoolean();
    }

    /**
     * Opens the title's detail page, taps its device picker button (accepting the one-time introduction) and
     * waits until the picker lists the number of devices given.
     *
     * @return the picker's list
     */
    public static ListView openDevicePicker(final String asin, final int devices) throws Exception {
        StartApp.start(new Intent().setClassName(RuntimeEnvironment.getApplication(), DetailPageActivity.class.getName())
                .putExtra("asin", asin));
        final Activity detailPage = StartApp.sActivity;
        final View button = detailPage.findViewById(R.id.DevicePickerButton);
        if (!await(() -> button.isShown(), 30000)) {
            throw new AssertionError("No device picker button:\n" + StartApp.screen());
        }
        button.performClick();
        pump(500);
        final Dialog introduction = ShadowDialog.getLatestDialog();
        if (introduction instanceof AlertDialog && findList(introduction.getWindow().getDecorView()) == null) {
            ((AlertDialog) introduction).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        return awaitDevicePicker(devices);
    }

    /**
     * Waits until the device picker on screen lists the number of devices given.
     *
     * @return the picker's list
     */
    public static ListView awaitDevicePicker(final int devices) throws Exception {
        final ListView[] list = new ListView[1];
        await(() -> (list[0] = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView())) != null
                && list[0].getAdapter().getCount() >= devices, 30000);
        if (list[0] == null) {
            throw new AssertionError("No device picker:\n" + StartApp.screen());
        }
        return list[0];
    }

    /** @return the device of the picker's row */
    public static Device deviceAt(final ListView picker, final int row) {
        return ((DeviceModel) picker.getAdapter().getItem(row)).getDevice();
    }

    /** @return the name the picker's row shows */
    public static String nameAt(final ListView picker, final int row) {
        return ((TextView) picker.getAdapter().getView(row, null, picker).findViewById(android.R.id.text1)).getText().toString();
    }

    /** Picks the first row whose device is of the class given and starts the activity the app then starts. */
    public static Activity pick(final ListView picker, final Class<? extends Device> deviceClass) throws Exception {
        return pick(picker, device -> device.getClass() == deviceClass, deviceClass.getSimpleName());
    }

    /** Picks the first row whose device is the one named and starts the activity the app then starts. */
    public static Activity pick(final ListView picker, final Predicate<Device> which, final String name) throws Exception {
        for (int row = 0; row < picker.getAdapter().getCount(); row++) {
            if (which.test(deviceAt(picker, row))) {
                picker.performItemClick(picker.getAdapter().getView(row, null, picker), row, row);
                return startNextActivity();
            }
        }
        throw new AssertionError("No " + name + " in the picker");
    }

    /** Starts the activity the app asked for last, as Android would. */
    public static Activity startNextActivity() throws Exception {
        final Intent next = StartApp.nextStartedActivity();
        if (next == null) {
            throw new AssertionError("The app started no activity:\n" + StartApp.screen());
        }
        return start(next);
    }

    /** Starts the activity of the intent (see {@link StartApp#startActivity}) and lets its first loads run. */
    public static Activity start(final Intent intent) throws Exception {
        StartApp.startActivity(intent);
        pump(500);
        return StartApp.sActivity;
    }

    /** @return the text of the view of the activity with the id name given, or null */
    public static String text(final Activity activity, final String idName) {
        final View view = view(activity, idName);
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    /** @return the view of the activity with the id name given, or null */
    public static View view(final Activity activity, final String idName) {
        return activity.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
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
