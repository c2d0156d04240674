package com.amazon.avod.drm.playready;

import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.drm.BaseDrmSystem;
import com.amazon.avod.drm.DrmFramework;
import com.amazon.avod.drm.DrmLicensingException;
import com.amazon.avod.drm.service.GetPlayReadyLicenseServiceClient;
import com.amazon.avod.util.Base64;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

import org.apache.http.HttpException;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Gets PlayReady licenses from the AVOD licensing service (GetPlayReadyLicense): the DRM framework
 * makes a license challenge for the content, the service answers with a license response and the
 * errors of the titles it has no license for.
 * <p>
 * The body of the service's answer (as {@link com.amazon.avod.media.drm.MediaDrmSessionManager}
 * reads it too):
 * <pre>
 * { "licenseResponse": "&lt;Base64 license response&gt;",   (absent when no license is granted)
 *   "requestResponses": [ { "asin": "&lt;asin&gt;", "statusCode": "GRANTED|DEGRADED|DENIED|ERROR",
 *                           "message": "&lt;why&gt;" }, ... ] }
 * </pre>
 * A refused call's error code is one of the service's error names ("NoRights", "Degraded",
 * "ServiceError") or a PlayReady result code in hexadecimal (such as "8004C013").
 */
public class PlayReadyAvodLicensingService implements PlayReadyLicensingService {
    private static final String LICENSE_KEY = "licenseResponse";
    private static final String RESPONSES_KEY = "requestResponses";
    private static final String STATUS_GRANTED = "GRANTED";

    /** What a title's status other than granted means. */
    private static final ImmutableMap<String, PlayReadyError> STATUS_ERRORS = ImmutableMap.of(
            "DEGRADED", PlayReadyError.PLAYREADY_SERVICE_REQUEST_DEGRADED,
            "DENIED", PlayReadyError.PLAYREADY_SERVICE_REQUEST_DENIED,
            "ERROR", PlayReadyError.PLAYREADY_SERVICE_REQUEST_ERROR);

    /** The service's error names (also as error codes of a refused call) and what they mean. */
    private static final ImmutableMap<String, PlayReadyError> SERVICE_ERRORS = ImmutableMap.<String, PlayReadyError>builder()
            .put("NoRights", PlayReadyError.PLAYREADY_SERVICE_REQUEST_DENIED)
            .put("PRS.NoRights", PlayReadyError.PLAYREADY_SERVICE_REQUEST_DENIED)
            .put("Degraded", PlayReadyError.PLAYREADY_SERVICE_REQUEST_DEGRADED)
            .put("PRS.Degraded", PlayReadyError.PLAYREADY_SERVICE_REQUEST_DEGRADED)
            .put("ServiceError", PlayReadyError.PLAYREADY_SERVICE_REQUEST_ERROR)
            .put("PRS.ServiceError", PlayReadyError.PLAYREADY_SERVICE_REQUEST_ERROR)
            .build();

    private final DrmFramework mDrmFramework;
    private GetPlayReadyLicenseServiceClient mServiceClient;

    @Inject
    public PlayReadyAvodLicensingService(@Nonnull final DrmFramework drmFramework) {
        this(drmFramework, new GetPlayReadyLicenseServiceClient());
    }

    @VisibleForTesting
    PlayReadyAvodLicensingService(@Nonnull final DrmFramework drmFramework,
                                  @Nonnull final GetPlayReadyLicenseServiceClient serviceClient) {
        mDrmFramework = Preconditions.checkNotNull(drmFramework, "drmFramework");
        mServiceClient = Preconditions.checkNotNull(serviceClient, "serviceClient");
    }

    /**
     * One challenge, made from the header of the first identifier, covers the whole request. The
     * third and fourth arguments are the second-download flag and the owner the license is
     * requested for.
     */
    @Override
    public PlayReadyLicenseResponse getLicenseResponse(@Nonnull final ImmutableList<PlayReadyContentIdentifier> playReadyContentIdentifiers,
                                                       @Nonnull final BaseDrmSystem.ConsumptionType consumptionType,
                                                       final boolean isSecondLicenseRequest,
                                                       @Nullable final String ownerId) throws DrmLicensingException {
        Preconditions.checkArgument(!playReadyContentIdentifiers.isEmpty(), "No content to license");
        Preconditions.checkNotNull(consumptionType, "consumptionType");

        final PlayReadyHeader header = playReadyContentIdentifiers.get(0).getHeader();
        if (header == null) {
            throw new DrmLicensingException(PlayReadyError.DRM_E_CH_INVALID_HEADER);
        }

        final byte[] challenge = mDrmFramework.generateLicenseChallenge(header);
        if (challenge == null) {
            // The DRM engine already holds the license: nothing to request.
            DLog.log("License already present in the license store; no license request made");
            return PlayReadyLicenseResponse.newBuilder().build();
        }

        final JSONObject serviceResponse;
        try {
            serviceResponse = getServiceClient().getPlayReadyLicense(playReadyContentIdentifiers,
                    consumptionType.toString(), Base64.encodeBytes(challenge), isSecondLicenseRequest, ownerId);
        } catch (final HttpException e) {
            throw new DrmLicensingException(PlayReadyError.PLAYREADY_SERVICE_CALL_NETWORK_ERROR, e);
        } catch (final AVODRemoteException e) {
            final PlayReadyError error = toPlayReadyError(e.getErrorCode(), PlayReadyError.PLAYREADY_SERVICE_CALL_FAILURE);
            throw new DrmLicensingException(error, String.format("GetPlayReadyLicense failed: %s", e.getErrorCode()), e);
        }

        return parseResponse(serviceResponse);
    }

    /**
     * The AVOD licensing service identifies the customer by the signed-in session, not by an
     * identity token, so it serves no requests made with one.
     */
    @Override
    public PlayReadyLicenseResponse getLicenseResponse(@Nonnull final String identityToken,
                                                       @Nullable final PlayReadyHeader header,
                                                       @Nonnull final BaseDrmSystem.ConsumptionType consumptionType,
                                                       final boolean returnErrorList,
                                                       final String useStaging) throws DrmLicensingException {
        throw new UnsupportedOperationException("The AVOD licensing service does not take identity tokens");
    }

    @Override
    public synchronized void resetState() {
        mServiceClient = new GetPlayReadyLicenseServiceClient();
    }

    private synchronized GetPlayReadyLicenseServiceClient getServiceClient() {
        return mServiceClient;
    }

    @VisibleForTesting
    static PlayReadyLicenseResponse parseResponse(@Nullable final JSONObject serviceResponse) throws DrmLicensingException {
        if (serviceResponse == null) {
            throw new DrmLicensingException(PlayReadyError.PLAYREADY_SERVICE_CALL_MALFORMED_RESPONSE, "Empty GetPlayReadyLicense response");
        }

        final PlayReadyLicenseResponse.Builder builder = PlayReadyLicenseResponse.newBuilder();
        final String license = serviceResponse.optString(LICENSE_KEY, null);
        if (license != null && !license.isEmpty()) {
            builder.setResponseString(license);
        }

        final JSONArray responses = serviceResponse.optJSONArray(RESPONSES_KEY);
        for (int i = 0; responses != null && i < responses.length(); i++) {
            final JSONObject response = responses.optJSONObject(i);
            final String asin = response == null ? null : response.optString("asin", null);
            final String status = response == null ? null : response.optString("statusCode", null);
            if (asin != null && !STATUS_GRANTED.equals(status)) {
                DLog.logf("GetPlayReadyLicense: ASIN %s, status %s, message \"%s\"", asin, status, response.optString("message", "none"));
                final PlayReadyError error = STATUS_ERRORS.get(status);
                builder.addToErrorMap(asin, error == null ? PlayReadyError.PLAYREADY_SERVICE_CALL_MALFORMED_RESPONSE : error);
            }
        }

        try {
            return builder.build();
        } catch (final RuntimeException e) {
            // The license response is not valid Base64.
            throw new DrmLicensingException(PlayReadyError.PLAYREADY_BAD_SERVER_RESPONSE, e);
        }
    }

    @Nonnull
    private static PlayReadyError toPlayReadyError(@Nullable final String errorString, @Nonnull final PlayReadyError defaultError) {
        if (errorString == null) {
            return defaultError;
        }
        final PlayReadyError serviceError = SERVICE_ERRORS.get(errorString);
        if (serviceError != null) {
            return serviceError;
        }
        final PlayReadyError playReadyError = PlayReadyError.fromErrorString(errorString);
        return (playReadyError == PlayReadyError.UNKNOWN_PLAYREADY_ERROR) ? defaultError : playReadyError;
    }
}
