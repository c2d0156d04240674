// Stand-in for the device-discovery platform's core (the registrar, discovery, routing and device info
// that the platform service runs on a device), which cannot be had: it runs in the app, on loopback.
package com.amazon.whisperlink.core;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.amazon.whisperlink.util.Log;

/**
 * The service WhisperLinkPlatform binds to (action "com.amzn.startWhisperlink") to learn that the
 * core is available. The core runs in this process and starts with the platform, so a bound
 * client only needs the connection; the binder gives the core itself.
 */
public class WhisperLinkCoreService extends Service {
    private static final String TAG = "WhisperLinkCoreService";

    /**
     * Gives the core of this process to a bound client.
     */
    public class CoreBinder extends Binder {
        public WhisperLinkCore getCore() {
            return WhisperLinkCore.getInstance();
        }
    }

    private final IBinder binder = new CoreBinder();

    @Override
    public IBinder onBind(Intent intent) {
        Log.debug(TAG, "Bound: " + intent);
        return binder;
    }
}
