package com.amazon.avod.drm;

/**
 * The state of the license of an asset.
 */
public enum DRMStatus {
    /** A license is present and playable. */
    REGISTERED_AND_LICENSED,
    /** The license has expired. */
    LICENSE_EXPIRED
}
