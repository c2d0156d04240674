package com.amazon.avod.drm;

import android.content.Context;

import com.amazon.avod.drm.playready.PlayReadyError;
import com.amazon.avod.drm.playready.PlayReadyHeader;
import com.amazon.avod.drm.playready.PlayReadyLicenseResponse;
import com.amazon.avod.drm.playready.SoftwarePlayReadyInitialization;
import com.amazon.avod.media.framework.libraries.PlaybackNativeLibrariesLoader;
import com.amazon.avod.media.framework.platform.FileSystem;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.inject.Inject;

import playready.engine.PlayReadyEngine;
import playready.engine.PlayReadyEngineException;

/**
 * DRM Framework plugin based on the software PlayReady engine, for devices without built-in
 * PlayReady support. The engine's DRM system is provisioned below the license store root
 * directory on first use.
 */
public class SoftwarePlayReadyDrmFramework implements DrmFramework {
    /** The native library of the software PlayReady engine. */
    public static final String NATIVE_LIBRARY_NAME = "playready";

    private final Context mContext;
    private final FileSystem mFileSystem;
    private final PlaybackNativeLibrariesLoader mNativeLibrariesLoader;

    /**
     * Serializes every engine call and every change to the enable/disable flag.
     */
    private final Object mDrmLock = new Object();
    /**
     * Volatile so areDrmClientCallsEnabled can read it without the lock; writes happen only under
     * mDrmLock.
     */
    private volatile boolean mDrmCallsDisabled = false;
    /**
     * Opened lazily under mDrmLock and used only while holding it.
     */
    private PlayReadyEngine mEngine = null;

    @Inject
    public SoftwarePlayReadyDrmFramework(@Nonnull final Context context,
                                         @Nonnull final FileSystem fileSystem,
                                         @Nonnull final PlaybackNativeLibrariesLoader nativeLibrariesLoader) {
        mContext = Preconditions.checkNotNull(context, "context");
        mFileSystem = Preconditions.checkNotNull(fileSystem, "fileSystem");
        mNativeLibrariesLoader = Preconditions.checkNotNull(nativeLibrariesLoader, "nativeLibrariesLoader");
    }

    /**
     * Must alternate with enableDrmClientCalls: a second disable throws PLAYREADY_BUSY.
     */
    @Override
    public void disableDrmClientCalls() throws DrmLicensingException {
        synchronized (mDrmLock) {
            if (mDrmCallsDisabled) {
                throw new DrmLicensingException(PlayReadyError.PLAYREADY_BUSY, "DRM calls were already disabled!");
            }
            mDrmCallsDisabled = true;
        }
    }

    @Override
    public void enableDrmClientCalls() {
        synchronized (mDrmLock) {
            Preconditions.checkState(mDrmCallsDisabled,
                                     "DRM calls were already enabled, this shouldn't be done twice");
            mDrmCallsDisabled = false;
        }
    }

    @Override
    public boolean areDrmClientCallsEnabled() {
        return !mDrmCallsDisabled;
    }

    /**
     * A store without a license for the URI answers with an "Error" entry holding the PlayReady
     * result code in hexadecimal, which {@link com.amazon.avod.drm.playready.PlayReadyRightsParser}
     * reads.
     */
    @Override
    public Map<String, Object> getRights(final String uri) throws DrmLicensingException {
        DLog.enter("URI = ", uri);
        synchronized (mDrmLock) {
            final PlayReadyEngine engine = getEngineHoldingLock();
            final Map<String, Object> rights = new HashMap<String, Object>();
            try {
                engine.getRights(uri, rights);
            } catch (final PlayReadyEngineException e) {
                rights.clear();
                rights.put("Error", Integer.toHexString(e.getStatus()));
            }
            return rights;
        }
    }

    /**
     * A failure is only logged, as in the Android framework plugin.
     */
    @Override
    public void removeRights(final String uri) throws DrmLicensingException {
        DLog.enter("URI = ", uri);
        synchronized (mDrmLock) {
            final PlayReadyEngine engine = getEngineHoldingLock();
            try {
                engine.removeRights(uri);
            } catch (final PlayReadyEngineException e) {
                DLog.errorf("PlayReady engine removeRights(\"%s\") failed: %s", uri, e.getMessage());
            }
        }
    }

    @Override
    public byte[] generateLicenseChallenge(final PlayReadyHeader header) throws DrmLicensingException {
        DLog.enter("PlayReady header = ", header);
        Preconditions.checkNotNull(header, "header");
        synchronized (mDrmLock) {
            final PlayReadyEngine engine = getEngineHoldingLock();
            try {
                return engine.generateLicenseChallenge(header.asXMLString());
            } catch (final PlayReadyEngineException e) {
                throw new DrmLicensingException(toPlayReadyError(e, PlayReadyError.PLAYREADY_ACQUIREDRMINFO_FAILURE),
                        "error from software PlayReady engine", e);
            }
        }
    }

    @Override
    public void processLicenseResponse(final PlayReadyLicenseResponse response) throws DrmLicensingException {
        DLog.enter();
        Preconditions.checkNotNull(response, "response");
        synchronized (mDrmLock) {
            final PlayReadyEngine engine = getEngineHoldingLock();
            try {
                engine.processLicenseResponse(response.getResponseString());
                DLog.log("License processed and stored");
            } catch (final PlayReadyEngineException e) {
                DLog.error("PlayReady failed to process license response");
                throw new DrmLicensingException(toPlayReadyError(e, PlayReadyError.PLAYREADY_PROCESSDRMINFO_FAILURE),
                        "error from software PlayReady engine", e);
            }
        }
    }

    /**
     * The caller must hold mDrmLock. Provisions the DRM system and opens the engine on first use,
     * once the native libraries have been loaded.
     *
     * @throws DrmLicensingException if DRM calls are disabled, or the DRM system can't be
     *         provisioned or opened.
     */
    private PlayReadyEngine getEngineHoldingLock() throws DrmLicensingException {
        Preconditions.checkState(Thread.holdsLock(mDrmLock), "Must call holding mDrmLock!");
        if (mDrmCallsDisabled) {
            throw new DrmLicensingException(PlayReadyError.PLAYREADY_BUSY,
                    "Video playback currently in progress, so the DRM framework plugin cannot be used.");
        }

        if (mEngine == null) {
            mNativeLibrariesLoader.waitForLibraries();
            final SoftwarePlayReadyInitialization initialization = SoftwarePlayReadyInitialization.initialize(mContext, mFileSystem);
            try {
                mEngine = new PlayReadyEngine(initialization.getSystemDirectoryPath(), initialization.getLicenseStorePath());
            } catch (final PlayReadyEngineException e) {
                throw new DrmLicensingException(PlayReadyError.SOFTWARE_PLAYREADY_SESSION_CREATE_FAILED, e.getMessage(), e);
            }
        }
        return mEngine;
    }

    private static PlayReadyError toPlayReadyError(final PlayReadyEngineException e, final PlayReadyError defaultError) {
        final PlayReadyError error = PlayReadyError.fromErrorCode(e.getStatus());
        return (error == PlayReadyError.UNKNOWN_PLAYREADY_ERROR) ? defaultError : error;
    }
}
