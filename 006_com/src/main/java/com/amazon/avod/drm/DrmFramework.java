package com.amazon.avod.drm;

import com.amazon.avod.drm.playready.PlayReadyHeader;
import com.amazon.avod.drm.playready.PlayReadyLicenseResponse;

import java.util.Map;

/**
 * The device's DRM engine, as the DRM system uses it: reads and removes the rights held in its
 * license store, makes license challenges and stores the license responses of the licensing
 * service. Calls can be switched off while a title plays.
 */
public interface DrmFramework {
    /**
     * Forbids every DRM call until {@link #enableDrmClientCalls()}.
     *
     * @throws DrmLicensingException if DRM calls were already disabled.
     */
    void disableDrmClientCalls() throws DrmLicensingException;

    /**
     * Allows DRM calls again after {@link #disableDrmClientCalls()}.
     */
    void enableDrmClientCalls();

    /**
     * @return true unless DRM calls are disabled.
     */
    boolean areDrmClientCallsEnabled();

    /**
     * Reads the rights the license store holds for a content URI.
     *
     * @param uri The content URI, as made from a PlayReady header.
     * @return The rights as key/value pairs, or null if the engine returned none.
     * @throws DrmLicensingException if DRM calls are disabled.
     */
    Map<String, Object> getRights(String uri) throws DrmLicensingException;

    /**
     * Removes the rights the license store holds for a content URI.
     *
     * @throws DrmLicensingException if DRM calls are disabled.
     */
    void removeRights(String uri) throws DrmLicensingException;

    /**
     * Makes a license challenge for the content a PlayReady header describes.
     *
     * @return The challenge, or null if the license is already present.
     * @throws DrmLicensingException if no challenge could be made.
     */
    byte[] generateLicenseChallenge(PlayReadyHeader header) throws DrmLicensingException;

    /**
     * Stores the licenses of a license response in the license store.
     *
     * @throws DrmLicensingException if the response could not be processed.
     */
    void processLicenseResponse(PlayReadyLicenseResponse response) throws DrmLicensingException;
}
