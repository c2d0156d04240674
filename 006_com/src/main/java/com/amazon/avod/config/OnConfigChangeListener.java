package com.amazon.avod.config;

/**
 * Told when a configuration it registered with has changed.
 */
public interface OnConfigChangeListener {
    /**
     * Called after a new value has been stored.
     */
    void onConfigChanged();
}
