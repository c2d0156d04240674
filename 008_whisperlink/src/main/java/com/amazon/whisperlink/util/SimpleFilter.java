package com.amazon.whisperlink.util;

import com.amazon.whisperlink.service.DescriptionFilter;
import com.amazon.whisperlink.service.Device;

/**
 * Ready-made description filters.
 */
public class SimpleFilter {

    private SimpleFilter() {
    }

    /**
     * Matches the services with one service id, on any device.
     */
    public static class ServiceIdFilter extends DescriptionFilter {
        private static final long serialVersionUID = 1L;

        public ServiceIdFilter(String sid) {
            setSid(sid);
        }
    }

    /**
     * Matches the service with one service id on one device.
     */
    public static class ServiceIdDeviceFilter extends DescriptionFilter {
        private static final long serialVersionUID = 1L;

        public ServiceIdDeviceFilter(String sid, Device device) {
            setSid(sid);
            setDevice(device);
        }
    }
}
