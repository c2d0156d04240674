/*
 * Ties one title's playback session to a BaseDrmSystem. It starts playback on initialize, stops it
 * on shutdown, and on one specific failure fetches the license again before carrying on. The
 * mIsInitialized flag is shared by these steps. It lets a license refetch shut down and restart
 * only a session that was actually running.
 */
package com.amazon.avod.drm;

import com.amazon.avod.drm.event.DefaultLicenseAcquisitionEventReporter;
import com.amazon.avod.media.error.DrmErrorCode;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.util.DLog;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Represents a {@link BaseDrmSystem} decryption-session.
 */
@NotThreadSafe
/* package private*/ class DrmDecryptionContext implements DecryptionContext {
    private final BaseDrmSystem mBaseDrmSystem;
    private final String mTitleId;
    private final BaseDrmSystem.ConsumptionType mConsumptionType;
    private final String mEncryptionHeader;
    private final DataConnection mDataConnection;
    /**
     * Set by initialize and cleared by shutdown, so it reflects only the last of those calls.
     */
    private boolean mIsInitialized = false;

    public DrmDecryptionContext(@Nonnull final BaseDrmSystem baseDrmSystem,
                                @Nonnull final BaseDrmSystem.ConsumptionType consumptionType,
                                @Nonnull final DataConnection dataConnection,
                                @Nonnull final String titleId, @Nonnull final String encryptionHeader) {
        mBaseDrmSystem = baseDrmSystem;
        mConsumptionType = consumptionType;
        mDataConnection = dataConnection;
        mTitleId = titleId;
        mEncryptionHeader = encryptionHeader;
    }

    @Override
    public void initialize() throws MediaException {
        mBaseDrmSystem.initializePlayback(mTitleId);
        mIsInitialized = true;
    }

    @Override
    public void shutdown() {
        mBaseDrmSystem.shutdownPlayback(mTitleId, mEncryptionHeader, mConsumptionType);
        mIsInitialized = false;
    }

    @Override
    public void repairDecryptionInitializationFailure(@Nonnull final MediaException cause) throws MediaException {
        // Any other error code, or no data connection to fetch a license over, rethrows the
        // original cause unchanged. Only a missing license while online gets repaired.
        if (cause.getErrorCode().getExternalCode() != DrmErrorCode.PLAYREADY_LICENSENOTFOUND || !mDataConnection.hasDataConnection()) {
            throw cause;
        }
        //A license we expected to have is missing, so reacquire the license and try again.
        DLog.warnf("Expected license for %s was missing! Reacquiring.", mTitleId);
        reacquireLicense();
    }

    private void reacquireLicense() throws MediaException {
        // Captured before shutdown runs, because shutdown clears mIsInitialized and the restart
        // check below would otherwise always be false.
        boolean wasInitialized = mIsInitialized;
        if (mIsInitialized) {
            shutdown();
        }

        // Runs with playback shut down. If this throws, the session stays shut down and initialize
        // is not called again.
        mBaseDrmSystem.acquireLicense(mTitleId, mEncryptionHeader, mConsumptionType, DefaultLicenseAcquisitionEventReporter.INSTANCE);
        if (wasInitialized) {
            // Restores the session to its earlier state. A context that was never initialized is
            // left uninitialized after the license is fetched.
            initialize();
        }
    }
}
