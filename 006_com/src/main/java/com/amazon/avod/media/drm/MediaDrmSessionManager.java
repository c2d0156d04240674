/*
 * Runs one streaming license acquisition on the Android MediaDrm platform, then serves the objects
 * a secure decoder needs. acquireLicense() picks a supported scheme and opens a MediaDrm session
 * and a MediaCrypto (loadMediaDrm). It then extracts the key ID from the Base64 init data, sends
 * the platform's key request to the license service (postKeyRequest) and hands the returned
 * license back to MediaDrm. getMediaCrypto(), getKeyId() and getInitializationVector() may only be
 * called after that, and release() tears everything down (unloadMediaDrm). All session state is
 * guarded by mMutex, and refresh and delete calls fall through to the no-op superclass.
 */
package com.amazon.avod.media.drm;

import android.media.DeniedByServerException;
import android.media.MediaCrypto;
import android.media.MediaCryptoException;
import android.media.MediaDrm;
import android.media.NotProvisionedException;
import android.media.ResourceBusyException;
import android.media.UnsupportedSchemeException;

import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.drm.DrmLicensingException;
import com.amazon.avod.drm.event.LicenseAcquisitionEventReporter;
import com.amazon.avod.drm.playready.PlayReadyContentIdentifier;
import com.amazon.avod.drm.playready.PlayReadyError;
import com.amazon.avod.drm.service.GetPlayReadyLicenseServiceClient;
import com.amazon.avod.identity.AccountManager;
import com.amazon.avod.identity.Identity;
import com.amazon.avod.media.playback.MediaDefaultConfiguration;
import com.amazon.avod.playback.sampling.SampleEncryptionInfo;
import com.amazon.avod.util.Base64;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;
import javax.inject.Inject;

import org.apache.http.HttpException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides an Android-specific implementation for managing a MediaDrm session, acquiring licenses, and providing the necessary objects
 * for secure platform playback. No caches or licenses are persisted by this DRM system.
 */
@ThreadSafe
public class MediaDrmSessionManager extends NoopDrmSystem {
    @Nonnull
    private final MediaDefaultConfiguration mMediaConfig;
    @Nonnull
    private final AccountManager mAccountManager;
    @Nonnull
    private final GetPlayReadyLicenseServiceClient mServiceClient;
    @Nonnull
    private final Object mMutex = new Object();

    /**
     * Session state: all of these are null until acquireLicense() runs and are reset to null by
     * release(). mSessionIdAsString is used only in log output.
     */
    @Nullable
    private MediaDrm mMediaDrm;
    @Nullable
    private byte[] mSessionId;
    @Nullable
    private String mSessionIdAsString;
    @Nullable
    private MediaCrypto mCrypto;
    @Nullable
    private byte[] mKeyId;

    // Denotes the status of the PlayReady license as returned by the GetPlayReadyLicense service
    private static final String LICENSE_STATUS_GRANTED = "GRANTED";
    /**
     * Each non-granted status maps to its own error in postKeyRequest, and any other string counts
     * as a malformed response. Matching is exact and case-sensitive.
     */
    private static final String LICENSE_STATUS_DEGRADED = "DEGRADED";
    private static final String LICENSE_STATUS_DENIED = "DENIED";
    private static final String LICENSE_STATUS_ERROR = "ERROR";

    /**
     * Test constructor that takes the three collaborators; each is null-checked here, so a null
     * fails at construction rather than during licensing.
     */
    @VisibleForTesting
    MediaDrmSessionManager(@Nonnull final MediaDefaultConfiguration mediaConfig,
                           @Nonnull final AccountManager accountManager,
                           @Nonnull final GetPlayReadyLicenseServiceClient serviceClient) {
        mMediaConfig = Preconditions.checkNotNull(mediaConfig, "mediaConfig");
        mAccountManager = Preconditions.checkNotNull(accountManager, "accountManager");
        mServiceClient = Preconditions.checkNotNull(serviceClient, "serviceClient");
    }

    @Inject
    public MediaDrmSessionManager() {
        // Injected path: uses the shared media configuration and the current identity's account
        // manager, and creates a new service client for each instance.
        this(MediaDefaultConfiguration.getInstance(), Identity.getInstance().getAccountManager(), new GetPlayReadyLicenseServiceClient());
    }


    /**
     * Fetches a license via the GetPlayReadyLicense service using the asset ID (i.e. PlayReady DRM init data).
     *
     * @throws com.amazon.avod.drm.DrmLicensingException
     */
    @Override
    public void acquireLicense(final String asin, final String drmAssetId, final ConsumptionType consumptionType, final LicenseAcquisitionEventReporter eventReporter)
            throws DrmLicensingException {
        // The whole acquisition runs under the lock, so getters on other threads wait until the
        // license has been provided or the attempt has failed.
        synchronized (mMutex) {
            Preconditions.checkState(consumptionType == ConsumptionType.Streaming, "Persistent licensing not supported!");
            // Requires a fresh or released instance. Once loadMediaDrm has created MediaDrm, the
            // fields stay set even if a later step fails, so release() must run before another
            // attempt.
            Preconditions.checkState(mMediaDrm == null && mSessionId == null, "Cannot call acquireLicense() twice on the same MediaDrmSessionManager!");

            try {
                loadMediaDrm();

                // Both this decode and the one inside getKeyId can throw IOException, and both end
                // up in the Base64 catch below.
                final byte[] encryptionInitData = Base64.decode(drmAssetId);
                // The key ID is kept for getKeyId() and also acts as the "acquired" flag that the
                // getters check.
                mKeyId = getKeyId(encryptionInitData);

                DLog.logf("Generating key request for asin %s, keyId %s", asin, Arrays.toString(mKeyId));
                // Asks MediaDrm for a streaming license challenge for this session; the null
                // arguments pass no MIME type and no optional parameters.
                final MediaDrm.KeyRequest request = mMediaDrm.getKeyRequest(mSessionId, encryptionInitData, null, MediaDrm.KEY_TYPE_STREAMING, null);
                final byte[] response = postKeyRequest(request, encryptionInitData, asin);

                // Installs the service's license into the open session that mCrypto was built on.
                mMediaDrm.provideKeyResponse(mSessionId, response);
            } catch (final IOException ex) {
                // Every platform failure is wrapped with the same error code; only the message
                // tells which step failed.
                throw new DrmLicensingException(PlayReadyError.PLAYREADY_ACQUIREDRMINFO_FAILURE, "Failed to decode initialization data from Base64", ex);
            } catch (final UnsupportedSchemeException ex) {
                throw new DrmLicensingException(PlayReadyError.PLAYREADY_ACQUIREDRMINFO_FAILURE, "Failed to instantiate MediaDrm object", ex);
            } catch (final NotProvisionedException | ResourceBusyException ex) {
                throw new DrmLicensingException(PlayReadyError.PLAYREADY_ACQUIREDRMINFO_FAILURE, "Failed to open MediaDrm session", ex);
            } catch (final MediaCryptoException ex) {
                throw new DrmLicensingException(PlayReadyError.PLAYREADY_ACQUIREDRMINFO_FAILURE, "Failed to instantiate MediaCrypto object", ex);
            } catch (final DeniedByServerException ex) {
                throw new DrmLicensingException(PlayReadyError.PLAYREADY_ACQUIREDRMINFO_FAILURE, "Failed to process MediaDrm key response", ex);
            } catch (final IllegalStateException ex) {
                throw new DrmLicensingException(PlayReadyError.PLAYREADY_ACQUIREDRMINFO_FAILURE, "MediaDrm threw unexpected IllegalStateException acquiring license", ex);
            }
        }
    }

    @Override
    public void initializePlayback(final String asin) throws DrmLicensingException {
        /* Streaming Android devices do not require initialization */
    }

    @Override
    public void shutdownPlayback(final String asin, final String drmAssetId, final ConsumptionType consumptionType) {
        /* Streaming Android devices do not require shutdown */
    }

    @Nonnull
    public MediaCrypto getMediaCrypto() {
        synchronized (mMutex) {
            // mKeyId is assigned only after loadMediaDrm has created mCrypto, so passing this
            // check means the crypto returned is non-null.
            Preconditions.checkState(mKeyId != null, "Should not call getMediaCrypto() before acquireLicense()!");
            return mCrypto;
        }
    }

    @Nonnull
    public byte[] getKeyId(final SampleEncryptionInfo encInfo) {
        synchronized (mMutex) {
            Preconditions.checkState(mKeyId != null, "Should not call getKeyId() before acquireLicense()!");
            return mKeyId;
        }
    }

    @Nonnull
    public byte[] getInitializationVector(final SampleEncryptionInfo encInfo) {
        synchronized (mMutex) {
            Preconditions.checkState(mKeyId != null, "Should not call getIV() before acquireLicense()!");
            // Convert from network byte order first
            final byte[] rawIv = encInfo.getInitializationVector();
            final byte[] iv = new byte[16];
            for (int i = 0; i < rawIv.length; i++) {
                iv[i] = rawIv[rawIv.length - i - 1];
            }
            return iv;
        }
    }

    /**
     * Repeatable: unloadMediaDrm nulls every field, so a second call, or a call before
     * acquireLicense(), does nothing. Afterwards acquireLicense() may run again.
     */
    public void release() {
        synchronized (mMutex) {
            unloadMediaDrm();
        }
    }

    /**
     * Creates a MediaDrm object (or, rather, a platform-provided DRM scheme and the associated native MediaDrm control object) for playing back
     * PlayReady content. Must not be considered valid unless the session ID and MediaCrypto are non-null.
     *
     * @throws UnsupportedSchemeException If the PlayReady DRM system is not supported by this platform.
     * @throws NotProvisionedException    If the app has not been provisioned to support PlayReady.
     * @throws ResourceBusyException      If the platform has no session to spare.
     * @throws MediaCryptoException       If the MediaCrypto object could not be opened for some other unknown reason.
     */
    private void loadMediaDrm() throws UnsupportedSchemeException, NotProvisionedException, ResourceBusyException,
            MediaCryptoException {
        UUID schemeUuid = null;

        // Takes the first configured scheme that the platform supports, so the order of the
        // configuration list sets the preference.
        for (final UUID uuid : mMediaConfig.getPlayReadyCryptoSchemes()) {
            if (MediaDrm.isCryptoSchemeSupported(uuid)) {
                schemeUuid = uuid;
                break;
            }
        }

        if (schemeUuid == null) {
            throw new UnsupportedSchemeException("No supported scheme found for PlayReady!");
        }

        mMediaDrm = new MediaDrm(schemeUuid);
        mSessionId = mMediaDrm.openSession();
        // Uses the platform default charset; the string is used only in log messages.
        mSessionIdAsString = new String(mSessionId);
        // The crypto object shares this session, and unloadMediaDrm releases it before closing
        // that session.
        mCrypto = new MediaCrypto(schemeUuid, mSessionId);

        DLog.logf("Instantiated MediaDrm for scheme %s with sessionId %s", schemeUuid, mSessionIdAsString);
    }

    /**
     * Posts a PlayReady "key request" challenge to the PartnerService GetPlayReadyLicense service.
     *
     * @param request            The KeyRequest from MediaDrm
     * @param encryptionInitData The PlayReady-specific initialization data
     * @param asin               The ASIN for which to acquire a license
     *
     * @return A license response that can be returned to MediaDrm via provideKeyResponse().
     *
     * @throws DrmLicensingException If the service returns an error or otherwise fails to produce a valid license.
     */
    private byte[] postKeyRequest(final MediaDrm.KeyRequest request, final byte[] encryptionInitData, final String asin) throws DrmLicensingException {
        // Both the platform challenge and the raw init data are sent to the service as Base64
        // text.
        final String challenge = Base64.encodeBytes(request.getData());
        final String assetId = Base64.encodeBytes(encryptionInitData);

        final ImmutableList<PlayReadyContentIdentifier> idList = ImmutableList.of(PlayReadyContentIdentifier.createUsingAsinAndDrmAssetId(asin, assetId));
        final String customerID = mAccountManager.getLoggedInAccountIDFromCache();

        try {
            // Requests a license for one content identifier, using the streaming consumption
            // parameter.
            final JSONObject result = mServiceClient.getPlayReadyLicense(idList, ConsumptionType.Streaming.getPartnerServiceParameterName(), challenge, false, customerID);

            final JSONArray responses = result.getJSONArray("requestResponses");
            // Only one identifier was sent, so only the first response is read; an empty array is
            // treated as malformed.
            if (responses.length() < 1) {
                throw new DrmLicensingException(PlayReadyError.PLAYREADY_SERVICE_CALL_MALFORMED_RESPONSE, "JSON response object didn't contain any actual responses!");
            }

            final JSONObject response = responses.getJSONObject(0);
            final String status = response.getString("statusCode");
            // The message falls back to "none" and is used both in the log line and as the
            // exception text.
            final String message = response.optString("message", "none");

            DLog.logf("GetPlayReadyLicense response: ASIN %s, status %s, message \"%s\"", asin, status, message);

            // For example, status "DENIED" throws PLAYREADY_SERVICE_REQUEST_DENIED with the
            // service's message. A lowercase "granted" matches none of the constants and throws
            // the malformed-response error.
            if (!status.equals(LICENSE_STATUS_GRANTED)) {
                final PlayReadyError error;
                if (status.equals(LICENSE_STATUS_DEGRADED)) {
                    error = PlayReadyError.PLAYREADY_SERVICE_REQUEST_DEGRADED;
                } else if (status.equals(LICENSE_STATUS_DENIED)) {
                    error = PlayReadyError.PLAYREADY_SERVICE_REQUEST_DENIED;
                } else if (status.equals(LICENSE_STATUS_ERROR)) {
                    error = PlayReadyError.PLAYREADY_SERVICE_REQUEST_ERROR;
                } else {
                    error = PlayReadyError.PLAYREADY_SERVICE_CALL_MALFORMED_RESPONSE;
                }

                throw new DrmLicensingException(error, message);
            }

            // The license sits at the top level of the result, not inside the per-request
            // response, and is Base64-decoded into the bytes that provideKeyResponse expects.
            final String licenseResponse = result.getString("licenseResponse");
            return Base64.decode(licenseResponse);
        } catch (final AVODRemoteException ex) {
            throw new DrmLicensingException(PlayReadyError.PLAYREADY_SERVICE_CALL_FAILURE, "PartnerService refused to grant license", ex);
        } catch (final HttpException ex) {
            throw new DrmLicensingException(PlayReadyError.PLAYREADY_SERVICE_CALL_NETWORK_ERROR, "Failed to contact PartnerService for license", ex);
        } catch (final JSONException ex) {
            throw new DrmLicensingException(PlayReadyError.PLAYREADY_SERVICE_CALL_MALFORMED_RESPONSE, "Failed to parse JSON response object", ex);
        } catch (final IOException ex) {
            throw new DrmLicensingException(PlayReadyError.PLAYREADY_SERVICE_CALL_MALFORMED_RESPONSE, "Failed to decode licenseResponse from Base64", ex);
        }
    }

    /**
     * Destroys the MediaDrm object and native MediaCrypto and resets the fields to null for safety.
     */
    private void unloadMediaDrm() {
        // Tear-down order is: release the crypto object, close the session, then release MediaDrm.
        // The crypto and session steps are skipped when no session was opened.
        if (mMediaDrm != null) {
            if (mSessionId != null) {
                if (mCrypto != null) {
                    mCrypto.release();
                }

                try {
                    mMediaDrm.closeSession(mSessionId);
                    DLog.logf("Closed MediaDrm session %s", mSessionIdAsString);
                } catch (final IllegalStateException ex) {
                    DLog.warnf("MediaDrm threw unexpected IllegalStateException calling closeSession(): %s", ex.getMessage());
                }
            }

            try {
                mMediaDrm.release();
            } catch (final IllegalStateException ex) {
                DLog.warnf("MediaDrm threw unexpected IllegalStateException calling release(): %s", ex.getMessage());
            }
        }

        // The fields are cleared unconditionally, which lets acquireLicense() pass its checkState
        // again and makes the getters fail until it does.
        mMediaDrm = null;
        mSessionId = null;
        mSessionIdAsString = null;
        mCrypto = null;
        mKeyId = null;
    }

    /**
     * Parses and extracts the keyId from the given PlayReady DRM init data.
     */
    private static byte[] getKeyId(final byte[] data) throws IOException {
        final StringBuilder dataStringBuilder = new StringBuilder();
        // Keeps every even-indexed byte as a char, which recovers the text when the init data
        // holds ASCII as little-endian UTF-16. For example, bytes 3C 00 4B 00 give "<K".
        for (int i = 0; i < data.length; i += 2) {
            dataStringBuilder.append((char) data[i]);
        }

        final String dataString = dataStringBuilder.toString();
        // The +5 skips past the five characters of "<KID>"; the Base64 key ID found between the
        // tags is then decoded to raw bytes.
        final int startTagIndex = dataString.indexOf("<KID>") + 5;
        final int endTagIndex = dataString.indexOf("</KID>");
        final String keyIdString = dataString.substring(startTagIndex, endTagIndex);

        final byte[] keyId = Base64.decode(keyIdString);
        // Reorders the first eight bytes from the GUID's little-endian field layout to big-endian.
        // For example, 00 01 02 03 04 05 06 07 becomes 03 02 01 00 05 04 07 06, and later bytes
        // are unchanged. The key ID needs at least eight bytes.
        swap(keyId, 0, 3);
        swap(keyId, 1, 2);
        swap(keyId, 4, 5);
        swap(keyId, 6, 7);

        return keyId;
    }

    private static void swap(final byte[] bytes, final int pos1, final int pos2) {
        final byte temp = bytes[pos1];
        bytes[pos1] = bytes[pos2];
        bytes[pos2] = temp;
    }
}
