// Stand-in for the device crash manager SDK (com.amazon.device.crashmanager), which cannot be had.
package com.amazon.device.crashmanager;

/**
 * Which crash report endpoint is used.
 */
public enum Domain {
    PROD,
    PREPROD
}
