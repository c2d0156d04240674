package com.amazon.whisperlink.devicepicker.android;

import static org.junit.Assert.assertEquals;

import com.amazon.whisperlink.service.Device;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The picker's list shows the devices of the data sources it holds, and no others. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeviceListArrayAdapterTest {
    @Test
    public void aRemovedSourceAddsNoRows() {
        final DeviceListArrayAdapter adapter = new DeviceListArrayAdapter(RuntimeEnvironment.getApplication());
        final ListSource source = new ListSource(new Device("Living room", "uuid-1", 0));
        adapter.addDataSource(source);
        assertEquals(1, adapter.getCount());

        adapter.removeAllDataSource();
        source.notifyChanged();
        assertEquals(0, adapter.getCount());

        adapter.addDataSource(source);
        assertEquals(1, adapter.getCount());
    }

    private static final class ListSource implements DeviceDataSource {
        private final List<Device> devices;
        private final List<DeviceDataSourceObserver> observers = new ArrayList<DeviceDataSourceObserver>();

        ListSource(final Device device) {
            devices = Collections.singletonList(device);
        }

        @Override
        public List<Device> getDevices() {
            return devices;
        }

        @Override
        public void addObserver(final DeviceDataSourceObserver observer) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }

        @Override
        public void notifyChanged() {
            for (DeviceDataSourceObserver observer : observers) {
                observer.update(this);
            }
        }
    }
}
