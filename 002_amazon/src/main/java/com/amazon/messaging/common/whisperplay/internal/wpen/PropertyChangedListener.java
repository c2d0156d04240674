package com.amazon.messaging.common.whisperplay.internal.wpen;

import com.amazon.whisperlink.service.event.Property;

import java.util.List;

/**
 * Callback interface for clients to handle any changes to properties
 *
 */
public interface PropertyChangedListener {
    /**
     * Callback method when a property has changed
     * @param property the property that has changed
     */
    void onPropertyChanged(Property property);

    /**
     * Callback method when multiple properties have changed
     * @param properties all the properties that have been changed
     */
    void onPropertiesChanged(List<Property> properties);
}
