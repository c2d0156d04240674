// Stand-in for the device crash manager SDK (com.amazon.device.crashmanager), which cannot be had.
package com.amazon.device.crashmanager;

/**
 * Chooses the crash report endpoint.
 */
public interface DomainChooser {
    Domain chooseDomain();
}
