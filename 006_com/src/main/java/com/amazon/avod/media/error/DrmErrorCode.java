package com.amazon.avod.media.error;

/**
 * Errors raised while acquiring or using a DRM licence.
 */
public enum DrmErrorCode implements MediaErrorCode {
    LICENSE_ERROR,
    LICENSE_EXPIRED,
    LICENSE_MISMATCH_IN_SERVER_RESPONSE,
    OFFLINE_LICENSE_MISSING,
    SYSTEM_CLOCK_ERROR,
    DRM_SYSTEM_NEEDS_RESET,
    PLAYREADY_CIPHERNOTINITIALIZED,
    PLAYREADY_DRMNOTINIT,
    PLAYREADY_HDCPFAIL,
    PLAYREADY_INVALIDARG,
    PLAYREADY_LICENSENOTFOUND;

    @Override
    public String getName() {
        return name();
    }
}
