/*
 * Answers file-system and device queries for the Android platform. Directory and disk-space calls
 * delegate to StorageHelper, and the license store shares the general files directory. The
 * Bluetooth adapter is fetched lazily on the first device-list request. That call posts the lookup
 * to the handler's thread and blocks until the task releases the latch. Later requests reuse the
 * adapter field without waiting.
 */
package com.amazon.avod.media.framework.platform;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import com.amazon.avod.acos.StorageHelper;
import com.amazon.avod.fileio.DiskUtils;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;

/**
 * Android implementation that exposes app-specific data directories via {@link FileSystem}
 * and platform information via {@link ExternalDevices}.
 */
public class AndroidPlatform implements FileSystem, ExternalDevices {

    /**
     * Released once by the posted adapter lookup, whether or not the lookup threw.
     */
    private final CountDownLatch mLatch = new CountDownLatch(1);
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Set before posting, so only the first device-list request triggers the lookup.
     */
    private boolean mBluetoothAdapterCalledOnce = false;
    private final StorageHelper mStorageHelper;
    private final Handler mHandler;

    @VisibleForTesting
    AndroidPlatform(final StorageHelper storageHelper, final Handler handler) {
        mStorageHelper = storageHelper;
        mHandler = handler;
    }

    @Inject
    public AndroidPlatform() {
        this(StorageHelper.getInstance(), Handlers.getUIHandler());
    }

    @Override
    public File getFilesDir() {
        return mStorageHelper.getGeneralFileDir();
    }

    @Override
    public File getSharedFileDir() {
        return mStorageHelper.getSharedFileDir();
    }

    @Override
    public File getGlobalSharedFileDir() {
        return mStorageHelper.getGlobalSharedDir();
    }

    @Override
    public long getRemainingDiskSpaceInBytes() {
        final String path = getFilesDir().getAbsolutePath();
        // Measures the space on the disk that holds the general files directory.
        return DiskUtils.getDiskSpace(path);
    }

    @Override
    public List<String> getBluetoothDeviceNames() {
        initBluetoothAdapter();

        final List<String> bluetoothDeviceNames;
        if (mBluetoothAdapter != null) {
            final Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();

            // A null or empty bonded set, like a missing adapter, yields the immutable empty list.
            if (devices == null || devices.isEmpty()) {
                bluetoothDeviceNames = Collections.emptyList();
            } else {
                bluetoothDeviceNames = new LinkedList<>();
                for (final BluetoothDevice device : devices) {
                    // Each bonded device contributes the string form of its BluetoothClass.
                    bluetoothDeviceNames.add(device.getBluetoothClass().toString());
                }
            }
        } else {
            //bluetooth is not available
            bluetoothDeviceNames = Collections.emptyList();
        }

        return bluetoothDeviceNames;
    }

    @Override
    public File getLicenseStoreRootDir() {
        return getFilesDir();
    }

    /**
     * Fetches the Bluetooth adapter on the handler's thread, once, and waits for it
     * on the calling thread.
     */
    private void initBluetoothAdapter() {
        // Must not be called on the handler's own thread, because the posted task could not run
        // while that thread waits on the latch.
        if (!mBluetoothAdapterCalledOnce) {
            mBluetoothAdapterCalledOnce = true;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    } catch (final RuntimeException e) {
                        DLog.warn(e);
                    }
                    mLatch.countDown();
                }
            });

            waitForAdapterGetter();
        }
    }

    private void waitForAdapterGetter() {
        try {
            mLatch.await();
        } catch (final InterruptedException e) {
            // An interrupted wait leaves the adapter null for this call, so it reports no devices.
            mBluetoothAdapter = null;
            DLog.exception(e);
        }
    }
}
