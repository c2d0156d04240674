package com.amazon.avod.media.download.internal.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import amazon.android.config.ConfigRegistry;

import com.amazon.avod.acos.StorageHelper;
import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentException.ContentError;
import com.amazon.avod.core.GenericPlatformStorage;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.download.DownloadStatus;
import com.amazon.avod.media.download.internal.DownloadContentFetcherPluginExecutorFactory;
import com.amazon.avod.media.download.internal.DownloadEventListener;
import com.amazon.avod.media.download.internal.DownloadQueueConfig;
import com.amazon.avod.media.download.internal.QueueableDownloadInfo;
import com.amazon.avod.media.download.internal.db.DBDownloadInfoPersistence;
import com.amazon.avod.media.framework.platform.power.AndroidLockFactory;
import com.amazon.avod.network.DataConnection;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The download states in the queueing state machine: queue order, error states and the final state. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadStatesTest {
    /** The device's data connection as the states see it. */
    private final Connection mConnection = new Connection();
    /** The app's storage is set up once a process, as the app does at its start. */
    private static boolean sStorageInitialized;
    private DBDownloadInfoPersistence mPersistence;
    private DownloadStateFactory mStates;
    private QueueingDownloadStateMachine mMachine;

    @Before
    public void setUp() {
        final Context context = RuntimeEnvironment.getApplication();
        ConfigRegistry.getInstance().initialize(context);
        if (!sStorageInitialized) {
            StorageHelper.getInstance().initialize(context, new GenericPlatformStorage(context));
            sStorageInitialized = true;
        }
        mPersistence = new DBDownloadInfoPersistence(context, DownloadQueueConfig.INSTANCE);
        mStates = new DownloadStateFactory(mConnection, new DownloadEventListener(MoreExecutors.directExecutor()),
                mPersistence, DownloadQueueConfig.INSTANCE, new DownloadContentFetcherPluginExecutorFactory(), null,
                null, new AndroidLockFactory(context), null, null, null);
        // The machine's own worker sees no connection, so only the test drives the states.
        mMachine = new QueueingDownloadStateMachine(mStates, new Connection(), true);
    }

    @Test
    public void queuedDownloadsTakeTheNextPositionsAndARequeuedHeadGoesLast() throws Exception {
        // The downloads database may not be used on the main thread, as on a device.
        onWorker(() -> {
            final DownloadState a = queue("A");
            final DownloadState b = queue("B");
            assertEquals("1 2", a.getDownloadInfo().getQueuePosition() + " " + b.getDownloadInfo().getQueuePosition());
            assertEquals("A", mMachine.getCurrentState().getDownloadInfo().getAsin());

            mMachine.transitionToQueuedState(mMachine.getCurrentState());

            assertEquals("B", mMachine.getCurrentState().getDownloadInfo().getAsin());
            assertEquals(3, mMachine.getState("A").getDownloadInfo().getQueuePosition());
            assertEquals(DownloadStatus.QUEUED, mMachine.getState("A").getDownloadInfo().getStatus());
        });
    }

    @Test
    public void aDownloadThatLostItsConnectionStartsAgainWhenItIsBackAndOtherErrorsStay() throws Exception {
        // The downloads database may not be used on the main thread, as on a device.
        onWorker(() -> {
            final DownloadState lost = fail(queue("A"), ContentError.DATA_CONNECTION_UNAVAILABLE_ERROR);
            final DownloadState full = fail(queue("B"), ContentError.DISK_FULL);
            assertEquals(DownloadStatus.ERROR, lost.getDownloadInfo().getStatus());

            lost.execute();
            assertSame(lost, mMachine.getState("A"));

            mConnection.mConnected = true;
            lost.execute();
            full.execute();

            assertTrue(mMachine.getState("A") instanceof DownloadStateDownloading);
            assertEquals(DownloadStatus.DOWNLOADING, mMachine.getState("A").getDownloadInfo().getStatus());
            assertSame(full, mMachine.getState("B"));
            // The error is kept with the download, as the status shows it after a restart of the app.
            for (final QueueableDownloadInfo saved : mPersistence.loadAllDownloadInfo()) {
                if (saved.getAsin().equals("B")) {
                    assertEquals(DownloadStatus.ERROR + " " + ContentError.DISK_FULL,
                            saved.getStatus() + " " + saved.getInternalErrorCode());
                }
            }
        });
    }

    @Test
    public void aFinishedDownloadIsFinal() throws Exception {
        // The downloads database may not be used on the main thread, as on a device.
        onWorker(() -> {
            mMachine.transitionToDownloadingState(queue("A"));
            final DownloadState downloading = mMachine.getCurrentState();
            final DownloadState done = mStates.newDownloadedState(downloading.getDownloadInfo());
            mMachine.transitionState(downloading, done);
            assertEquals(DownloadStatus.DOWNLOADED, done.getDownloadInfo().getStatus());

            mMachine.transitionState(done, mStates.newErroredState(done.getDownloadInfo(), new ContentException(ContentError.CDN_ERROR)));
            mMachine.transitionToQueuedState(done);

            assertEquals(DownloadStatus.DOWNLOADED, done.getDownloadInfo().getStatus());
            assertNull(mMachine.getCurrentState());
            assertSame(done, mMachine.getState("A"));
        });
    }

    private static void onWorker(final Runnable steps) throws Exception {
        final ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            worker.submit(steps).get();
        } catch (final ExecutionException e) {
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw e;
        } finally {
            worker.shutdown();
        }
    }

    private DownloadState queue(final String asin) {
        final QueueableDownloadInfo info = mPersistence.newDownloadInfo(asin, TimeSpan.fromSeconds(60), ImmutableList.<String>of());
        info.setAudioFormat(AudioFormat.STEREO);
        mPersistence.saveDownloadInfo(info);
        mMachine.transitionToQueuedState(mStates.newQueuedState(info));
        return mMachine.getState(asin);
    }

    private DownloadState fail(final DownloadState state, final ContentError error) {
        mMachine.transitionState(state, mStates.newErroredState(state.getDownloadInfo(), new ContentException(error)));
        return mMachine.getState(state.getDownloadInfo().getAsin());
    }

    /** A data connection that is there or not. */
    private static final class Connection implements DataConnection {
        volatile boolean mConnected;

        @Override
        public boolean hasDataConnection() {
            return mConnected;
        }

        @Override
        public boolean hasWANConnection() {
            return false;
        }

        @Override
        public boolean hasWifiConnection() {
            return mConnected;
        }

        @Override
        public boolean hasEthernetConnection() {
            return false;
        }

        @Override
        public int getSignalStrength() {
            return mConnected ? 4 : 0;
        }

        @Override
        public boolean isBackgroundSyncEnabled() {
            return true;
        }
    }
}
