package com.amazon.avod.drm;

import com.amazon.avod.drm.playready.PlayReadyLicensingService;
import com.amazon.avod.identity.Identity;
import com.amazon.avod.identity.IdentityChangeBroadcaster;
import com.amazon.avod.identity.IdentityChangeListener;
import com.amazon.avod.media.framework.MediaComponent;
import com.amazon.avod.media.framework.platform.AndroidOwnerChecker;
import com.amazon.avod.media.framework.platform.FileSystem;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Cleans up old, expired, orphaned and user-mismatched Playready licenses.
 */
@Singleton
public class DrmLicenseCleaner implements MediaComponent {

    /**
     * Name of file that will be created along side license store.
     * This sentinel file helps detect the presence or absence of an existing license store.
     */
    private static final String SENTINEL_FILE_NAME = "LicenseStoreValid";

    private final BaseDrmSystem mDrmSystem;
    private final Identity mIdentity;
    private final PlayReadyLicensingService mLicensingService;
    private final ExecutorService mExecutor;
    private final AndroidOwnerChecker mOwnerChecker;
    private final FileSystem mFileSystem;

    /**
     * Creates a new {@code DrmLicenseCleaner} using the Singleton {@link Identity} object for this process.
     */
    @Inject
    public DrmLicenseCleaner(final BaseDrmSystem drmSystem,
            final PlayReadyLicensingService licensingService,
            final ExecutorService executor,
            final FileSystem fileSystem) {
        // The injected path always uses the process-wide Identity and a new AndroidOwnerChecker.
        // Tests use the package-private constructor to supply their own.
        this(drmSystem, Identity.getInstance(), licensingService, executor, new AndroidOwnerChecker(), fileSystem);
    }

    @VisibleForTesting
    DrmLicenseCleaner(final BaseDrmSystem drmSystem,
                      final Identity identity,
                      final PlayReadyLicensingService licensingService,
                      final ExecutorService executor,
                      final AndroidOwnerChecker ownerChecker,
                      final FileSystem fileSystem) {
        mDrmSystem = drmSystem;
        mIdentity = identity;
        mLicensingService = licensingService;
        mExecutor = executor;
        mOwnerChecker = ownerChecker;
        mFileSystem = fileSystem;
    }

    @Override
    public synchronized void initialize() {
        // The sentinel check is submitted before the expired and orphan cleanup task. On an
        // executor that runs tasks in order, any reset happens first.
        resetDrmIfNecessary();

        final IdentityChangeBroadcaster identityChangeBroadcaster = mIdentity.getIdentityChangeBroadcaster();

        // After this, user invalidation can trigger a forced reset at any time.
        identityChangeBroadcaster.addListener(mAccountChangeListener);

        // Cleanup runs on the executor, so initialize() returns before licenses are deleted.
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                DLog.log("Deleting all expired licenses on MediaComponent initialization.");
                mDrmSystem.deleteExpiredLicenses();

                DLog.log("Deleting orphaned licenses on MediaComponent initialization.");
                mDrmSystem.deleteOrphanedLicenses();
            }
        });
    }

    @VisibleForTesting
    final IdentityChangeListener mAccountChangeListener = new IdentityChangeListener() {
        @Override
        public void onUserInvalidated() {
            // Only the device owner resets DRM state. For other users the invalidation is ignored.
            if (mOwnerChecker.isUserDeviceOwner()) {
                mExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        DLog.log("App clean up required; resetting DRM state");
                        resetDrmForcibly();
                    }
                });
            }
        }
    };

    /**
     * This is synchronized on the cleaner, so a reset cannot interleave with initialize() or with
     * another reset.
     */
    private synchronized void resetDrmForcibly() {
        mDrmSystem.deleteAllLicenses();

        // Resets the Playready licensing service state
        mLicensingService.resetState();
    }

    private synchronized void resetDrmIfNecessary() {
        /* When the application data has been cleared, the sentinel file is missing and the DRM
         * licenses are deleted and the DRM state is reset. This check only runs when the process
         * is running as the device owner. */
        if (mOwnerChecker.isUserDeviceOwner()) {
            mExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    // The sentinel lives in the global shared file directory beside the license
                    // store.
                    final File sentinel = new File(mFileSystem.getGlobalSharedFileDir().getAbsolutePath() + File.separator + SENTINEL_FILE_NAME);
                    // A missing sentinel also occurs on the very first run, so a fresh install
                    // resets DRM state once too.
                    if (!sentinel.exists()) {
                        DLog.log("App data has been cleared: deleting all DRM licenses and resetting DRM state");
                        resetDrmForcibly();

                        try {
                            // The sentinel is created only after the reset, so later runs skip the
                            // reset. If creation fails, the next initialize() resets again.
                            sentinel.createNewFile();
                        } catch (final IOException e) {
                            DLog.exception(e, "Creating sentinel file for DRM license store");
                        }
                    }
                }
            });
        }
    }
}
