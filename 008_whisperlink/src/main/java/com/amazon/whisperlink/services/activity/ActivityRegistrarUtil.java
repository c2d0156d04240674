package com.amazon.whisperlink.services.activity;

import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.service.activity.BasicActivityKey;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import org.apache.thrift.TException;

/**
 * Registers the activities of the own device's services with the registrar, which announces each
 * running activity as a service under its publisher id (service id and activity id), so other
 * devices find it and can subscribe to it.
 */
public class ActivityRegistrarUtil {
    private static final ActivityRegistrarUtil INSTANCE = new ActivityRegistrarUtil();

    ActivityRegistrarUtil() {
    }

    public static ActivityRegistrarUtil getInstance() {
        return INSTANCE;
    }

    /**
     * @throws IllegalStateException when the registrar cannot be reached
     */
    public void registerActivity(BasicActivityKey key) {
        update(key, true);
    }

    /**
     * @throws IllegalStateException when the registrar cannot be reached
     */
    public void deregisterActivity(BasicActivityKey key) {
        update(key, false);
    }

    private void update(BasicActivityKey key, boolean register) {
        if (key == null || StringUtil.isEmpty(key.getSid())) {
            throw new IllegalArgumentException("An activity needs a service id: " + key);
        }
        Description activity = new Description();
        activity.setSid(WhisperLinkUtil.getWPENId(key.getSid(), key.getActivityId()));
        activity.setAccessLevel(AccessLevel.ALL.getValue());
        activity.setVersion((short) 1);
        Connection<Registrar.Iface, Registrar.Client> connection = null;
        try {
            connection = WhisperLinkUtil.getRegistrarConnection();
            if (register) {
                connection.getClient().registerService(activity);
            } else {
                connection.getClient().deregisterService(activity);
            }
        } catch (TException e) {
            throw new IllegalStateException("Could not " + (register ? "register " : "deregister ") + key, e);
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }
}
