// Stands in for another device on the network (a streaming stick that plays titles sent from this app), which
// cannot be had here: it runs in this process, reachable on loopback only, through the discovery platform
// (UDP discovery and TCP services) and through the TComm stand-in (com.amazon.communication.LoopbackGateway).
package stubs.device;

import amazon.communication.Message;
import amazon.communication.MessageFactory;
import amazon.communication.MessageHandler;
import amazon.communication.identity.DeviceIdentity;
import amazon.communication.identity.EndpointIdentity;
import amazon.communication.identity.EndpointIdentityFactory;

import android.util.Log;

import com.amazon.communication.LoopbackGateway;
import com.amazon.messaging.common.whisperplay.internal.control.WhisperPlayPlaybackControl;
import com.amazon.messaging.common.whisperplay.internal.messaging.WhisperPlayMessaging;
import com.amazon.whisperlink.prv.service.wifi.WifiCredSharingMagic;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.transport.TWhisperLinkTransport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.thrift.TException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A streaming stick of the account, as the app meets it on the network. Its identity is the first
 * primary-screen device of the catalogue data ({@code catalogue/catalogue.json}, the list the catalogue
 * server's GetDevices answers with), so the device the cloud lists is the device that answers:
 * <ul>
 * <li>over TComm it is the endpoint of its device type and serial number on channel 905;</li>
 * <li>on the discovery platform it is the device whose uuid is its serial number and whose type is the
 * hash of its device type (as the app matches a cloud device to a discovered one), serving the
 * WhisperPlay messaging service {@value #SID_MESSAGING}, the playback control service
 * {@value #SID_PLAYBACK_CONTROL} and the Wi-Fi credential-sharing service {@value #SID_WIFI};</li>
 * </ul>
 * It takes the app's JSON commands (start, play, pause, seek, stop, getStatus, requestSequenceNumber): getStatus and
 * requestSequenceNumber are answered to the sender, and every status of its {@link StandInPlayer} goes as a setStatus
 * message to the controllers of the session (the sender of the title, and any device that controls it since), by the
 * route each used.
 */
public final class StandInDevice {
    public static final String SID_MESSAGING = "amzn.aiv.messaging";
    public static final String SID_PLAYBACK_CONTROL = "amzn.aiv";
    public static final String SID_WIFI = "amzn.wifi.cred";
    /** The TComm channel of the app's second-screen messages. */
    public static final int TCOMM_CHANNEL = 905;
    /** The secret the devices of the household share for the Wi-Fi challenge. */
    static final String WIFI_SECRET = "secret";

    private static final String TAG = "StandInDevice";
    private static final List<String> PLAYBACK_COMMANDS = Arrays.asList("start", "play", "pause", "seek", "stop");
    private static final String CATALOGUE = "/catalogue/catalogue.json";
    private static final String WIFI_SSID = "StandInHome";
    private static final String WIFI_KEY = "stand-in-network-key";

    private final String mDeviceId;
    private final String mDeviceTypeId;
    private final String mDeviceName;
    private final Map<String, Long> mRuntimes;
    private final DeviceIdentity mIdentity;
    private final StandInWhisperLink mWhisperLink;
    private final StandInPlayer mPlayer;
    private final String mPrimitiveSessionId = UUID.randomUUID().toString();
    private final Map<String, Controller> mControllers = new ConcurrentHashMap<String, Controller>();
    private final List<String> mCommands = new ArrayList<String>();
    private final ExecutorService mOutbox = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(final Runnable runnable) {
            final Thread thread = new Thread(runnable, "StandInDeviceOutbox");
            thread.setDaemon(true);
            return thread;
        }
    });
    private volatile boolean mRunning;
    private volatile JSONObject mLastStatusReceived;

    private StandInDevice(final String deviceId, final String deviceTypeId, final String deviceName,
            final Map<String, Long> runtimes) {
        mDeviceId = deviceId;
        mDeviceTypeId = deviceTypeId;
        mDeviceName = deviceName;
        mRuntimes = runtimes;
        mIdentity = EndpointIdentityFactory.createDeviceIdentity(deviceTypeId, deviceId);
        mPlayer = new StandInPlayer(new StandInPlayer.Listener() {
            @Override
            public void onStatus(final JSONObject status) {
                broadcastStatus(status);
            }
        }, new StandInPlayer.DurationSource() {
            @Override
            public long getDurationMillis(final String asin) {
                final Long runtime = mRuntimes.get(asin);
                return runtime == null ? 0 : runtime;
            }
        });
        mWhisperLink = new StandInWhisperLink(deviceId, deviceName, deviceTypeId.hashCode());
        mWhisperLink.addService(SID_MESSAGING, new WhisperPlayMessaging.Processor(new WhisperPlayMessaging.Iface() {
            @Override
            public void send(final byte[] bytes) {
                onWhisperPlayMessage(StandInWhisperLink.CallerHolder.get(), bytes);
            }
        }));
        mWhisperLink.addService(SID_PLAYBACK_CONTROL, new WhisperPlayPlaybackControl.Processor(
                new WhisperPlayPlaybackControl.Iface() {
                    @Override
                    public void play() {
                        record("WHISPERPLAY", "play");
                        mPlayer.play();
                    }

                    @Override
                    public void pause() {
                        record("WHISPERPLAY", "pause");
                        mPlayer.pause();
                    }
                }));
        mWhisperLink.addService(SID_WIFI, new WifiCredSharingMagic.Processor<StandInWifiCredentials>(
                new StandInWifiCredentials(WIFI_SECRET, WIFI_SSID, WIFI_KEY)));
    }

    /**
     * @return the stand-in for the first primary-screen device of the catalogue data, not yet started
     */
    public static StandInDevice fromCatalogue() throws IOException {
        try {
            final JSONObject catalogue = new JSONObject(readCatalogue());
            final Map<String, Long> runtimes = new ConcurrentHashMap<String, Long>();
            final JSONArray titles = catalogue.getJSONArray("titles");
            for (int i = 0; i < titles.length(); i++) {
                final JSONObject title = titles.getJSONObject(i);
                if (title.optLong("runtime") > 0) {
                    runtimes.put(title.getString("asin"), title.getLong("runtime") * 60000L);
                }
            }
            final JSONArray devices = catalogue.getJSONArray("devices");
            for (int i = 0; i < devices.length(); i++) {
                final JSONObject device = devices.getJSONObject(i);
                if (device.optBoolean("primaryScreen")) {
                    return new StandInDevice(device.getString("deviceId"), device.getString("deviceTypeId"),
                            device.getString("deviceName"), runtimes);
                }
            }
        } catch (final JSONException e) {
            throw new IOException("The catalogue data cannot be read", e);
        }
        throw new IOException("The catalogue data lists no primary-screen device");
    }

    /** Joins the network: registers with the TComm gateway and announces itself to the discovery platform. */
    public synchronized StandInDevice start() throws IOException {
        return start(true);
    }

    /**
     * Joins the account's cloud messaging (TComm) only, as a device away from this device's network: the
     * discovery platform does not see it.
     */
    public synchronized StandInDevice startOnCloudOnly() throws IOException {
        return start(false);
    }

    private StandInDevice start(final boolean onLocalNetwork) throws IOException {
        if (mRunning) {
            return this;
        }
        LoopbackGateway.getInstance().registerMessageHandler(mIdentity, TCOMM_CHANNEL, new MessageHandler() {
            @Override
            public void onMessage(final EndpointIdentity sender, final Message message) {
                onTCommMessage(sender, message);
            }

            @Override
            public void onMessageFragment(final EndpointIdentity sender, final int index, final Message message,
                    final boolean last) {
            }
        });
        if (onLocalNetwork) {
            try {
                mWhisperLink.start();
            } catch (final TException e) {
                throw new IOException("The device's services cannot be served", e);
            }
        }
        mRunning = true;
        return this;
    }

    /** Leaves the network. */
    public synchronized void stop() {
        if (!mRunning) {
            return;
        }
        mRunning = false;
        LoopbackGateway.getInstance().deregisterMessageHandler(mIdentity, TCOMM_CHANNEL);
        mWhisperLink.stop();
        mPlayer.shutdown();
        mOutbox.shutdownNow();
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getDeviceTypeId() {
        return mDeviceTypeId;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    /** @return the device as the discovery platform announces it */
    public Device getWhisperLinkDevice() {
        return mWhisperLink.getDevice();
    }

    public StandInPlayer getPlayer() {
        return mPlayer;
    }

    /** @return the commands received so far, as "ROUTE:name" (ROUTE is TCOMM or WHISPERPLAY) */
    public List<String> getCommands() {
        synchronized (mCommands) {
            return new ArrayList<String>(mCommands);
        }
    }

    /** @return the details of the last setStatus message a device sent to this one, or null */
    public JSONObject getLastStatusReceived() {
        return mLastStatusReceived;
    }

    /**
     * Sends a command to the messaging service of a device on the network, as a remote controller does;
     * what the device answers comes back to this device's messaging service.
     *
     * @throws TException when the device is unknown or does not serve the messaging service
     */
    public void sendMessage(final String uuid, final JSONObject command) throws TException, JSONException {
        final JSONObject message = new JSONObject(command.toString());
        message.put("metricsContext", newMetricsContext(null));
        try {
            new WhisperPlayController(uuid).send(message);
        } catch (final TException | JSONException e) {
            throw e;
        } catch (final Exception e) {
            throw new TException(e);
        }
    }

    /**
     * Resumes (play) or pauses the playback of a device on the network through its playback control
     * service.
     *
     * @throws TException when the device is unknown or does not serve the playback control service
     */
    public void callPlaybackControl(final String uuid, final boolean play) throws TException {
        final TWhisperLinkTransport transport = mWhisperLink.connect(uuid, SID_PLAYBACK_CONTROL);
        try {
            final WhisperPlayPlaybackControl.Client client = new WhisperPlayPlaybackControl.Client(transport.getClientProtocol());
            if (play) {
                client.play();
            } else {
                client.pause();
            }
        } finally {
            transport.close();
        }
    }

    private void record(final String route, final String name) {
        Log.i(TAG, mDeviceName + " received " + name + " over " + route);
        synchronized (mCommands) {
            mCommands.add(route + ":" + name);
        }
    }

    private void onTCommMessage(final EndpointIdentity sender, final Message message) {
        try {
            final JSONObject command = new JSONObject(new String(readAll(message.getPayload()), StandardCharsets.UTF_8));
            onCommand(command, new TCommController(sender), "TCOMM");
        } catch (final IOException | JSONException e) {
            Log.w(TAG, "Unreadable TComm message from " + sender, e);
        }
    }

    private void onWhisperPlayMessage(final String callerUuid, final byte[] bytes) {
        try {
            final JSONObject command = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
            final JSONObject context = command.optJSONObject("metricsContext");
            final String uuid = context != null && context.has("deviceId") ? context.getString("deviceId") : callerUuid;
            onCommand(command, new WhisperPlayController(uuid), "WHISPERPLAY");
        } catch (final JSONException e) {
            Log.w(TAG, "Unreadable WhisperPlay message from " + callerUuid, e);
        }
    }

    private void onCommand(final JSONObject command, final Controller from, final String route) throws JSONException {
        final String name = command.optString("name");
        final JSONObject context = command.optJSONObject("metricsContext");
        from.setUserWatchSessionId(context == null ? null : context.optString("userWatchSessionId", null));
        record(route, name);
        if ("start".equals(name)) {
            // The sender of a title owns the session: its status goes to that controller.
            mControllers.clear();
        }
        if (PLAYBACK_COMMANDS.contains(name)) {
            mControllers.put(from.key(), from);
        }
        if ("setStatus".equals(name)) {
            mLastStatusReceived = command.optJSONObject("details");
        } else if ("start".equals(name)) {
            mPlayer.start(command.getString("asin"), command.optLong("startPosition"));
        } else if ("play".equals(name)) {
            mPlayer.play();
        } else if ("pause".equals(name)) {
            mPlayer.pause();
        } else if ("seek".equals(name)) {
            mPlayer.seek(command.getLong("startPosition"));
        } else if ("stop".equals(name)) {
            mPlayer.stop();
        } else if ("getStatus".equals(name)) {
            sendTo(from, new JSONObject().put("name", "setStatus").put("details", mPlayer.getStatus()));
        } else if ("requestSequenceNumber".equals(name)) {
            sendTo(from, new JSONObject().put("name", "consumeSequenceNumber")
                    .put("requestId", command.getString("requestId"))
                    .put("sequenceNumber", mPlayer.getLastSequenceNumber()));
        }
        // setStatus (the sender's own status), consumeSequenceNumber and cache need no answer.
    }

    private void broadcastStatus(final JSONObject status) {
        for (final Controller controller : mControllers.values()) {
            try {
                sendTo(controller, new JSONObject().put("name", "setStatus").put("details", status));
            } catch (final JSONException e) {
                Log.w(TAG, "Status not sent", e);
            }
        }
    }

    private JSONObject newMetricsContext(final String userWatchSessionId) throws JSONException {
        final JSONObject context = new JSONObject();
        context.put("messageId", UUID.randomUUID().toString());
        context.put("primitiveSessionId", mPrimitiveSessionId);
        context.putOpt("userWatchSessionId", userWatchSessionId);
        return context;
    }

    private void sendTo(final Controller controller, final JSONObject message) throws JSONException {
        message.put("metricsContext", newMetricsContext(controller.getUserWatchSessionId()));
        mOutbox.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    controller.send(message);
                } catch (final Exception e) {
                    Log.w(TAG, "Could not answer " + controller.key() + ": " + e);
                }
            }
        });
    }

    private static byte[] readAll(final InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[4096];
        for (int read = in.read(buffer); read >= 0; read = in.read(buffer)) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static String readCatalogue() throws IOException {
        try (InputStream in = StandInDevice.class.getResourceAsStream(CATALOGUE)) {
            if (in == null) {
                throw new IOException("No " + CATALOGUE + " on the class path");
            }
            return new String(readAll(in), StandardCharsets.UTF_8);
        }
    }

    /** A device that sent commands, answered by the route it used. */
    private abstract static class Controller {
        private volatile String mUserWatchSessionId;

        abstract String key();

        abstract void send(JSONObject message) throws Exception;

        String getUserWatchSessionId() {
            return mUserWatchSessionId;
        }

        void setUserWatchSessionId(final String userWatchSessionId) {
            mUserWatchSessionId = userWatchSessionId;
        }
    }

    /** Answers over TComm, to the endpoint that sent the commands. */
    private final class TCommController extends Controller {
        private final EndpointIdentity mEndpoint;

        TCommController(final EndpointIdentity endpoint) {
            mEndpoint = endpoint;
        }

        @Override
        String key() {
            return "TCOMM:" + mEndpoint;
        }

        @Override
        void send(final JSONObject message) {
            LoopbackGateway.getInstance().send(mIdentity, mEndpoint, TCOMM_CHANNEL,
                    MessageFactory.createMessage(ByteBuffer.wrap(message.toString().getBytes(StandardCharsets.UTF_8))));
        }
    }

    /** Answers over WhisperPlay, through the messaging service of the device that sent the commands. */
    private final class WhisperPlayController extends Controller {
        private final String mUuid;

        WhisperPlayController(final String uuid) {
            mUuid = uuid;
        }

        @Override
        String key() {
            return "WHISPERPLAY:" + mUuid;
        }

        @Override
        void send(final JSONObject message) throws Exception {
            final JSONObject context = message.getJSONObject("metricsContext");
            context.put("deviceId", mDeviceId);
            context.put("deviceTypeId", String.valueOf(getWhisperLinkDevice().getDeviceType()));
            context.put("deviceName", mDeviceName);
            final TWhisperLinkTransport transport = mWhisperLink.connect(mUuid, SID_MESSAGING);
            try {
                new WhisperPlayMessaging.Client(transport.getClientProtocol())
                        .send(message.toString().getBytes(StandardCharsets.UTF_8));
            } finally {
                transport.close();
            }
        }
    }
}
