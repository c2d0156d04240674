package com.amazon.avod.syncservice;

import amazon.android.di.AsyncDependencyInjectingService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Service started on every connectivity change. It reads the active network and calls
 * {@link #onWifiConnected()} on Wi-Fi or Ethernet; otherwise {@link #onWifiDisconnected()}, and
 * then {@link #onWanConnected()} when a mobile network is connected.
 */
public abstract class BaseNetworkInfoIntentService extends AsyncDependencyInjectingService {

    /**
     * @param name names the service's worker thread.
     */
    public BaseNetworkInfoIntentService(@Nonnull final String name) {
        super(name);
    }

    /**
     * Starts the given service whenever the connectivity of the device changes, for the life of
     * the process. Android delivers the current connectivity at registration, so the service also
     * runs once right away.
     *
     * @param context any context; its application context holds the registration.
     * @param serviceClass the service to start.
     */
    public static void registerConnectionListener(@Nonnull final Context context,
            @Nonnull final Class<? extends BaseNetworkInfoIntentService> serviceClass) {
        Preconditions.checkNotNull(context, "context");
        Preconditions.checkNotNull(serviceClass, "serviceClass");
        final Context appContext = context.getApplicationContext();
        appContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(final Context receiverContext, final Intent intent) {
                DLog.logf("Connectivity changed; starting %s", serviceClass.getSimpleName());
                receiverContext.startService(new Intent(receiverContext, serviceClass));
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onHandleIntentAfterInject(@Nullable final Intent intent) {
        final ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetwork = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        final boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        final int type = isConnected ? activeNetwork.getType() : -1;

        if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET) {
            onWifiConnected();
        } else {
            onWifiDisconnected();
            if (isConnected) {
                onWanConnected();
            }
        }
    }

    /**
     * Called when a Wi-Fi or Ethernet network is connected.
     */
    protected abstract void onWifiConnected();

    /**
     * Called when neither Wi-Fi nor Ethernet is connected.
     */
    protected abstract void onWifiDisconnected();

    /**
     * Called after {@link #onWifiDisconnected()} when a mobile network is connected. Does nothing
     * unless overridden.
     */
    protected void onWanConnected() {
    }
}
