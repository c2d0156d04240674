package com.amazon.whisperlink.services;

import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.Description;

import org.apache.thrift.transport.TTransportException;

/**
 * Base of a service that a {@link WPServer} serves and registers with the registrar under its
 * service id. Every device may call it (access level ALL).
 */
public abstract class DefaultService implements WPProcessor {

    /**
     * Runs work of the service on the server's threads.
     */
    public interface ThreadExecutor {
        void execute(Runnable runnable) throws TTransportException;

        void shutdown();
    }

    private final Description description;
    private volatile ThreadExecutor executor;

    protected DefaultService(String sid) {
        description = new Description();
        description.setSid(sid);
        description.setAccessLevel(AccessLevel.ALL.getValue());
        description.setVersion((short) 1);
    }

    @Override
    public Description getDescription() {
        return description;
    }

    /**
     * Sets where {@link #execute(Runnable)} runs work; without one it runs on the caller's thread.
     */
    public void setExecutor(ThreadExecutor executor) {
        this.executor = executor;
    }

    /**
     * Runs work of the service on its executor, or at once when it has none.
     */
    protected void execute(Runnable runnable) throws TTransportException {
        ThreadExecutor current = executor;
        if (current != null) {
            current.execute(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Called by the server once the service can be called.
     */
    public void onServerStart() {
    }

    /**
     * Called by the server before the service stops being served.
     */
    public void onServerStop() {
    }
}
