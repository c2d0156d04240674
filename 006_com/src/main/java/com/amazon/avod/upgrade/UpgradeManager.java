package com.amazon.avod.upgrade;

/**
 * Brings something stored in an older version up to a newer one.
 *
 * @param <T> the type of the thing upgraded (for example a database)
 */
public interface UpgradeManager<T> {
    /**
     * @param instance the thing to upgrade
     * @param fromVersion its current version
     * @param toVersion the version to reach
     */
    void upgrade(T instance, int fromVersion, int toVersion);
}
