package com.amazon.whisperlink.media;

import com.amazon.whisperlink.service.event.Property;
import com.amazon.whisperlink.services.DefaultService;
import com.amazon.whisperlink.services.event.WPENPublisherUtil;
import com.amazon.whisperlink.util.Log;

import java.util.Collections;

import org.apache.thrift.TException;

/**
 * Base of a media playback service. It keeps the playback status that play and pause set and
 * publishes each change as the property "status" of the service (values "playing" and "paused"),
 * on the service's executor.
 */
public abstract class BaseMediaService extends DefaultService {
    private static final String TAG = "BaseMediaService";

    public static final String PROPERTY_STATUS = "status";
    public static final String STATUS_PLAYING = "playing";
    public static final String STATUS_PAUSED = "paused";

    private volatile String status;

    protected BaseMediaService(String sid) {
        super(sid);
    }

    /**
     * @return the status play or pause set last, or null before either
     */
    public String getStatus() {
        return status;
    }

    /**
     * Declares the status property, so that other devices can subscribe to it.
     */
    @Override
    public void onServerStart() {
        super.onServerStart();
        Log.debug(TAG, "Status property registered: " + WPENPublisherUtil.registerPropertiesWithName(
                getDescription(), null, Collections.singletonList(PROPERTY_STATUS)));
    }

    @Override
    public void onServerStop() {
        Log.debug(TAG, "Status property withdrawn: " + WPENPublisherUtil.deregisterAllProperties(getDescription(), null));
        super.onServerStop();
    }

    public void play() throws TException {
        setStatus(STATUS_PLAYING);
    }

    public void pause() throws TException {
        setStatus(STATUS_PAUSED);
    }

    private void setStatus(String newStatus) throws TException {
        if (newStatus.equals(status)) {
            return;
        }
        status = newStatus;
        final Property property = new Property(PROPERTY_STATUS, newStatus);
        execute(new Runnable() {
            @Override
            public void run() {
                Log.debug(TAG, "Published status " + property.getValue() + ": "
                        + WPENPublisherUtil.propertiesChanged(getDescription(), null, Collections.singletonList(property)));
            }
        });
    }
}
