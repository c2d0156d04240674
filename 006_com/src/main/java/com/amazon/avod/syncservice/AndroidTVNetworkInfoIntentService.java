package com.amazon.avod.syncservice;

/**
 * AndroidTV network receiver for the purpose of listening for Wifi network changes
 * (Main use case example: start SyncService once Wifi is connected).
 */
public class AndroidTVNetworkInfoIntentService extends BaseNetworkInfoIntentService {

    /**
     * Default constructor.
     */
    public AndroidTVNetworkInfoIntentService() {
        this(AndroidTVNetworkInfoIntentService.class.getSimpleName());
    }

    /*
     * Name is only used to name the worker thread.
     */
    public AndroidTVNetworkInfoIntentService(final String name) {
        super(name);
    }

    @Override
    protected void onWifiConnected() {
        // Sync runs only while on Wifi: connecting starts SyncService and disconnecting stops it.
        // The application context outlives this short-lived service.
        SyncService.startService(getApplicationContext());
    }

    @Override
    protected void onWifiDisconnected() {
        SyncService.stopService(getApplicationContext());
    }
}
