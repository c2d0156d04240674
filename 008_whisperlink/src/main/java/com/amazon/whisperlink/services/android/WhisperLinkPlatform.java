package com.amazon.whisperlink.services.android;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.port.android.GenericAndroidProperties;
import com.amazon.whisperlink.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Whisperlink platform manager class.
 * 
 * WhisperLinkPlatform performs 3 important jobs. - Starting/stopping of platform from/to WhisperLinkCore (WL Core on Android). - Register and receive
 * platform connection state to registered listeners. - Binding/unbinding to Whisperlink core.
 * 
 * WhisperLinkPlatform also provides APIs to allow listeners to register themselves to listen on platform connection state so that listeners (like
 * whisperplay service) can respond to platform connection. WhisperLinkplatform supports multiple listener on same platform instance.
 * 
 * Two static methods are provided to bind and unbind to platform which allows to call to either bind to platform (and register listener to start listening
 * to platform connection state) and unbind to platform (and unregister listerner so listeners can stop listening).
 */
public class WhisperLinkPlatform {
	/**
	 * One process-wide instance owns the binding to WhisperLink core. It starts the platform when
	 * the first listener binds and stops it when the last one unbinds.
	 */
	private static final String TAG = "WhisperLinkPlatform";
	private Context context;
	private static final int PLATFORM_STATE_STOPPED = 1;
	private static final int PLATFORM_STATE_IS_STARTING = 2;
	private static final int PLATFORM_STATE_RUNNING = 3;

	/**
	 * State moves STOPPED to IS_STARTING once bindService is accepted, then to RUNNING once the
	 * platform starts. It returns to STOPPED when the last listener unbinds, a bind attempt
	 * throws or the platform fails to start.
	 */
	private AtomicInteger platformState = new AtomicInteger(PLATFORM_STATE_STOPPED); // atomic integer for platform state. All state manipulated as atomic.

	private static final int CALLBACK_CONNECTED = 1; // integers selecting the listener callback to invoke.
	private static final int CALLBACK_DISCONNECTED = 2;
	private static final int CALLBACK_CONNECT_FAILED = 3;
	private static final int CALLBACK_DISCONNECT_FAILED = 4;

	/**
	 * All activities and services in the process share this instance, its listener set and its
	 * platform state.
	 */
	private static WhisperLinkPlatform platform = null; // Singleton instance of whisperlink platform class. Since bind and unbind are static methods, they
	// get instance and just interact to registered listeners without any client (service or application) hold
	// guarantee.

	static {
		platform = new WhisperLinkPlatform();
	}

	private WhisperLinkPlatform() {

	}

	/**
	 * Iteration in invokeListenerCallback is guarded by this instance's monitor, which bindSdk and
	 * unbindSdk also hold.
	 */
	private Set<WhisperLinkPlatformListener> listenerSet = Collections.synchronizedSet(new HashSet<WhisperLinkPlatformListener>()); // Set to register and
	// unregister listeners.

	/**
	 * Static bind API for listeners (like service or application) to bind and on establishment of WhisperLinkCore, listener callback will be invoked.
	 * 
	 * @param context
	 * @param listener
	 * @return
	 */

	public static boolean bind(Context context, WhisperLinkPlatformListener listener) {
		return getInstance().bindSdk(context, listener);
	}

	/**
	 * Static unbind API for listeners (like servive or application) to unregister themselves and stop listening WHisperLinkCore state. If it is last
	 * listener, choose to stop Whisperlink Core.
	 * 
	 * @param listener
	 * @return
	 */

	public static boolean unbind(WhisperLinkPlatformListener listener) {
		return getInstance().unbindSdk(listener);
	}

	/**
	 * Return singleton instance of WhisperLinkPlatform.
	 * 
	 * @return
	 */

	private static WhisperLinkPlatform getInstance() {
		return platform;
	}

	/**
	 * Internal method to dispatch WhisperLink platform state callback to listeners. This method receives a integer to determine what callback to send.
	 * 
	 * @param function
	 *            Integer to select which callback method to invoke (1 -> connected, 2 -> disconnected, 3 -> connect failed, 4 -> disconnect failed)
	 * @param errorCode
	 */

	private synchronized void invokeListenerCallback(int function, int errorCode) {
		// Every registered listener receives the same callback. An unrecognized function code
		// invokes nothing.
		Iterator<WhisperLinkPlatformListener> iter = listenerSet.iterator();
		while (iter.hasNext()) {
			WhisperLinkPlatformListener listener = iter.next();
			switch (function) {
			case CALLBACK_CONNECTED:
				listener.onConnected();
				break;
			case CALLBACK_DISCONNECTED:
				listener.onDisconnected();
				break;
			case CALLBACK_CONNECT_FAILED:
				listener.onConnectFailed(errorCode);
				break;
			case CALLBACK_DISCONNECT_FAILED:
				listener.onDisconnectFailed(errorCode);
				break;
			}
		}
	}

	/**
	 * Synchronized unbind API to unregister listener and stop listening and stop Whisperlink platform if only listener in last client. After unbinding,
	 * Whisperlink platform will stop its connection from whisperlink core.
	 * 
	 * @param listener
	 * @return
	 */
	private synchronized boolean unbindSdk(WhisperLinkPlatformListener listener) {
		Log.debug(TAG, "unbindSdk");
		if (listener == null) {
			throw new IllegalArgumentException("WhisperLinkPlatformListener cannot be null");
		}
		// Unbinding a listener that was never bound throws rather than returning false.
		if (!listenerSet.contains(listener)) {
			throw new IllegalArgumentException("WhisperLinkPlatformListener is different");
		}
		boolean rv = false;

		try {
			listenerSet.remove(listener);
			// Stop happens only when the last listener leaves a non-stopped platform. State is set
			// to STOPPED before stop(), so a throwing stop still leaves it STOPPED but returns
			// false.
			if (platformState.get() == PLATFORM_STATE_STOPPED) {
				Log.debug(TAG, "unbindSdk: already stopped");
			} else if (listenerSet.isEmpty()) {
				Log.debug(TAG, "unbindSdk: stopping platform");
				platformState.set(PLATFORM_STATE_STOPPED);
				PlatformManager.getPlatform().stop();
				if (context.getApplicationContext() != null) {
					context.getApplicationContext().unbindService(whisperLinkServiceConnection);
				}
			}
			rv = true;
		} catch (Exception e) {
			Log.error(TAG, "Fail to stop platform", e);
		}

		return rv;

	}

	/**
	 * WhisperLinkCore connector service bind API. This API bind to core and gets callback on successful bind to listener and starts Whisperlink platform.
	 * 
	 * @param context
	 * @param listener
	 * @return
	 */

	private synchronized boolean bindSdk(Context context, WhisperLinkPlatformListener listener) {
		Log.debug(TAG, "bindSdk");
		if (context == null) {
			throw new IllegalArgumentException("Context cannot be null");
		}
		if (listener == null) {
			throw new IllegalArgumentException("WhisperLinkPlatformListener cannot be null");

		}
		boolean rv = false;

		try {
			// The latest caller's context replaces any earlier one. Its application context is
			// used for both bindService and unbindService.
			this.context = context;

			// Set semantics keep one registration per listener, so a single unbind removes it even
			// after repeated binds.
			if (listenerSet.contains(listener)) {
				Log.warning(TAG, "WhisperLinkPlatformListener is already used");
			} else {
				listenerSet.add(listener);
			}

			switch (platformState.get()) {
			case PLATFORM_STATE_IS_STARTING:
				Log.debug(TAG, "bindSdk: already is starting");
				// No callback is made here. The listener is already in the set, so it gets
				// onConnected or onConnectFailed when the pending connection completes.
				rv = true; // pretend it is running.
				break;
			case PLATFORM_STATE_RUNNING:
				Log.debug(TAG, "bindSdk: already started");
				// A listener that binds while already running is called back immediately, on the
				// caller's thread and while this lock is held.
				listener.onConnected();
				rv = true;
				break;

			case PLATFORM_STATE_STOPPED:
				Log.debug(TAG, "bindSdk: starting platform");
				PlatformManager mgr = PlatformManager.getPlatform();
				if (mgr == null) {
					// PlatformManager is initialized only when absent. Later starts reuse the
					// existing manager.
					PlatformManager.initialize(context, GenericAndroidProperties.getDefaultProperties(context));
				}
				Intent serviceIntent = new Intent();
				serviceIntent.setAction("com.amzn.startWhisperlink");
				// Service intents must be explicit; the core's service is in this application.
				serviceIntent.setPackage(context.getPackageName());
				rv = context.getApplicationContext().bindService(serviceIntent, whisperLinkServiceConnection, Context.BIND_AUTO_CREATE);
				Log.debug(TAG, "bindService returns: " + rv);
				// When bindService returns false the state stays STOPPED, so the next bind retries
				// from scratch.
				if (rv) {
					platformState.set(PLATFORM_STATE_IS_STARTING);
				}
				break;
			default:
				Log.warning(TAG, "Unrecognized platform state:" + platformState.get());
				break;
			}
		} catch (Exception e) {
			Log.error(TAG, "Error initializing PlatformManager", e);
			// Any exception resets the state to STOPPED. The listener stays registered and
			// receives callbacks from a later successful start.
			platformState.set(PLATFORM_STATE_STOPPED);
			rv = false;
		}
		return rv;
	}

	// Service connection routine to bind to core.
	private ServiceConnection whisperLinkServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.info(TAG, "on whisperlink core connected");
			boolean error = false;
			try {
				// Start PlatformManager
				PlatformManager.getPlatform().start();
				synchronized (WhisperLinkPlatform.this) {
					platformState.set(PLATFORM_STATE_RUNNING);
				}
			} catch (Exception e) {
				error = true;
				synchronized (WhisperLinkPlatform.this) {
					platformState.set(PLATFORM_STATE_STOPPED);
					try {
						// Balances the start count, so the next bind starts the platform again.
						PlatformManager.getPlatform().stop();
					} catch (Exception e1) {
						Log.error(TAG, "Fail to stop platform", e1);
					}
					if (context.getApplicationContext() != null) {
						context.getApplicationContext().unbindService(this);
					}
				}
			}

			try {
				if (error) {
					// Error code 1 reports a start failure here; code 2 reports a stop failure on
					// disconnect.
					invokeListenerCallback(CALLBACK_CONNECT_FAILED, 1);
				} else {
					invokeListenerCallback(CALLBACK_CONNECTED, 0);
				}

			} catch (Exception e) {
				Log.error(TAG, "WhisperLinkPlatformListener error", e);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.info(TAG, "on whisperlink core disconnected");

			synchronized (WhisperLinkPlatform.this) {
				platformState.set(PLATFORM_STATE_IS_STARTING);
			}
			try {
				// Listeners hear the disconnect before the platform stops. platformState returns
				// to IS_STARTING until the core reconnects.
				invokeListenerCallback(CALLBACK_DISCONNECTED, 0);
			} catch (Exception e) {
				Log.error(TAG, "WhisperLinkPlatformListener error", e);
			}
			try {
				PlatformManager.getPlatform().stop();
			} catch (Exception e) {
				Log.error(TAG, "Fail to stop platform", e);
				try {
					invokeListenerCallback(CALLBACK_DISCONNECT_FAILED, 2);
				} catch (Exception e1) {
					Log.error(TAG, "WhisperLinkPlatformListener error", e1);

				}

			}
		}
	};
}
