package com.amazon.whisperlink.port.android.transport;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.NotSupportedException;

/**
 * Holds the Bluetooth adapter of the device for the Bluetooth channel.
 */
public class BluetoothConnectionManager {
    private static final String TAG = "BluetoothConnectionManager";

    private final Context context;
    private BluetoothAdapter adapter;
    private boolean started = false;

    /**
     * @throws NotSupportedException when the device has no Bluetooth adapter
     */
    public BluetoothConnectionManager(Context context) throws NotSupportedException {
        this.context = context;
        this.adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            throw new NotSupportedException("No Bluetooth adapter on this device");
        }
    }

    public synchronized BluetoothAdapter getBluetoothAdapter() {
        return adapter;
    }

    /**
     * Takes the adapter again, in case Bluetooth was restarted.
     */
    public synchronized void start() {
        BluetoothAdapter current = BluetoothAdapter.getDefaultAdapter();
        if (current != null) {
            adapter = current;
        }
        started = true;
        Log.debug(TAG, "Bluetooth manager started for " + context.getPackageName() + ", enabled=" + adapter.isEnabled());
    }

    public synchronized void stop() {
        started = false;
    }

    public synchronized boolean isStarted() {
        return started;
    }
}
