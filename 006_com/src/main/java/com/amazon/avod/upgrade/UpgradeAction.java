package com.amazon.avod.upgrade;

/**
 * One step of an upgrade: moves the upgraded thing from one version to the next.
 *
 * @param <T> the type of the thing upgraded (for example a database)
 */
public interface UpgradeAction<T> {
    /**
     * @param instance the thing to upgrade, in the version this step starts from
     */
    void applyUpgrade(T instance);
}
