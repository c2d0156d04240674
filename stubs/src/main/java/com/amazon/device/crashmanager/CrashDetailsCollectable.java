// Stand-in for the device crash manager SDK (com.amazon.device.crashmanager), which cannot be had.
package com.amazon.device.crashmanager;

import java.util.Map;

/**
 * Adds details to a crash report.
 */
public interface CrashDetailsCollectable {
    /**
     * @param crash the reported crash.
     * @return details to attach, by name.
     */
    Map<String, String> collect(Throwable crash);
}
