/*
 * Wraps Android's DrmManagerClient to run PlayReady license work: reading and removing rights,
 * building a license challenge from a PlayReady header, and installing a license response. Every
 * client call runs inside callHoldingDrmLock or runHoldingDrmLock. These hold mDrmLock, reject
 * work with PLAYREADY_BUSY while calls are disabled, and create the client lazily, preloading a
 * PlayReady session whose id then wraps request strings. Installing a response is asynchronous:
 * the caller sets a state, hands the data to the client and waits on a second monitor until
 * onEvent or onError changes that state or the configured timeout passes. Failures surface as
 * DrmLicensingException through fail, which also resets the state to IDLE.
 */
package com.amazon.avod.drm;

import android.content.ContentValues;
import android.content.Context;
import android.drm.DrmErrorEvent;
import android.drm.DrmEvent;
import android.drm.DrmInfo;
import android.drm.DrmInfoEvent;
import android.drm.DrmInfoRequest;
import android.drm.DrmManagerClient;

import com.amazon.avod.config.PlayReadyConfig;
import com.amazon.avod.drm.playready.PlayReadyError;
import com.amazon.avod.drm.playready.PlayReadyHeader;
import com.amazon.avod.drm.playready.PlayReadyLicenseResponse;
import com.amazon.avod.media.framework.MediaComponent;
import com.amazon.avod.media.framework.profiling.MediaProfiler;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * DRM Framework plugin based on Android's built-in PlayReady support.
 */
@Singleton
public class AndroidDrmFramework implements DrmFramework, DrmManagerClient.OnEventListener,
                                            DrmManagerClient.OnInfoListener, DrmManagerClient.OnErrorListener, MediaComponent
{
    /**
     * Profiler key that times the creation of the DrmManagerClient and the registration of its
     * listeners in ensureDrmClientAvailable.
     */
    public static final String DRM_CREATE_LICENSE_MANAGER = "drmCreateLicenseManager";

    /**
     * MIME type sent with every DrmInfoRequest and DrmInfo, so the client hands them to the
     * PlayReady plug-in.
     */
    private static final String PLAYREADY_MIME_TYPE = "application/vnd.ms-playready.media.pyv";

    private final Context mContext;
    /**
     * Read once at construction; supplies the timeout that bounds waitForPlayReadyCallback.
     */
    private final PlayReadyConfig mPlayReadyConfig;
    private final MediaProfiler mMediaProfiler;
    private final ExecutorService mExecutorService;
    /**
     * Null until ensureDrmClientAvailable first runs under mDrmLock; nothing here releases it, so
     * the same instance serves all later calls.
     */
    private DrmManagerClient mDrmClient = null;
    /**
     * Monitor shared by processLicenseResponse and the onEvent/onError callbacks. Both sides read
     * and change mLicenseAcquisitionState and mMostRecentPlayReadyError under it, and the waiting
     * thread sleeps on it.
     */
    private final Object mProcessDrmInfoSyncObject = new Object();
    private LicenseAcquisitionState mLicenseAcquisitionState = LicenseAcquisitionState.IDLE;
    /**
     * Set by onError from the failure message and read after the wait. It is cleared before each
     * processDrmInfo so an earlier failure is not reported again.
     */
    private PlayReadyError mMostRecentPlayReadyError = null;
    private boolean mIsDrmManagerClientCreated = false;
    /**
     * Serializes all client use and guards the disable flag and lazy creation. It stays held for
     * the whole wait on a license response, so disabling, other DRM calls and the initialize task
     * all block until that wait ends.
     */
    private final Object mDrmLock = new Object();
    /**
     * Volatile so areDrmClientCallsEnabled can read it without taking mDrmLock; every write
     * happens under the lock.
     */
    private volatile boolean mDrmCallsDisabled = false;
    /**
     * Taken from the preloaded session's 'sessionid' value; while it is non-null,
     * buildRequestXmlString wraps every request string with it.
     */
    private String mPlayReadySessionId;

    @Inject
    public AndroidDrmFramework(final Context context,
                               final MediaProfiler mediaProfiler,
                               final ExecutorService executorService)
    {
        mContext = context;
        mPlayReadyConfig = PlayReadyConfig.getInstance();
        mMediaProfiler = mediaProfiler;
        mExecutorService = executorService;
    }

    @Override
    public void disableDrmClientCalls() throws DrmLicensingException {
        // Taking mDrmLock makes this wait for any running DRM call, including a license-response
        // wait, before calls are blocked. The state is reset to IDLE even when the method then
        // throws because calls were already off.
        synchronized (mDrmLock) {
            // Stop any/all license acquisition in progress
            mLicenseAcquisitionState = LicenseAcquisitionState.IDLE;

            // Are DRM calls already disabled?
            if (mDrmCallsDisabled) {
                // Yes, indicate failure
                throw new DrmLicensingException(PlayReadyError.PLAYREADY_BUSY, "DRM calls were already disabled!");
            }

            // Set flag to indicate DRM calls are no longer allowed
            mDrmCallsDisabled = true;
        }
    }

    @Override
    public void enableDrmClientCalls() {
        synchronized (mDrmLock) {
            // Throws IllegalStateException when calls are already enabled, whereas a repeated
            // disable throws DrmLicensingException.
            Preconditions.checkState(mDrmCallsDisabled,
                                     "DRM calls were already enabled, this shouldn't be done twice");

            // Stop any/all license acquisition in progress
            mLicenseAcquisitionState = LicenseAcquisitionState.IDLE;

            // Set flag to indicate DRM calls are now allowed
            mDrmCallsDisabled = false;
        }
    }

    @Override
    public boolean areDrmClientCallsEnabled() {
        // DRM calls are currently enabled if they're not currently disabled
        return !mDrmCallsDisabled;
    }

    @Override
    public Map<String, Object> getRights(final String uri) throws DrmLicensingException {
        DLog.enter("URI = ", uri);
        // Returns null, and builds no map, when getConstraints yields null.
        final ContentValues result = callHoldingDrmLock(new DrmCallable<ContentValues>() {
            public ContentValues call() throws DrmLicensingException {
                // Constraints are read for action 0 on the URI, wrapped with the session id when
                // one exists.
                return mDrmClient.getConstraints(buildRequestXmlString(uri), 0);
            }
        });

        if (result == null) {
            return null;
        }

        // Copies each key and value of the ContentValues into a HashMap so callers get a plain
        // Map; an empty ContentValues gives an empty map.
        final Map<String, Object> rightsMap = new HashMap<String, Object>();
        for (final String key : result.keySet()) {
            final Object value = result.get(key);
            rightsMap.put(key, value);
        }

        return rightsMap;
    }

    @Override
    public void removeRights(final String uri) throws DrmLicensingException {
        DLog.enter("URI = ", uri);
        runHoldingDrmLock(new DrmRunnable() {
            public void run() throws DrmLicensingException {
                // A non-success return is only logged, so callers see no exception when removing
                // rights fails.
                final int rv = mDrmClient.removeRights(buildRequestXmlString(uri));
                if (rv != DrmManagerClient.ERROR_NONE) {
                    DLog.errorf("DrmManagerClient.removeRights(\"%s\") returned %s", uri, getErrorName(rv));
                }
            }
        });
    }

    @Override
    public byte[] generateLicenseChallenge(final PlayReadyHeader header) throws DrmLicensingException {
        DLog.enter("PlayReady header = ", header);
        return callHoldingDrmLock(new DrmCallable<byte[]>() {
            public byte[] call() throws DrmLicensingException {
                final DrmInfoRequest infoReq = new DrmInfoRequest(DrmInfoRequest.TYPE_RIGHTS_ACQUISITION_INFO,
                                                                  PLAYREADY_MIME_TYPE);
                // The header travels as Base64 in the 'Header' attribute, wrapped with the session
                // id when one exists.
                infoReq.put("Header", buildRequestXmlString(header.asBase64()));

                final DrmInfo drmInfo = mDrmClient.acquireDrmInfo(infoReq);
                final byte[] challenge;
                // Null info and missing or empty data both end in fail, which always throws
                // PLAYREADY_ACQUIREDRMINFO_FAILURE. The null assignments to challenge only satisfy
                // Java's definite-assignment rule for the final local and are never returned.
                if (drmInfo == null) {
                    DLog.error("DrmManagerClient.acquireDrmInfo() returned a null value.");
                    fail(PlayReadyError.PLAYREADY_ACQUIREDRMINFO_FAILURE);
                    challenge = null;
                } else {
                    final byte[] licenseChallenge = drmInfo.getData();
                    if (licenseChallenge == null || licenseChallenge.length == 0) {
                        // The plug-in may put a message in the 'error' attribute; here it only
                        // adds detail to the log.
                        final String errorMessage = (String)drmInfo.get("error");
                        DLog.error("DrmManagerClient.acquireDrmInfo() returned a null or empty challenge. %s",
                                   errorMessage == null ? "" : errorMessage);
                        challenge = null;
                        fail(PlayReadyError.PLAYREADY_ACQUIREDRMINFO_FAILURE);
                    } else {
                        // Can return null without throwing when the data encodes status 0, so
                        // callers must accept a null challenge.
                        challenge = validateLicenseChallenge(licenseChallenge);
                    }
                }
                return challenge;
            }
        });
    }

    /**
     * Data longer than MINIMUM_LICENSE_CHALLENGE_SIZE (32) is returned as the challenge: 33 bytes
     * pass, 32 do not. Shorter data is read as a status, exactly 4 bytes as a binary integer and
     * any other length as text mapped by PlayReadyError.fromErrorString. Status 0 returns null.
     * Any other result throws through fail, and values that map to UNKNOWN_PLAYREADY_ERROR are
     * reported as PLAYREADY_ACQUIREDRMINFO_FAILURE.
     */
    private byte[] validateLicenseChallenge(final byte[] licenseChallenge) throws DrmLicensingException {
        byte[] challenge = null;
        if (licenseChallenge.length > MINIMUM_LICENSE_CHALLENGE_SIZE) {
            challenge = licenseChallenge;
        } else {
            DLog.warn("Invalid ", licenseChallenge.length, "-byte license challenge: 0x", licenseChallenge);
            PlayReadyError errorCode;
            if (licenseChallenge.length == 4) { // If the length == 4 bytes, then it contains the hex error code in binary representation
                // For the bytes 00 00 00 05 this gives 5, because the first byte is placed
                // highest.
                final int statusCode = littleEndianBytesToInt(licenseChallenge);
                if (statusCode == 0) {
                    DLog.log("License already present");
                    challenge = null; // Note that this doesn't have to be an error
                    return challenge;
                } else {
                    errorCode = PlayReadyError.fromErrorCode(statusCode);
                }
            } else {
                // Decoded with the platform default charset.
                final String respStr = new String(licenseChallenge);
                errorCode = PlayReadyError.fromErrorString(respStr);
            }

            if (errorCode == PlayReadyError.UNKNOWN_PLAYREADY_ERROR) {
                DLog.warn("Failed to interpret the invalid license challenge as an error code");
                fail(PlayReadyError.PLAYREADY_ACQUIREDRMINFO_FAILURE);
            } else {
                DLog.log("Interpreted the challenge as ", errorCode);
                fail(errorCode);
            }
        }
        return challenge;
    }

    @Override
    public void processLicenseResponse(final PlayReadyLicenseResponse response) throws DrmLicensingException {
        DLog.enter();
        runHoldingDrmLock(new DrmRunnable() {
            public void run() throws DrmLicensingException {
                // The DrmInfo carries a one-byte array as its data; the license itself goes in the
                // 'Response' attribute.
                final byte[] dummy = new byte[1];
                final DrmInfo drmInfo = new DrmInfo(DrmInfoRequest.TYPE_RIGHTS_ACQUISITION_INFO,
                                                    dummy,
                                                    PLAYREADY_MIME_TYPE);
                drmInfo.put("Response", buildRequestXmlString(response.getResponseString()));

                // This monitor is held across processDrmInfo and the wait, so a callback that
                // fires at once blocks until wait releases the monitor, and its state change
                // cannot be missed.
                synchronized (mProcessDrmInfoSyncObject) {
                    // Indicate license response in process, so we can await its processing
                    mLicenseAcquisitionState = LicenseAcquisitionState.WAITING_FOR_RESPONSE;

                    // Reset most recent PlayReady error
                    mMostRecentPlayReadyError = null;

                    // WAITING_FOR_RESPONSE is set before this call, which is what lets onEvent and
                    // onError accept the result. A non-success return throws at once, without
                    // waiting.
                    final int rv = mDrmClient.processDrmInfo(drmInfo);
                    if (rv != DrmManagerClient.ERROR_NONE) {
                        DLog.warnf("DrmManagerClient.processDrmInfo() returned %s", getErrorName(rv));
                        fail(PlayReadyError.PLAYREADY_PROCESSDRMINFO_FAILURE);
                    }

                    // Returns once a callback has changed the state or the timeout has passed; the
                    // switch then uses that state to pick the outcome.
                    waitForPlayReadyCallback();

                    switch (mLicenseAcquisitionState) {
                        case PROCESSED_RESPONSE:
                            DLog.log("License processed and stored");
                            break;

                        case FAILED_TO_PROCESS_RESPONSE:
                            DLog.error("PlayReady failed to process license response");
                            // Falls back to the generic processing failure when onError saved no
                            // error.
                            if (mMostRecentPlayReadyError == null) {
                                fail(PlayReadyError.PLAYREADY_PROCESSDRMINFO_FAILURE);
                            } else {
                                fail(mMostRecentPlayReadyError);
                            }
                            break;

                        // The state still reads WAITING only when the wait ran out, so this branch
                        // is the timeout path.
                        case WAITING_FOR_RESPONSE:
                            DLog.error("PlayReady timed out processing license response");
                            fail(PlayReadyError.PLAYREADY_PROCESSDRMINFO_TIMEOUT);
                            break;

                        default:
                            DLog.error("Impossible license acquisition state ", mLicenseAcquisitionState);
                            break;
                    }
                    // Reached only on success or through the default branch, since every other
                    // branch throws through fail, which resets the state itself.
                    mLicenseAcquisitionState = LicenseAcquisitionState.IDLE;
                }
            }
        });
    }

    /**
     * Must run under mDrmLock, which is checked at runtime. On first use it creates the client,
     * registers this object for event, info and error callbacks, and preloads a PlayReady session.
     * Later calls do nothing because the created flag stays true.
     */
    private void ensureDrmClientAvailable() {
        Preconditions.checkState(Thread.holdsLock(mDrmLock), "Must call holding mDrmLock!");

        if (!mIsDrmManagerClientCreated) {
            DLog.log("Creating DrmManagerClient...");
            mMediaProfiler.start(DRM_CREATE_LICENSE_MANAGER);
            mDrmClient = new DrmManagerClient(mContext);
            mDrmClient.setOnEventListener(this);
            mDrmClient.setOnInfoListener(this);
            mDrmClient.setOnErrorListener(this);
            mMediaProfiler.stop(DRM_CREATE_LICENSE_MANAGER);
            DLog.log("DrmManagerClient created successfully");
            mIsDrmManagerClientCreated = true;
            // Cleared before preloading, so a session id is kept only when the new preload returns
            // one.
            mPlayReadySessionId = null;
            preloadPlayReady();
        }
    }

    /**
     * Checks the disable flag and runs the task inside one synchronized block, so calls cannot be
     * disabled between the check and the client call. An exception from the task propagates after
     * the lock is released.
     */
    private <T> T callHoldingDrmLock(final DrmCallable<T> task) throws DrmLicensingException {
        T result = null;
        synchronized (mDrmLock) {
            if (mDrmCallsDisabled) {
                throw new DrmLicensingException(PlayReadyError.PLAYREADY_BUSY,
                        "Playback is currently in progress, so the DRM framework plugin cannot be used.");
            } else {
                ensureDrmClientAvailable();
                result = task.call();
            }
        }
        return result;
    }

    /**
     * Same pattern as callHoldingDrmLock, for tasks that return no result.
     */
    private void runHoldingDrmLock(final DrmRunnable task) throws DrmLicensingException {
        synchronized (mDrmLock) {
            if (mDrmCallsDisabled) {
                throw new DrmLicensingException(PlayReadyError.PLAYREADY_BUSY,
                        "Playback is currently in progress, so the DRM framework plugin cannot be used.");
            } else {
                ensureDrmClientAvailable();
                task.run();
            }
        }
    }

    /**
     * Unlike Callable, call throws only DrmLicensingException, so tasks pass it through the lock
     * helpers without wrapping.
     */
    private interface DrmCallable<T> {
        public T call() throws DrmLicensingException;
    }

    private interface DrmRunnable {
        public void run() throws DrmLicensingException;
    }

    /**
     * The caller must hold mProcessDrmInfoSyncObject, as Object.wait requires. The wait runs in a
     * loop because wait can return early on a spurious wakeup or an interrupt, and each pass
     * recomputes the time left against a fixed end time. The loop condition keeps timeLeftMillis
     * above zero, which matters because wait(0) would block with no limit; a configured timeout of
     * 0 skips waiting entirely.
     */
    private void waitForPlayReadyCallback() {
        final long maximumPlayReadyWaitMillis = mPlayReadyConfig.getCallTimeout().getTotalMilliseconds();
        long timeLeftMillis = maximumPlayReadyWaitMillis;

        long startMillis = System.currentTimeMillis();
        final long endMillis = startMillis + maximumPlayReadyWaitMillis;

        // Wait for onEvent/onInfo/onError to process the license, or the PlayReady timeout to expire
        DLog.devf("Waiting for %dms for PlayReady to process the license response", maximumPlayReadyWaitMillis);
        boolean iWasInterrupted = false;
        while (mLicenseAcquisitionState == LicenseAcquisitionState.WAITING_FOR_RESPONSE &&
               startMillis < endMillis)
        {
            try {
                mProcessDrmInfoSyncObject.wait(timeLeftMillis);
            }
            catch (final InterruptedException e) {
                DLog.devf("%s: ignoring, but preserving thread's interrupted state", e.getMessage());
                // An interrupt does not cut the wait short; the flag is restored after the loop so
                // callers higher up can still see it.
                iWasInterrupted = true;
            }
            startMillis = System.currentTimeMillis();
            timeLeftMillis = endMillis - startMillis;
        }

        if (mLicenseAcquisitionState == LicenseAcquisitionState.WAITING_FOR_RESPONSE) {
            // Apparently it timed out
            DLog.logf("PlayReady did not process license response within %sms", maximumPlayReadyWaitMillis);
        }

        if (iWasInterrupted) {
            // If we are supposed to be interrupted, re-set the thread's interrupted status.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Indicates there was a failure to process a license challenge.
     * @param error The reason for the failure
     * @throws DrmLicensingException Always.
     */
    private void fail(final PlayReadyError error) throws DrmLicensingException {
        // Stop any/all license acquisition in progress
        mLicenseAcquisitionState = LicenseAcquisitionState.IDLE;
        throw new DrmLicensingException(error, "error from PlayReady DRM Framework");
    }

    /**
     * Names the two known DrmManagerClient codes and formats any other, so 3 gives 'unexpected
     * error code 3'.
     */
    private String getErrorName(final int errorCode) {
        if (errorCode == DrmManagerClient.ERROR_NONE) {
            return "ERROR_NONE";
        } else if (errorCode == DrmManagerClient.ERROR_UNKNOWN) {
            return "ERROR_UNKNOWN";
        } else {
            return String.format("unexpected error code %s", errorCode);
        }
    }

    /**
     * Reads only the first four bytes, with byte 0 as the most significant, so {0x00, 0x00, 0x01,
     * 0x02} gives 258. Callers pass only 4-byte arrays.
     */
    private static int littleEndianBytesToInt(final byte[] atIndex) {
        return (atIndex[0] & 0xFF) << 24 |
               (atIndex[1] & 0xFF) << 16 |
               (atIndex[2] & 0xFF) << 8 |
               (atIndex[3] & 0xFF);
    }

    @Override
    public void onEvent(final DrmManagerClient client, final DrmEvent event) {
        DLog.logf("Received DRM manager event: %s %s",
                  getEventTypeString(event), event.getMessage());

        // Only TYPE_DRM_INFO_PROCESSED changes state; other event types are only logged.
        switch (event.getType()) {
            case DrmEvent.TYPE_DRM_INFO_PROCESSED:
                synchronized (mProcessDrmInfoSyncObject) {
                    // An event that arrives when no response is awaited, such as after a timeout,
                    // finds another state and is only logged.
                    if (mLicenseAcquisitionState == LicenseAcquisitionState.WAITING_FOR_RESPONSE) {
                        mLicenseAcquisitionState = LicenseAcquisitionState.PROCESSED_RESPONSE;
                        mProcessDrmInfoSyncObject.notifyAll();
                    } else {
                        DLog.warn("DRM_INFO_PROCESSED event unexpected at this time");
                    }
                }
                break;
        }
    }

    @Override
    public void onInfo(final DrmManagerClient client, final DrmInfoEvent event) {
        // Info events change no state here.
        DLog.logf("Received DRM manager info: %s %s",
                  getInfoTypeString(event), event.getMessage());
    }

    @Override
    public void onError(final DrmManagerClient client, final DrmErrorEvent event) {
        final String errorString = event.getMessage();
        DLog.warnf("Received DRM manager error %s with message \"%s\"",
                   getErrorTypeString(event), errorString);

        // Only TYPE_PROCESS_DRM_INFO_FAILED wakes the waiter. Other error types leave the state
        // unchanged, so a waiting thread keeps waiting until another callback or the timeout.
        switch (event.getType()) {
            case DrmErrorEvent.TYPE_PROCESS_DRM_INFO_FAILED:
                synchronized (mProcessDrmInfoSyncObject) {
                    if (mLicenseAcquisitionState == LicenseAcquisitionState.WAITING_FOR_RESPONSE) {
                        mLicenseAcquisitionState = LicenseAcquisitionState.FAILED_TO_PROCESS_RESPONSE;

                        // Save the error string that was passed, so we can
                        // convert it to a PlayReadyError enum for later use
                        mMostRecentPlayReadyError = PlayReadyError.fromErrorString(errorString);
                        mProcessDrmInfoSyncObject.notifyAll();
                    } else {
                        DLog.warn("PROCESS_DRM_INFO_FAILED error unexpected at this time");
                    }
                }
                break;
        }
    }

    /**
     * Creates the client on the executor so the caller does not block on client creation and
     * PlayReady preloading. If calls are disabled when the task runs, creation is left to the
     * first DRM call after calls are enabled again.
     */
    @Override
    public void initialize() {
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (mDrmLock) {
                    if (!mDrmCallsDisabled) {
                        ensureDrmClientAvailable();
                    }
                }
            }
        });
    }

    /**
     * Stores the session id returned by the preload. If the preload fails or returns no
     * 'sessionid', mPlayReadySessionId stays null and requests are sent unwrapped.
     */
    private void preloadPlayReady() {
        DrmInfo drmInfo = preloadPlayReadySession(true);
        if (drmInfo != null) {
            final Object sessionObj = drmInfo.get("sessionid");
            if (sessionObj != null) {
                mPlayReadySessionId = (String)sessionObj;
                DLog.logf("New session %s is created.", mPlayReadySessionId);
            } else {
                DLog.log("Preloaded PlayReady engine succeeded but no session information is returned. " +
                                 "The underlying DRM sub-system doesn't support sessions.");
            }
        }
    }

    /**
     * Asks the plug-in to prepare PlayReady by sending a fixed command in the 'Header' attribute,
     * trying session-aware mode first. Null info or an 'error' attribute returns null. A 10-byte
     * reply is read as a text status, and a negative status retries once in session-unaware mode,
     * or returns null if it was already that retry. A 4-byte reply is read as a binary status, and
     * a nonzero status returns null. Any other result, including null data, counts as success and
     * returns the info.
     */
    @Nullable
    private DrmInfo preloadPlayReadySession(final boolean isSessionAware) {
        final DrmInfoRequest infoReq = new DrmInfoRequest(DrmInfoRequest.TYPE_RIGHTS_ACQUISITION_INFO,
                                                          PLAYREADY_MIME_TYPE);
        infoReq.put("Header", isSessionAware ? "GetPersistentLicSession" : "EnterPersistentTZMode");
        final DrmInfo drmInfo = mDrmClient.acquireDrmInfo(infoReq);
        if (drmInfo == null) {
            DLog.log("Failed to acquire PlayReady session; normal on TI platforms");
            return null;
        }
        final String errorMessage = (String)drmInfo.get("error");
        if (errorMessage != null) {
            DLog.log("Failed to acquire PlayReady session. Error returned: ", errorMessage);
            return null;
        }

        final byte[] preInitResultBytes = drmInfo.getData();
        if (preInitResultBytes != null) {
            // A 10-byte reply holds the status as text. Negative means failure; zero and positive
            // values fall through to success.
            if (preInitResultBytes.length == 10) {
                final String respStr = new String(preInitResultBytes);
                final int statusCode = PlayReadyError.errorCodeFromString(respStr);
                if (statusCode < 0) {
                    if (isSessionAware) {
                        DLog.logf("PlayReady engine doesn't support session-aware initialization. Status: 0x%x. This is normal on session unaware platforms.",
                                  statusCode);
                        DLog.log("Trying session-unaware initialization");

                        // The recursion is at most one level deep, since the session-unaware call
                        // never recurses.
                        return preloadPlayReadySession(false);
                    } else {
                        DLog.warnf("PlayReady engine failed session-unaware initialization. Status: 0x%x. This is not a critical failure.",
                                   statusCode);
                        return null;
                    }
                }
            } else if (preInitResultBytes.length == 4) { // If the length == 4 bytes, then it contains the hex error code in binary representation
                final int statusCode = littleEndianBytesToInt(preInitResultBytes);
                if (statusCode != 0) {
                    DLog.warnf("PlayReady engine doesn't support pre-initialization. Status: 0x%x. This is not a critical failure.",
                               statusCode);
                    return null;
                }
            }
        }

        DLog.log("Preloaded PlayReady engine to optimize license operations.");
        return drmInfo;
    }

    /**
     * @return String representation of an {@link DrmErrorEvent} type.
     */
    private String getErrorTypeString(final DrmErrorEvent event) {
        String s;
        switch (event.getType()) {
            case DrmErrorEvent.TYPE_NO_INTERNET_CONNECTION:
                s = "TYPE_NO_INTERNET_CONNECTION";
                break;
            case DrmErrorEvent.TYPE_ACQUIRE_DRM_INFO_FAILED:
                s = "TYPE_ACQUIRE_DRM_INFO_FAILED";
                break;
            case DrmErrorEvent.TYPE_OUT_OF_MEMORY:
                s = "TYPE_OUT_OF_MEMORY";
                break;
            case DrmErrorEvent.TYPE_NOT_SUPPORTED:
                s = "TYPE_NOT_SUPPORTED";
                break;
            case DrmErrorEvent.TYPE_PROCESS_DRM_INFO_FAILED:
                s = "TYPE_PROCESS_DRM_INFO_FAILED";
                break;
            case DrmErrorEvent.TYPE_RIGHTS_NOT_INSTALLED:
                s = "TYPE_RIGHTS_NOT_INSTALLED";
                break;
            case DrmErrorEvent.TYPE_RIGHTS_RENEWAL_NOT_ALLOWED:
                s = "TYPE_RIGHTS_RENEWAL_NOT_ALLOWED";
                break;
            case DrmErrorEvent.TYPE_REMOVE_ALL_RIGHTS_FAILED:
                s = "TYPE_REMOVE_ALL_RIGHTS_FAILED";
                break;
            // Unlisted types fall back to their numeric value, so logging still works for types
            // not named here.
            default:
                s = Integer.toString(event.getType());
                break;
        }
        return s;
    }

    /**
     * @return String representation of an {@link DrmInfoEvent} type.
     */
    private String getInfoTypeString(final DrmInfoEvent event) {
        String s;
        switch (event.getType()) {
            case DrmInfoEvent.TYPE_RIGHTS_INSTALLED:
                s = "TYPE_RIGHTS_INSTALLED";
                break;
            case DrmInfoEvent.TYPE_WAIT_FOR_RIGHTS:
                s = "TYPE_WAIT_FOR_RIGHTS";
                break;
            case DrmInfoEvent.TYPE_ACCOUNT_ALREADY_REGISTERED:
                s = "TYPE_ACCOUNT_ALREADY_REGISTERED";
                break;
            case DrmInfoEvent.TYPE_ALREADY_REGISTERED_BY_ANOTHER_ACCOUNT:
                s = "TYPE_ALREADY_REGISTERED_BY_ANOTHER_ACCOUNT";
                break;
            case DrmInfoEvent.TYPE_REMOVE_RIGHTS:
                s = "TYPE_REMOVE_RIGHTS";
                break;
            default:
                s = Integer.toString(event.getType());
                break;
        }
        return s;
    }

    /**
     * @return String representation of an {@link DrmEvent} type.
     */
    private String getEventTypeString(final DrmEvent event) {
        String s;
        switch (event.getType()) {
            case DrmEvent.TYPE_ALL_RIGHTS_REMOVED:
                s = "TYPE_ALL_RIGHTS_REMOVED";
                break;
            case DrmEvent.TYPE_DRM_INFO_PROCESSED:
                s = "TYPE_DRM_INFO_PROCESSED";
                break;
            default:
                s = Integer.toString(event.getType());
                break;
        }
        return s;
    }

    /**
     * Throws NullPointerException on null input. With a session id, input 'abc' and session 's1'
     * give '<data>abc</data><sessionid>s1</sessionid>.playready'; without one, the input is
     * returned unchanged.
     */
    private String buildRequestXmlString(final String input) {
        Preconditions.checkNotNull(input);
        if (mPlayReadySessionId != null) {
            return String.format("<data>%s</data><sessionid>%s</sessionid>%s",
                                 input, mPlayReadySessionId, ".playready");
        } else {
            return input;
        }
    }

    /** Denotes the current state of (potentially asynch) license acquisition */
    private enum LicenseAcquisitionState {
        IDLE,                       // No license acquisition in progress
        WAITING_FOR_RESPONSE,       // License response is being processed
        PROCESSED_RESPONSE,         // Processed response
        FAILED_TO_PROCESS_RESPONSE, // Failed to process response
    }

    /**
     * The MINIMUM_LICENSE_CHALLENGE_SIZE indicates the size of the shortest challenge we know of.
     * Anything not larger than this is considered to be an error message.
     */
    private static final int MINIMUM_LICENSE_CHALLENGE_SIZE = 32;
}
