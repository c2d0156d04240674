package com.amazon.messaging.common.whisperplay.internal.wpen;

import com.amazon.avod.util.DLog;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.event.Property;
import com.amazon.whisperlink.service.event.PropertyChangeCallback;
import com.amazon.whisperlink.services.DefaultCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;

/**
 * WPEN property callback class to handle property changes in WPEN
 *
 */
public class WPENPlaybackControlPropertyCallback extends DefaultCallback implements PropertyChangeCallback.Iface {
    /**
     * Keyed by device UUID. The map is guarded by synchronizing on itself, and the lists are
     * CopyOnWriteArrayList, so callbacks iterate them without a lock while listeners are added or
     * removed.
     */
    private final Map<String, List<PropertyChangedListener>> mPropertyChangedListeners = new HashMap<>();

    @Override
    public Object getProcessorImpl() {
        return this;
    }

    @Override
    public TProcessor createProcessor() {
        // The processor dispatches incoming Thrift calls to this instance's callback methods.
        return new PropertyChangeCallback.Processor<WPENPlaybackControlPropertyCallback>(this);
    }

    /**
     * Service callback method for property change
     *
     * @param publisher device publishing the event
     * @param publishServiceDescription describes the service that published the event
     * @param changedProperty Property that has changed
     */
    @Override
    public void onPropertyChanged(final Device publisher, final Description publishServiceDescription,
            final Property changedProperty) throws TException {
        DLog.log("changedProperty: " + changedProperty.toString());

        //Invoke callback for only this property
        final List<PropertyChangedListener> listeners = getListenersForDevice(publisher);
        for (final PropertyChangedListener listener : listeners) {
            listener.onPropertyChanged(changedProperty);
        }
    }

    /**
     * Service callback method for property changes
     *
     * @param publisher device publishing the event
     * @param publishServiceDescription describes the service that published the event
     * @param changedProperties List of properties that have changed
     */
    @Override
    public void onPropertiesChanged(final Device publisher, final Description publishServiceDescription,
            final List<Property> changedProperties) throws TException {
        DLog.log("changed properties: " + changedProperties.toString());

        //Invoke callback for multiple changed properties
        final List<PropertyChangedListener> listeners = getListenersForDevice(publisher);
        for (final PropertyChangedListener listener : listeners) {
            DLog.log("inform listener: " + listener.getClass().getName());
            listener.onPropertiesChanged(changedProperties);
        }
    }

    /**
     * Service callback method for publisher deregistration
     *
     * @param publisher who has been unregistered
     * @param publishServiceDescription describes the service that published the event
     */
    @Override
    public void publisherDeregistered(final Device publisher, final Description publishServiceDescription)
            throws TException {
        //Do Nothing
    }

    /**
     * Register for a callback on property changes published by the given device
     *
     * @param device the publishing device
     * @param propertyChangedListener Callback object that contains callback implementations
     */
    public void addPropertyChangedListenerForDevice(final Device device, final PropertyChangedListener propertyChangedListener) {
        DLog.log("adding listener ...");
        final List<PropertyChangedListener> listeners = getListenersForDevice(device);
        // A listener is kept once per device; adding it again is ignored.
        if (!listeners.contains(propertyChangedListener)) {
            listeners.add(propertyChangedListener);
        }
        DLog.log("# of listeners = " + listeners.size());
    }

    /**
     * Unregister a callback on property changes published by the given device
     *
     * @param device the publishing device
     * @param propertyChangedListener the listener to remove
     */
    public void removePropertyChangedListenerForDevice(final Device device, final PropertyChangedListener propertyChangedListener) {
        final List<PropertyChangedListener> listeners = getListenersForDevice(device);
        // Entries stay in the map even when their list becomes empty.
        listeners.remove(propertyChangedListener);
    }

    /**
     * Returns the live list stored in the map, not a copy; callers add and remove on it directly.
     */
    private List<PropertyChangedListener> getListenersForDevice(final Device device) {
        synchronized (mPropertyChangedListeners) {
            final String key = getKeyFromDevice(device);
            List<PropertyChangedListener> listeners = mPropertyChangedListeners.get(key);

            if (listeners == null) {
                listeners = new CopyOnWriteArrayList<PropertyChangedListener>();
                mPropertyChangedListeners.put(key, listeners);
            }

            return mPropertyChangedListeners.get(key);
        }
    }

    private String getKeyFromDevice(final Device device) {
        // A null device throws NullPointerException here.
        return device.getUuid();
    }

}
