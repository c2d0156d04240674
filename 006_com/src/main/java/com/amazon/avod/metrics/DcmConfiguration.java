/*
 * Holds one process-wide switch that the metrics collectors check before emitting. Nothing here
 * turns it back on once stopDCMEmissions is called.
 */
package com.amazon.avod.metrics;

/**
 * Singleton class used to set DCM configurations.
 */
public class DcmConfiguration {
    private final static DcmConfiguration INSTANCE = new DcmConfiguration();

    private transient boolean mShouldEmitToDCM = true;
    
    public static boolean shouldEmitToDCM() {
        return INSTANCE.mShouldEmitToDCM;
    }
    
    public static void stopDCMEmissions() {
        INSTANCE.mShouldEmitToDCM = false;
    }
}
