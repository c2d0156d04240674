package com.amazon.avod.client.activity;

/**
 * An activity that can be the first screen of the app, entered from outside it.
 */
public interface AppEntryPoint {

    /**
     * @return true if this activity was started from outside the app.
     */
    boolean isAppEntryPoint();
}
