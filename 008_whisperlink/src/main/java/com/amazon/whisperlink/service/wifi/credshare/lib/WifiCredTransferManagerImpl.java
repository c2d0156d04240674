/*
 * Runs the requesting side of wifi credential sharing over WhisperLink. It starts a callback
 * server registered with the local registrar, so that devices offering the "amzn.wifi.cred"
 * service are reported to a WifiCredStateListener, and it drives discovery and discoverability
 * through short-lived registrar connections. initialize must run before start: start registers the
 * callback, reports already known devices, and attaches a settings observer and a broadcast
 * receiver, and stop undoes all of these. Incoming credential requests kept in settings are
 * reconciled into pendingRequests by refresh. requestCredentials opens a WifiCredSharingMagic
 * connection, tracked in activeRequests so it can be cancelled, answers the server's challenge
 * with an HMAC, and saves the returned networks.
 */
package com.amazon.whisperlink.service.wifi.credshare.lib;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;

import com.amazon.whisperlink.android.util.RouteUtil;
import com.amazon.whisperlink.android.util.WhisperLinkSettingsManager;
import com.amazon.whisperlink.prv.service.wifi.AuthMethod;
import com.amazon.whisperlink.prv.service.wifi.ChallengeError;
import com.amazon.whisperlink.prv.service.wifi.ChallengeFromServer;
import com.amazon.whisperlink.prv.service.wifi.ChallengeParams;
import com.amazon.whisperlink.prv.service.wifi.Credentials;
import com.amazon.whisperlink.prv.service.wifi.WifiCredSharingMagic;
import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.service.RegistrarCb;
import com.amazon.whisperlink.services.DefaultCallback;
import com.amazon.whisperlink.services.WPProcessor;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.transport.EncryptionException;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.EncryptionUtil;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.SimpleFilter;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;

public class WifiCredTransferManagerImpl implements WifiCredTransfer {
    private static final String TAG = "WifiCredTransferManagerImpl";

    /**
     * Explorer id used when initialize gets a null list; the same "wfd" id also decides whether
     * the p2p state action is registered and handled.
     */
    private static final String DEFAULT_EXPLORER = "wfd";

    /**
     * Passed to setDiscoverable when makeDiscoverable turns discoverability on;
     * findWifiCredEnabledDevices passes 0 when turning it off.
     */
    private static final int DISCOVERABLE_TO = 300000;

    /**
     * Shared by all instances; every challenge gets a fresh random long from it.
     */
    private static final SecureRandom NONCE_SOURCE = new SecureRandom();

    private WPServer server;
    /**
     * True only between a successful addRegistrarListener and its removal, so start's error path
     * and stop try to deregister only a callback that was really registered.
     */
    private boolean registeredListener;

    private SettingsObserver observer;
    /**
     * Keyed by device UUID and guarded by synchronizing on the map itself; holds the connection of
     * each running requestCredentials call so cancelRequestCredential and stop can close it. A
     * second request to the same device replaces the first entry, and whichever request finishes
     * first removes it.
     */
    private Map<String, Connection<WifiCredSharingMagic.Iface, WifiCredSharingMagic.Client>> activeRequests;
    /**
     * Volatile flag that makes repeated start or stop calls no-ops; set only after start has fully
     * succeeded.
     */
    private volatile boolean running;
    /**
     * Explorer ids with a search in progress: filled by findWifiCredEnabledDevices, emptied by
     * cancelFind and stop, and one id at a time by searchComplete callbacks.
     */
    private List<String> activeExplorers;
    private List<String> supportedExplorers;
    private Context ctx;
    private WifiCredStateListener listener;
    private WhisperLinkSettingsManager settingsManager;

    private WifiListener mWifiListener;
    private String secret;
    /**
     * Null until the first refresh; afterwards the devices whose request is in settings and has
     * already been reported to the listener.
     */
    private List<Device> pendingRequests;
    /**
     * Devices passed to denyAllRequests, matched by UUID; their stored requests are dropped in
     * refresh and they are never reported through deviceFound. Kept in memory only.
     */
    private List<Device> wifiCredReqBlackList;

    @Override
    public void initialize(Context ctx, WifiCredStateListener listener,
            List<String> supportedExplorers) {
        // Every collection is created here, so any other method called before initialize meets
        // null fields.
        this.ctx = ctx;
        settingsManager = new WhisperLinkSettingsManager(ctx);
        this.listener = listener;
        this.wifiCredReqBlackList = new ArrayList<Device>();
        registeredListener = false;
        this.ctx = ctx;
        running = false;
        activeExplorers = new ArrayList<String>();
        this.supportedExplorers = new ArrayList<String>();

        // The no-argument Handler binds to the calling thread's Looper, so initialize must run on
        // a thread that has one, and onChange is delivered there.
        observer = new SettingsObserver(new Handler());
        activeRequests = new HashMap<String, Connection<WifiCredSharingMagic.Iface, WifiCredSharingMagic.Client>>();

        pendingRequests = null;
        server = null;

        // For example, null gives ["wfd"]; a non-null list is copied element by element, so later
        // changes to the caller's list have no effect.
        if (supportedExplorers == null) {
            this.supportedExplorers.add(DEFAULT_EXPLORER);
        } else {
            this.supportedExplorers.addAll(supportedExplorers);
        }
        mWifiListener = new WifiListener();

        this.secret = getSecret();
    }

    @Override
    public void start() throws WifiCredTransferException {
        Log.info(TAG, "Initializing WifiCredTransfer library...");
        // Nothing runs on a repeated call; because running is set last, a start that threw can be
        // retried.
        if (!running) {
            Connection<Registrar.Iface, Registrar.Client> conn = null;
            Registrar.Iface registrar = null;
            try {
                // The server is built once and reused across start/stop cycles;
                // RegistrarCallbackHandler is its only processor, which is the instance
                // findProcessor returns below.
                if (server == null) {
                    WPProcessor[] cbProcs = new WPProcessor[1];
                    cbProcs[0] = new RegistrarCallbackHandler();
                    server = WhisperLinkUtil.createDefaultServer(cbProcs, 4);
                }
                server.start();
                conn = WhisperLinkUtil.getRegistrarConnection();
                registrar = conn.connect();
                // From here on the registrar delivers serviceAdded, serviceRemoved, searchComplete
                // and discoveryComplete to the handler.
                registrar.addRegistrarListener(((DefaultCallback) server
                        .findProcessor(RegistrarCallbackHandler.class)).getRegisteredCallback());
                registeredListener = true;
                // Devices the registrar already knows produce no serviceAdded callback, so those
                // offering the wifi cred service are reported here once.
                SimpleFilter.ServiceIdFilter filter = new SimpleFilter.ServiceIdFilter(
                        "amzn.wifi.cred");
                List<Device> knownDevices = registrar.getKnownDevices(filter);
                for (Device device : knownDevices) {
                    Log.debug(
                            TAG,
                            new StringBuilder().append("Found already known device :")
                                    .append(WhisperLinkUtil.printDeviceUuid(device))
                                    .toString());
                    List<Description> services = registrar.getServicesByDevice(device);
                    if (listener != null) {
                        addDeviceIfSupported(device, services);
                    }
                }

            } catch (TException e) {
                Log.error(TAG, "Failed to start Requestor.", e);
                // A failure after registration removes the callback again before the wrapped
                // exception is rethrown, so a failed start leaves no listener in the registrar.
                if (registeredListener)
                    try {
                        registrar.removeRegistrarListener(((DefaultCallback) server
                                .findProcessor(RegistrarCallbackHandler.class))
                                .getRegisteredCallback());
                        registeredListener = false;
                    } catch (TException e1) {
                        Log.warning(TAG, "Failed to deregister listener.", e1);
                    }
                throw new WifiCredTransferException(e);
            }
            finally {
                // The registrar connection is only needed for setup and is closed on both success
                // and failure.
                if (conn != null) {
                    conn.close();
                }
            }

            // Reached only when the registrar setup succeeded. The Bluetooth action is always
            // registered, but onReceive acts on it only when "bt" is supported.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
            intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
            if (supportedExplorers.contains("wfd")) {
                intentFilter.addAction("android.net.wifi.p2p.STATE_CHANGED");
            }
            // Running refresh before the observer is registered reports requests already stored in
            // settings once, without waiting for a change.
            refresh();
            ctx.getContentResolver().registerContentObserver(
                    WhisperLinkSettingsManager.SETTINGS_URI, true, observer);
            ctx.registerReceiver(mWifiListener, intentFilter);
            enableAllWireless();
            running = true;
        }
    }

    /**
     * Compares by UUID only. A null device or list gives false, so before the first refresh
     * (pendingRequests null) every stored request counts as new.
     */
    private boolean deviceInList(Device device, List<Device> list) {
        boolean rv = false;
        if ((device == null) || (list == null)) {
            return rv;
        }
        String testUUID = device.getUuid();

        for (Device d : list) {
            if (testUUID.equals(d.getUuid())) {
                rv = true;
                break;
            }
        }

        return rv;
    }

    /**
     * Rebuilds pendingRequests from the requests in settings. Example: settings hold A and B and
     * pendingRequests holds A; A is kept silently, and B is removed from settings if blacklisted,
     * otherwise added and reported through incomingWifiCredRequest. Entries no longer in settings
     * drop out. With no listener, new devices are neither recorded nor reported.
     */
    private void refresh() {
        Log.debug(TAG, "Refresh");
        Set<Device> currentSet = settingsManager.getWifiCredentialRequests();
        Iterator<Device> it = currentSet.iterator();
        ArrayList<Device> newSet = new ArrayList<Device>(currentSet.size());
        while (it.hasNext()) {
            Device d = it.next();
            Log.debug(TAG, "Refresh, has next device: " + WhisperLinkUtil.printDeviceUuid(d));
            if (!deviceInList(d, pendingRequests) && listener != null) {
                if (isBlackListed(d)) {
                    Log.debug(TAG, "Refresh, d isBlankListed, removing from req");
                    settingsManager.removeWifiCredentialRequest(d);
                    continue;
                }
                Log.debug(TAG, "Refresh, listener.incomingWifiCRedRequest");
                newSet.add(d);
                listener.incomingWifiCredRequest(d);
            } else if (deviceInList(d, pendingRequests)) {
                newSet.add(d);
            }
        }

        // The old list is cleared in place before being replaced, so a list earlier returned by
        // getWifiCredRequests becomes empty rather than stale.
        if (pendingRequests != null) {
            pendingRequests.clear();
        }
        pendingRequests = newSet;
    }

    @Override
    public List<Device> getWifiCredRequests() {
        // Returns the internal list itself, which is null before start has run refresh.
        return pendingRequests;
    }

    /**
     * Turns wifi on if it is off. For "bt", an adapter that is off is enabled, and availability is
     * then reported by the STATE_CHANGED broadcast; otherwise, including when getDefaultAdapter
     * returns null, "bt" is reported available at once.
     */
    private void enableAllWireless() throws WifiCredTransferException {
        WifiManager wifiManager = (WifiManager) this.ctx.getSystemService("wifi");

        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }

        for (String s : this.supportedExplorers) {
            if (s.equals("bt")) {
                BluetoothAdapter adpt = BluetoothAdapter.getDefaultAdapter();
                if ((adpt != null) && (!adpt.isEnabled())) {
                    adpt.enable();
                } else
                    notifyAvailability("bt", true);
            }
        }
    }

    @Override
    public void stop() {
        // Order matters: running requests are closed first, then the observer and receiver are
        // detached, the registrar callback removed and searches cancelled, and the server stopped
        // last.
        if (!running) {
            return;
        }
        synchronized (activeRequests) {
            Collection<Connection<WifiCredSharingMagic.Iface, WifiCredSharingMagic.Client>> connections = activeRequests
                    .values();
            Iterator<Connection<WifiCredSharingMagic.Iface, WifiCredSharingMagic.Client>> i = connections.iterator();
            while (i.hasNext()) {
                Connection<WifiCredSharingMagic.Iface, WifiCredSharingMagic.Client> conn = i.next();
                try {
                    conn.close();
                } catch (Throwable t) {
                    Log.warning(TAG,
                            "Exception closing connection while shutting down",
                            t);
                }
            }

            // Clearing here means the finally block of each closed performRequest finds nothing
            // left to remove.
            activeRequests.clear();
        }
        ctx.getContentResolver().unregisterContentObserver(observer);
        ctx.unregisterReceiver(mWifiListener);
        Connection<Registrar.Iface, Registrar.Client> conn = null;
        try {
            conn = WhisperLinkUtil.getRegistrarConnection();
            Registrar.Iface registrar = conn.connect();
            if (registeredListener) {
                registrar.removeRegistrarListener(((DefaultCallback) server
                        .findProcessor(RegistrarCallbackHandler.class)).getRegisteredCallback());
                registeredListener = false;
            }
            if (!activeExplorers.isEmpty()) {
                registrar.cancelSearch(activeExplorers);
                activeExplorers.clear();
            }
        } catch (TException te) {
            Log.warning(TAG, "Failed to shutdown Wifi Cred transfer manager.");
        }
        finally {
            if (conn != null) {
                conn.close();
            }
            // Set in finally, so stop completes even when the registrar cannot be reached; the
            // server is stopped but kept, and the next start calls server.start() on it.
            running = false;
            server.stop(1000L, 500L, true);
        }
    }

    @Override
    public void makeDiscoverable() throws WifiCredTransferException {
        Connection<Registrar.Iface, Registrar.Client> conn = null;
        try {
            conn = WhisperLinkUtil.getRegistrarConnection();
            Registrar.Iface registrar = conn.connect();
            registrar.setDiscoverable(true, DISCOVERABLE_TO, supportedExplorers);
        } catch (TException te) {
            throw new WifiCredTransferException(te);
        }
        finally {
            if (conn != null)
                conn.close();
        }
    }

    @Override
    public void setMagicSharingEnabled(boolean enabled) {
    }

    @Override
    public boolean isMagicSharingEnabled() {
        return false;
    }

    @Override
    public void findWifiCredEnabledDevices() throws WifiCredTransferException {
        Connection<Registrar.Iface, Registrar.Client> conn = null;
        try {
            conn = WhisperLinkUtil.getRegistrarConnection();
            Registrar.Iface registrar = conn.connect();
            if (!activeExplorers.isEmpty()) {
                registrar.cancelSearch(activeExplorers);
                activeExplorers.clear();
            }

            registrar.setDiscoverable(false, 0, supportedExplorers);
            // The explorers are recorded before searchAll, so cancelFind and stop know what to
            // cancel even if searchAll throws.
            activeExplorers.addAll(supportedExplorers);
            registrar.searchAll(null, activeExplorers, false);
        } catch (TException te) {
            throw new WifiCredTransferException(te);
        }
        finally {
            if (conn != null)
                conn.close();
        }
    }

    @Override
    public void cancelFind() throws WifiCredTransferException {
        // No registrar connection is opened when nothing is being searched. The ids are cleared
        // only after cancelSearch returns, so they stay after a failure.
        if (!activeExplorers.isEmpty()) {
            Connection<Registrar.Iface, Registrar.Client> conn = null;
            try {
                conn = WhisperLinkUtil.getRegistrarConnection();
                Registrar.Iface registrar = conn.connect();
                registrar.cancelSearch(activeExplorers);
                activeExplorers.clear();
            } catch (TException te) {
                throw new WifiCredTransferException(te);
            }
            finally {
                if (conn != null)
                    conn.close();
            }
        }
    }

    @Override
    public void transferCredentials(Device device, List<String> ssids)
            throws WifiCredTransferException {
    }

    @Override
    public void cancelRequestCredential(Device device) {
        // Only closes the connection; the map entry is removed by performRequest's own finally. A
        // device with no running request is ignored.
        synchronized (activeRequests) {
            Connection<WifiCredSharingMagic.Iface, WifiCredSharingMagic.Client> conn = activeRequests
                    .get(device.getUuid());
            if (conn != null)
                try {
                    conn.close();
                } catch (Throwable t) {
                    Log.warning(TAG,
                            "Exception when canceling wifi cred request",
                            t);
                }
        }
    }

    @Override
    public List<WifiCredSharingUtility.AddWifiNetworkResult> requestCredentials(
            Device device, boolean magicOnly) throws WifiCredTransferException {
        Log.info(TAG, "Performing magic request process.");
        Description credShareMagicService = new Description();
        credShareMagicService.sid = "amzn.wifi.cred";
        credShareMagicService.accessLevel = AccessLevel.ALL.getValue();

        boolean manual = !magicOnly;
        try {
            return performRequest(device, credShareMagicService, manual);
        } catch (TException e) {
            throw new WifiCredTransferException(e);
        }
    }

    /**
     * Blocks the caller for the whole handshake: connect, start a session, send challenge
     * parameters, poll for the challenge, answer it, then save the returned credentials.
     * TException and WifiCredTransferException propagate; the exceptions caught below are logged
     * and make the method return null.
     */
    private List<WifiCredSharingUtility.AddWifiNetworkResult> performRequest(Device trustedDevice,
            Description description, boolean manual) throws TException, WifiCredTransferException {
        TException te = null;
        RuntimeException re = null;
        Connection<WifiCredSharingMagic.Iface, WifiCredSharingMagic.Client> conn = new Connection<WifiCredSharingMagic.Iface, WifiCredSharingMagic.Client>(
                trustedDevice, description,
                new WifiCredSharingMagic.Client.Factory());
        // The connection is registered before connecting, so a cancel that arrives while connect
        // is still running can already close it.
        synchronized (activeRequests) {
            activeRequests.put(trustedDevice.uuid, conn);
        }
        WifiCredSharingMagic.Iface client;
        try {
            // These catches only record which exception occurred, so the finally block removes the
            // map entry on a failed connect while a successful connect keeps it until the
            // handshake ends.
            try {
                Log.info(TAG, "Connect to wifi cred server.");
                client = conn.connect();
                Log.info(TAG, "Connected to wifi cred server.");
            } catch (TException e) {
                te = e;
                throw e;
            } catch (RuntimeException e) {
                re = e;
                throw e;
            }
        } finally {
            if ((te != null) || (re != null))
                synchronized (activeRequests) {
                    activeRequests.remove(trustedDevice.uuid);
                }
        }
        List<WifiCredSharingUtility.AddWifiNetworkResult> rv = null;
        try {
            Device localDevice = WhisperLinkUtil.getLocalDevice(false);
            // The session id returned here ties every later call in the handshake together.
            int sessionID = client.startWifiCredshare("", AuthMethod.Manual);
            Log.info(TAG, new StringBuilder()
                    .append("Started Cred Transfer Session: ")
                    .append(sessionID)
                    .toString());
            // Identifies the local side to the server: its UUID, a fresh random nonce and a MAC
            // chosen by RouteUtil.
            ChallengeParams chp = new ChallengeParams();
            chp.setUuid(localDevice.getUuid());
            chp.setNonce(getNonce());
            chp.setMac(RouteUtil.getAnyMac(localDevice));

            client.startChallenge(sessionID, chp);
            Log.info(TAG, chp.toString());
            // The sleep follows each poll, so the first poll waits 0 ms and each later poll waits
            // 1000 ms before its answer is checked; a challenge ready on the third poll is handled
            // after about 2000 ms. The loop has no limit and ends only on a code other than
            // NOT_READY or on an exception.
            int timeout = 0;
            // Poll until the server has the challenge ready
            while (true) {
                ChallengeFromServer challengeReturn = client.getChallenge(sessionID);
                Thread.sleep(timeout);
                timeout = 1000;
                if (challengeReturn.errorCode != ChallengeError.NOT_READY.getValue()) {
                    // Any code other than NOT_READY and NONE ends the request with an exception.
                    if (challengeReturn.errorCode != ChallengeError.NONE.getValue()) {
                        Log.error(TAG,
                                new StringBuilder()
                                        .append("Error Getting Challenge: ")
                                        .append(ChallengeError.findByValue(challengeReturn.errorCode))
                                        .toString());
                        throw new WifiCredTransferException("ERROR, failed to get challenge.");
                    }
                    Log.debug(TAG, "Return errorCode NONE");
                    // The answer is the HMAC of the decoded challenge, keyed with the secret
                    // stored by initialize.
                    String solution = solveChallenge(this.secret,
                            challengeReturn.challengeBlob.challenge);

                    Credentials creds = client.getCredentials(sessionID, solution);
                    if (creds.errorCode != ChallengeError.NONE.getValue()) {
                        Log.error(TAG,
                                new StringBuilder()
                                        .append("Bad solution: ")
                                        .append(ChallengeError.findByValue(creds.errorCode))
                                        .toString());
                        throw new WifiCredTransferException("Bad solution");
                    }
                    Log.debug(TAG, "Calling saveCredentials");
                    // The whole credential list is saved, with the first entry's ssid passed
                    // separately.
                    rv = WifiCredSharingUtility.saveCredentials(this.ctx,
                            creds.credentials,
                            creds.credentials.get(0).ssid);
                    break;
                }
            }
        }
        catch (InvalidKeyException e) {
            Log.error(TAG, "Error using HMAC to solve challenge.", e);
        } catch (NoSuchAlgorithmException e) {
            Log.error(TAG, "HMAC not available to solve challenge.", e);
        } catch (WifiCredSharingUtility.WifiDisabledException e) {
            Log.error(TAG, "Unable to install credentials because Wifi was disabled.", e);
        } catch (IOException e) {
            Log.error(TAG, "Unable to convert the Challenge into data stream", e);
        } catch (InterruptedException e) {
            Log.error(TAG, "Failed to wait for challenge", e);
        }
        finally {
            // Whatever the outcome, the connection is closed and its entry removed, so a finished
            // request can no longer be cancelled and stop will not see it.
            if (conn != null)
                try {
                    conn.close();
                } catch (Throwable t) {
                    Log.warning(TAG,
                            "Failed to close connection from challenge.", t);
                }
            synchronized (activeRequests) {
                activeRequests.remove(trustedDevice.uuid);
            }
        }
        Log.debug(TAG, "Returning from performRequest");
        return rv;
    }

    private long getNonce() {
        return NONCE_SOURCE.nextLong();
    }

    /**
     * The challenge arrives as base64 text; the decoded bytes are signed with HmacSHA256 keyed by
     * the secret's bytes in the platform default charset, and EncryptionUtil's string form of the
     * result is returned.
     */
    private String solveChallenge(String secret, String challenge)
            throws NoSuchAlgorithmException, InvalidKeyException, IOException, EncryptionException {
        Log.debug(TAG, new StringBuilder()
                .append("solveChallenge challenge: '")
                .append(challenge)
                .append("'")
                .toString());
        byte[] challengeBytes = EncryptionUtil.base64Decode(challenge);

        return EncryptionUtil.hmacEncrypt(challengeBytes, secret.getBytes(), "HmacSHA256");
    }

    private String getSecret() {
        // Read once by initialize into this.secret, which solveChallenge uses as the HMAC key.
        return "secret";
    }

    /**
     * Linear search comparing UUIDs; the list only grows through denyAllRequests.
     */
    private boolean isBlackListed(Device device) {
        boolean found = false;
        for (Device d : wifiCredReqBlackList) {
            if (d.getUuid().equals(device.getUuid())) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Calls deviceFound once for each matching description, so a list naming the service twice
     * reports the device twice. The local device and blacklisted devices are never reported.
     */
    private void addDeviceIfSupported(Device device, List<Description> description) {
        if (isBlackListed(device)) {
            return;
        }
        device.getRoutes();
        boolean isSupported = true;

        if (isSupported)
            for (Description d : description)
                if ((!WhisperLinkUtil.isLocalDevice(device))
                        && (d.sid.equals("amzn.wifi.cred"))
                        && (this.listener != null))
                    this.listener.deviceFound(device);
    }

    @Override
    public void acceptWifiCredRequest(Device device) {
        // Only updates settings; pendingRequests follows on the next refresh.
        settingsManager.grantWifiCredentialRequest(device);
    }

    @Override
    public void denyWifiCredRequest(Device device) {
        settingsManager.removeWifiCredentialRequest(device);
    }

    /**
     * The device is removed from settings and added to the in-memory blacklist; calling it again
     * for the same device adds a second entry.
     */
    @Override
    public void denyAllRequests(Device device) {
        settingsManager.removeWifiCredentialRequest(device);
        wifiCredReqBlackList.add(device);
    }

    /**
     * Silently does nothing when no listener was given to initialize.
     */
    private void notifyAvailability(String s, boolean isAvailable) {
        if (this.listener != null)
            this.listener.explorerAvailabilityChanged(s, isAvailable);
    }

    /**
     * Receives the actions registered in start and turns them into listener calls. Intermediate
     * states such as turning on or off are ignored, and only fully on or off is reported.
     */
    private class WifiListener extends BroadcastReceiver {
        private WifiListener() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("android.bluetooth.adapter.action.STATE_CHANGED".endsWith(action)) {
                if (WifiCredTransferManagerImpl.this.supportedExplorers
                        .contains("bt")) {
                    // When the extra is missing, the default STATE_OFF reports "bt" as
                    // unavailable.
                    int state = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", BluetoothAdapter.STATE_OFF);

                    if (state == BluetoothAdapter.STATE_ON)
                        WifiCredTransferManagerImpl.this.notifyAvailability(
                                "bt", true);
                    else if (state == BluetoothAdapter.STATE_OFF)
                        WifiCredTransferManagerImpl.this.notifyAvailability(
                                "bt", false);
                }
            } else if ("android.net.wifi.WIFI_STATE_CHANGED".equals(action)) {
                if (WifiCredTransferManagerImpl.this.listener != null) {
                    // A missing extra defaults to disabled and is reported as wifi off.
                    int state = intent.getIntExtra("wifi_state", WifiManager.WIFI_STATE_DISABLED);

                    if (state == WifiManager.WIFI_STATE_DISABLED)
                        WifiCredTransferManagerImpl.this.listener.wifiStateChange(false);
                    else if (state == WifiManager.WIFI_STATE_ENABLED)
                        WifiCredTransferManagerImpl.this.listener.wifiStateChange(true);
                }
            } else if (("android.net.wifi.p2p.STATE_CHANGED".equals(action))
                    && (WifiCredTransferManagerImpl.this.supportedExplorers
                            .contains("wfd"))) {
                // A missing extra defaults to disabled and reports "wfd" as unavailable.
                int state = intent.getIntExtra("wifi_p2p_state", WifiP2pManager.WIFI_P2P_STATE_DISABLED);

                if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
                    WifiCredTransferManagerImpl.this.notifyAvailability(
                            "wfd", true);
                } else if (state == WifiP2pManager.WIFI_P2P_STATE_DISABLED)
                    WifiCredTransferManagerImpl.this
                            .notifyAvailability("wfd", false);
                else if (state == WifiP2pManager.WIFI_P2P_STATE_DISABLED) {
                    WifiCredTransferManagerImpl.this.notifyAvailability(
                            "wfd", false);
                }
            }
        }
    }

    /**
     * Any change under the settings URI, including descendants, triggers a full refresh of
     * pendingRequests.
     */
    private class SettingsObserver extends ContentObserver {
        public SettingsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            Log.debug(TAG, "WifiCredTransferManagerImpl.SettingsObserver.onChange");
            WifiCredTransferManagerImpl.this.refresh();
        }
    }

    /**
     * Receives registrar callbacks through the server created in start and forwards them to the
     * listener.
     */
    private class RegistrarCallbackHandler extends DefaultCallback implements RegistrarCb.Iface {
        private RegistrarCallbackHandler() {
        }

        @Override
        public Object getProcessorImpl() {
            return this;
        }

        @Override
        public void serviceAdded(Device device, Description description, String explorerId)
                throws TException {
            Log.debug(TAG, "service added");
            // Wraps the single description in a list so the same filter and blacklist check as
            // start's seeding is applied.
            List<Description> descriptions = new ArrayList<Description>(1);
            descriptions.add(description);
            WifiCredTransferManagerImpl.this.addDeviceIfSupported(device, descriptions);
        }

        @Override
        public void serviceRemoved(Device device, Description description, String explorerId)
                throws TException {
            Log.debug(TAG, "service removed");
            // Uses the same local-device and service-id filter as addDeviceIfSupported but no
            // blacklist check, so removal is reported even for blacklisted devices.
            if ((!WhisperLinkUtil.isLocalDevice(device))
                    && (description.sid.equals("amzn.wifi.cred"))
                    && (WifiCredTransferManagerImpl.this.listener != null))
                WifiCredTransferManagerImpl.this.listener.deviceRemoved(device);
        }

        @Override
        public void searchComplete(String explorerId) throws TException {
            // The listener hears only about explorers it asked for. The id is removed from
            // activeExplorers in every case, so once all searches finish, cancelFind opens no
            // connection.
            if ((WifiCredTransferManagerImpl.this.listener != null)
                    && (WifiCredTransferManagerImpl.this.supportedExplorers
                            .contains(explorerId)))
                WifiCredTransferManagerImpl.this.listener.findComplete(explorerId);

            WifiCredTransferManagerImpl.this.activeExplorers.remove(explorerId);
        }

        @Override
        public void discoveryComplete(String explorerId) throws TException {
            // Forwarded only for supported explorers; activeExplorers is not changed, because it
            // tracks searches, not discoverability.
            if ((WifiCredTransferManagerImpl.this.listener != null)
                    && (WifiCredTransferManagerImpl.this.supportedExplorers
                            .contains(explorerId)))
                WifiCredTransferManagerImpl.this.listener.discoveryComplete(explorerId);
        }

        @Override
        public TProcessor createProcessor() {
            // Wraps this handler in a RegistrarCb.Processor so the server dispatches incoming
            // registrar calls to the methods above.
            return new RegistrarCb.Processor<RegistrarCallbackHandler>(this);
        }
    }
}
