package com.amazon.avod.client.activity.feature;

import amazon.android.di.events.ListensTo;
import amazon.android.di.events.OnPause;
import amazon.android.di.events.OnResume;

import com.amazon.avod.connectivity.ConnectionChangeListener;
import com.amazon.avod.connectivity.DetailedNetworkInfo;
import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

/**
 * Tells its activity about network changes while the activity is resumed. It listens from
 * OnResume to OnPause and hands each change on to the callback the activity set.
 */
public class NetworkStateHandlerFeature {

    /**
     * Told about each network change.
     */
    public interface NetworkConnectivityChangedCallback {
        /**
         * Called on the thread that delivers the change.
         *
         * @param fromNetworkInfo the network info before the change
         * @param toNetworkInfo the network info after the change
         */
        void onNetworkConnectivityChangedOnBroadcast(@Nonnull DetailedNetworkInfo fromNetworkInfo,
                                                     @Nonnull DetailedNetworkInfo toNetworkInfo);
    }

    private final NetworkConnectionManager mNetworkConnectionManager;
    private NetworkConnectivityChangedCallback mCallback;
    private boolean mIsListening;

    private final ConnectionChangeListener mConnectionChangeListener = new ConnectionChangeListener() {
        @Override
        public void onConnectionChange(@Nonnull final DetailedNetworkInfo from, @Nonnull final DetailedNetworkInfo to) {
            final NetworkConnectivityChangedCallback callback = mCallback;
            if (callback != null) {
                callback.onNetworkConnectivityChangedOnBroadcast(from, to);
            }
        }
    };

    @Inject
    public NetworkStateHandlerFeature() {
        this(NetworkConnectionManager.getInstance());
    }

    @VisibleForTesting
    NetworkStateHandlerFeature(@Nonnull final NetworkConnectionManager networkConnectionManager) {
        mNetworkConnectionManager = Preconditions.checkNotNull(networkConnectionManager, "networkConnectionManager");
    }

    /**
     * @param callback told about each network change from now on; null stops the telling.
     */
    public void setNetworkConnectivityChangedCallback(@Nullable final NetworkConnectivityChangedCallback callback) {
        mCallback = callback;
    }

    @ListensTo(OnResume.class)
    public void startListening(final OnResume onResume) {
        if (!mIsListening) {
            mNetworkConnectionManager.registerListener(mConnectionChangeListener);
            mIsListening = true;
        }
    }

    @ListensTo(OnPause.class)
    public void stopListening(final OnPause onPause) {
        if (mIsListening) {
            mNetworkConnectionManager.unregisterListener(mConnectionChangeListener);
            mIsListening = false;
        }
    }
}
