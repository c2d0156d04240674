package com.amazon.avod.drm.playready;

import com.amazon.avod.drm.BaseDrmSystem;
import com.amazon.avod.drm.DrmLicensingException;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Basic PlayReady licensing service contract.
 * <p>
 * {@link #resetState()} resets the service's stored state.
 */
public interface PlayReadyLicensingService {
    /**
     * Gets a PlayReady license acquisition response for the given content identifiers. The
     * {@link com.amazon.avod.drm.BaseDrmSystem.ConsumptionType consumptionType} parameter specifies the usage scenario
     * for the requested license.
     *
     * @param playReadyContentIdentifiers which can be either an ASIN or a Playready header
     *         (or both) to uniquely identify the license
     * @param consumptionType type to be streamed or downloaded, can't be {@code null}.
     * @param returnErrorList Explicitly ask for the PlayReady error map.
     * @param useStaging staging/production endpoint selection.
     * @return a collection of PlayReady licenses along with any specific error information
     * @throws DrmLicensingException Upon any licensing error.
     */
    PlayReadyLicenseResponse getLicenseResponse(
            @Nonnull final ImmutableList<PlayReadyContentIdentifier> playReadyContentIdentifiers,
            @Nonnull final BaseDrmSystem.ConsumptionType consumptionType,
            final boolean returnErrorList, String useStaging
    ) throws DrmLicensingException;

    /**
     * Gets a PlayReady license acquisition response for the specified PlayReady {@code header}. The caller
     * identifies itself by supplying its identity token, and the
     * {@link com.amazon.avod.drm.BaseDrmSystem.ConsumptionType consumptionType} parameter specifies the usage scenario
     * for the requested license.
     *
     * @param identityToken The identity token for the user
     * @param header PlayReady header for the requested DRM-ed resource, can be {@code null}.
     * @param consumptionType Type to be streamed or downloaded, can't be {@code null}.
     * @param returnErrorList Explicitly ask for the PlayReady error map.
     * @param useStaging staging/production endpoint selection.
     * @return A PlayReady license acquisition response.
     * @throws DrmLicensingException Upon any licensing error.
     */
    PlayReadyLicenseResponse getLicenseResponse(
            @Nonnull final String identityToken,
            @Nullable final PlayReadyHeader header,
            @Nonnull final BaseDrmSystem.ConsumptionType consumptionType,
            final boolean returnErrorList, String useStaging
    ) throws DrmLicensingException;

    /**
     * Resets the licensing service's state, so it can shed any possibly stale state.
     */
    void resetState();
}
