package com.amazon.avod.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.amazon.avod.network.DataConnection;
import com.amazon.avod.util.yvl.LocalYVLClient;
import com.amazon.avod.util.yvl.YVLPagedResponse;
import com.amazon.avod.util.yvl.YVLSyncServiceManager;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A YVL data manager that fetches the data through the application context for local access only.
 */
@Singleton
public class YVLDataManager extends DataManager {
    /**
     * Sync finished successfully.
     */
    public static final int SYNC_COMPLETE = 0;
    /**
     * Sync finished with a failure.
     */
    public static final int SYNC_FAILURE = 1;
    /**
     * A license for a YVL item changed.
     */
    public static final int LICENSE_CHANGED = 2;

    private final LocalYVLClient mYVLClient;

    /**
     * One receiver serves both sync broadcasts. Each action maps to its own fetch event code, and
     * any other action is ignored.
     */
    private final BroadcastReceiver mYVLSyncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if ("com.amazon.avod.yvl.SYNC_COMPLETE".equals(intent.getAction())) {
                notifySyncResult(SYNC_COMPLETE);
            } else if ("com.amazon.avod.yvl.SYNC_FAILED".equals(intent.getAction())) {
                notifySyncResult(SYNC_FAILURE);
            }
        }
    };

    /**
     * Create a YVL data source for a user.
     *
     * @param context
     *            The application.
     * @param dataConnection Used to determine if data is available.
     */
    @Inject
    public YVLDataManager(final Context context, final DataConnection dataConnection, final YVLSyncServiceManager syncServiceManager) {
        super(dataConnection);
        mYVLClient = new LocalYVLClient(context, syncServiceManager);
        // Local YVL data is read without the network, so this manager does not require a data
        // connection.
        mRequiresDataConnection = false;
        // The same receiver is registered once per action, so a single instance hears both
        // SYNC_FAILED and SYNC_COMPLETE.
        context.registerReceiver(mYVLSyncReceiver, new IntentFilter("com.amazon.avod.yvl.SYNC_FAILED"));
        context.registerReceiver(mYVLSyncReceiver, new IntentFilter("com.amazon.avod.yvl.SYNC_COMPLETE"));
    }

    /**
     * Not a supported operation in local YVL.
     */
    @Override
    public DataManagerItemList getRecentItems(final DataManagerListKey listKey) {
        // Callers get null for recent items, not an empty list.
        return null;
    }

    /**
     * Triggered when a rental starts.
     *
     * @param asin
     *            The ASIN of the rental started.
     */
    public void updateRentalStarted(final String asin) {
        // The asin is not used. Every rental start sends the same LICENSE_CHANGED event to the
        // listener.
        notifySyncResult(LICENSE_CHANGED);
    }

    public YVLPagedResponse fetchPagedItems(
            final int pageNumber,
            final int pageSize,
            final DataManagerListKey listKey) {
        // Content type and order come from the list key. pageNumber and pageSize are passed
        // through unchanged.
        return mYVLClient.getPagedItems(listKey.getContentType(), listKey.getOrderBy(), pageNumber, pageSize);
    }

    /**
     * Pass the sync event along to client listeners.
     *
     * @param event
     *            The event that occurred.
     */
    private void notifySyncResult(final int event) {
        // With no listener set, the event is dropped and not queued.
        if (mFetchEventListener != null) {
            mFetchEventListener.sendEmptyMessage(event);
        }
    }
}
