package com.amazon.avod;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.IntentService;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.TextView;

import com.amazon.avod.config.HttpClientConfig;

import dalvik.system.PathClassLoader;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.CertificateFactory;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.internal.DefaultManifestFactory;
import org.robolectric.internal.ManifestFactory;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import stubs.catalogue.CatalogueServer;

/**
 * The app's start command: as Android would, it starts the manifest's Application (Robolectric does)
 * and then its launcher activity, or the component named by -Dstart.component (with -Dstart.action,
 * -Dstart.data, -Dstart.extras=k=v,k2=v2), against the local catalogue server, and prints what the
 * screen shows before and after the loads. Activities and services that the app starts meanwhile are
 * started too, as Android would. -Dstart.app=blast or -Dstart.app=blasthtml5 starts one of the two small apps
 * of 006_com instead of the main one (see {@link Runner}).
 *
 * <pre>mvn -B -q verify -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false</pre>
 */
@RunWith(StartApp.Runner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {StartApp.BindingContext.class, StartApp.LoadingWebView.class, StartApp.WifiLockShadow.class})
public class StartApp {
    private static final long WAIT_MILLIS = Long.getLong("start.waitMillis", 60000);
    private static final long QUIET_MILLIS = Long.getLong("start.quietMillis", 5000);

    @Test
    public void start() throws Exception {
        run();
    }

    /** @return the last screen's views as printed; the started activity is in {@link #sActivity}. */
    public static String run() throws Exception {
        // On Wi-Fi, as a device at home is: the player streams on Wi-Fi only, by default.
        final Application app = startAppOnWifi();
        final String name = System.getProperty("start.component");
        final Intent intent = name == null
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent(System.getProperty("start.action")).setClassName(app, name);
        if (System.getProperty("start.data") != null) {
            intent.setData(Uri.parse(System.getProperty("start.data")));
        }
        for (final String pair : System.getProperty("start.extras", "").split(",")) {
            final String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                intent.putExtra(kv[0], kv[1].matches("true|false") ? (Serializable) Boolean.valueOf(kv[1]) : kv[1]);
            }
        }
        return start(intent);
    }

    /**
     * Starts the catalogue server, then the app's Application, with its endpoint setting pointed at the server.
     * Once a JVM: the app's process-wide state is made once, as on a device.
     */
    public static Application startApp() throws Exception {
        // The server is up before the Application starts, and the setting is in place before its first request.
        // -Dcatalogue.port: the port that the app's build names for the server (see Runner); any free one otherwise.
        final String serverUrl = CatalogueServer.start(Integer.getInteger("catalogue.port", 0));
        listDecoders();
        final Application app = RuntimeEnvironment.getApplication();
        if (app instanceof TVApplication) {
            HttpClientConfig.getInstance().setServerUrl(serverUrl);
        }
        // The blast app's setting of its server config service is its manifest's ConfigEndPointDomain.
        final Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
        if (metaData != null && metaData.containsKey("ConfigEndPointDomain")) {
            metaData.putString("ConfigEndPointDomain", serverUrl.substring(0, serverUrl.indexOf("/cdp/")));
        }
        BindingContext.sServices.clear();
        setUpMediaPlayer();
        if (System.getProperty("start.signature") != null) {
            sign(System.getProperty("start.signature"));
        }
        return app;
    }

    /**
     * Sets the host's media player up as a device's is for the ad clips that the catalogue server serves (Robolectric's
     * plays a data source only when told what it holds): a clip, the server's stream manifest as the ad cache keeps it
     * or as the server serves it, plays for the manifest's duration; a source that holds none can't be opened.
     */
    public static void setUpMediaPlayer() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try (InputStream in = new URL(ReflectionHelpers.<String>getField(source, "dataSource")).openStream()) {
                final Matcher duration = Pattern.compile("<SmoothStreamingMedia [^>]*Duration=\"(\\d+)\"")
                        .matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                // The manifest's duration counts 100 ns units.
                return duration.find()
                        ? new ShadowMediaPlayer.MediaInfo((int) (Long.parseLong(duration.group(1)) / 10_000), 0) : null;
            } catch (final IOException e) {
                return null;
            }
        });
    }

    /** Starts the app (see {@link #startApp()}) on a Wi-Fi network, as the player and second screen ask for. */
    public static Application startAppOnWifi() throws Exception {
        final Application app = startApp();
        connect(ConnectivityManager.TYPE_WIFI);
        return app;
    }

    /**
     * Lists the device's decoders in the host's codec list, as on a device with this player: those of the streams
     * that the renderer stand-in plays, H.264 video (High profile, up to 1080p) and AAC audio. None for HEVC,
     * ultra HD or E-AC-3: the catalogue serves none of those.
     */
    private static void listDecoders() {
        final MediaCodecInfo.CodecProfileLevel avcHigh = new MediaCodecInfo.CodecProfileLevel();
        avcHigh.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        avcHigh.level = MediaCodecInfo.CodecProfileLevel.AVCLevel41;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.android.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080))
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[] {avcHigh})
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible})
                        .build())
                .build());
        final MediaCodecInfo.CodecProfileLevel aacLc = new MediaCodecInfo.CodecProfileLevel();
        aacLc.profile = MediaCodecInfo.CodecProfileLevel.AACObjectLC;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.android.aac.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 48000, 2))
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[] {aacLc})
                        .build())
                .build());
    }

    /** Puts the device on a connected network of the type given ({@code ConnectivityManager.TYPE_...}), as Android tells it. */
    public static void connect(final int networkType) {
        final Application app = RuntimeEnvironment.getApplication();
        final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, networkType, 0,
                true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        shadowOf(connectivity).setNetworkInfo(networkType, network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Installs the app as signed with the certificate of a PEM file on the class path, as a device's installer does
     * for a signed package (Robolectric's package has no signatures). -Dstart.signature=NAME does it at the start.
     */
    public static void sign(final String certificate) throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        try (InputStream in = StartApp.class.getClassLoader().getResourceAsStream(certificate)) {
            final byte[] der = CertificateFactory.getInstance("X.509").generateCertificate(in).getEncoded();
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                    new Signature[] {new Signature(der)};
        }
    }

    /**
     * Starts the activity, service, receiver or provider of the manifest that the intent names, as Android would,
     * and lets the app's loads finish. An instrumentation of the manifest gets the extras as its arguments, before
     * the Application starts.
     *
     * @return the last screen's views as printed; the started activity is in {@link #sActivity}
     */
    public static String start(final Intent intent) throws Exception {
        final Class<?> type = Class.forName(intent.getComponent().getClassName());
        System.out.println("Starting " + intent);
        if (Instrumentation.class.isAssignableFrom(type)) {
            // As `am instrument -e key value` does, before the Application starts: the arguments come as strings.
            final Bundle arguments = new Bundle();
            for (final String key : intent.getExtras() == null ? Collections.<String>emptySet() : intent.getExtras().keySet()) {
                arguments.putString(key, String.valueOf(intent.getExtras().get(key)));
            }
            type.asSubclass(Instrumentation.class).getConstructor().newInstance().onCreate(arguments);
            return "";
        }
        final Application app = RuntimeEnvironment.getApplication();
        if (Activity.class.isAssignableFrom(type)) {
            startActivity(intent);
        } else if (Service.class.isAssignableFrom(type)) {
            final ServiceController<?> service =
                    Robolectric.buildService(type.asSubclass(Service.class), intent).create();
            if (service.get() instanceof IntentService) {
                service.startCommand(0, 1);
            } else {
                service.bind();
            }
        } else if (BroadcastReceiver.class.isAssignableFrom(type)) {
            // Ordered, as a client that waits for the receiver's answer sends it: the answer lands in sBroadcastResult.
            sBroadcastResult = null;
            app.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent result) {
                    sBroadcastResult = getResultExtras(true);
                }
            }, null, Activity.RESULT_OK, null, null);
        } else {
            // The query's projection, selection and selection arguments come from the extras of those names (';' parts).
            try (Cursor rows = app.getContentResolver().query(intent.getData(), parts(intent.getStringExtra("projection")),
                    intent.getStringExtra("selection"), parts(intent.getStringExtra("selectionArgs")), null)) {
                while (rows != null && rows.moveToNext()) {
                    final StringBuilder row = new StringBuilder();
                    for (int i = 0; i < rows.getColumnCount(); i++) {
                        row.append(i == 0 ? "" : ", ").append(rows.getColumnName(i)).append('=')
                                .append(rows.getType(i) == Cursor.FIELD_TYPE_BLOB ? "<blob>" : rows.getString(i));
                    }
                    System.out.println(row);
                }
            }
        }
        System.out.println("Screen at start:\n" + screen());
        return settle();
    }

    /**
     * Lets the main looper and the app's background work run until the screen is quiet (bounded), starting the
     * activities and services that the app starts meanwhile; for use after a click too.
     *
     * @return the last screen's views as printed
     */
    public static String settle() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        String last = "";
        final long end = System.currentTimeMillis() + WAIT_MILLIS;
        for (long stableSince = System.currentTimeMillis(); System.currentTimeMillis() < end
                && System.currentTimeMillis() - stableSince < QUIET_MILLIS; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            final Intent next = shadowOf(app).getNextStartedActivity();
            // An implicit intent goes to the manifest's activity whose intent filter takes it, as Android resolves it.
            final ResolveInfo resolved = next == null || next.getComponent() != null ? null
                    : app.getPackageManager().resolveActivity(next, PackageManager.MATCH_DEFAULT_ONLY);
            final Intent target = resolved == null ? next
                    : new Intent(next).setClassName(resolved.activityInfo.packageName, resolved.activityInfo.name);
            if (target != null && target.getComponent() != null
                    && target.getComponent().getPackageName().equals(app.getPackageName())) {
                System.out.println("Starting " + target);
                final Activity caller = sActivity;
                final ShadowActivity.IntentForResult forResult =
                        caller == null ? null : shadowOf(caller).peekNextStartedActivityForResult();
                // As Android does, the activity on screen pauses when another starts over it.
                if (caller != null && caller.isResumed()) {
                    CONTROLLERS.get(caller).pause();
                }
                startActivity(target);
                if (forResult != null && forResult.intent.filterEquals(next)) {
                    shadowOf(caller).getNextStartedActivityForResult();
                    RESULT_CALLERS.push(new Object[] {caller, next, sActivity});
                }
            }
            // As Android does, a finished activity that was started for a result hands it to its caller, which returns
            // to the screen and resumes.
            if (!RESULT_CALLERS.isEmpty() && RESULT_CALLERS.peek()[2] == sActivity && sActivity.isFinishing()) {
                final Object[] call = RESULT_CALLERS.pop();
                System.out.println("Result " + shadowOf(sActivity).getResultCode() + " to " + call[0]);
                shadowOf((Activity) call[0]).receiveResult((Intent) call[1], shadowOf(sActivity).getResultCode(),
                        shadowOf(sActivity).getResultIntent());
                sActivity = (Activity) call[0];
                CONTROLLERS.get(sActivity).resume();
            }
            final Intent service = shadowOf(app).getNextStartedService();
            if (service != null && service.getComponent() != null) {
                System.out.println("Starting service " + service);
                Robolectric.buildService(serviceClass(service.getComponent().getClassName()), service)
                        .create().startCommand(0, 1);
            }
            final String now = screen();
            if (!now.equals(last)) {
                last = now;
                stableSince = System.currentTimeMillis();
            }
        }
        System.out.println("Screen after loading:\n" + last);
        System.out.println("Requests the catalogue server could not answer: " + CatalogueServer.getUnknownRequests());
        return last;
    }

    /**
     * The user leaves the activity on screen for another app's screen (a sign-in screen, the device's settings) and comes
     * back to it: Android pauses, stops, restarts and resumes it. Then runs the main looper's due work.
     */
    public static void leaveAndReturn() {
        CONTROLLERS.get(sActivity).pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The result extras of the last ordered broadcast that {@link #start} sent to a receiver, once it answered. */
    public static Bundle sBroadcastResult;

    private static String[] parts(final String value) {
        return value == null ? null : value.split(";", -1);
    }

    /** The activities waiting for a result: {caller, the intent it started, the activity started}, last on top. */
    private static final Deque<Object[]> RESULT_CALLERS = new ArrayDeque<>();

    /** The activity on screen (the last one started). */
    public static Activity sActivity;

    /** The controllers of the activities started, which run their lifecycle as Android would. */
    private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new HashMap<>();

    /**
     * Starts the activity of the intent, as Android would: an activity on screen whose launch mode is singleTop and
     * that is of the intent's class gets the intent instead (paused, then resumed).
     */
    public static void startActivity(final Intent intent) throws Exception {
        final String name = intent.getComponent().getClassName();
        if (sActivity != null && sActivity.getClass().getName().equals(name) && !sActivity.isFinishing()
                && sActivity.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode
                        == ActivityInfo.LAUNCH_SINGLE_TOP) {
            final ActivityController<? extends Activity> top = CONTROLLERS.get(sActivity);
            if (sActivity.isResumed()) {
                top.pause();
            }
            top.newIntent(intent).resume();
            return;
        }
        final ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
        sActivity = controller.get();
        CONTROLLERS.put(sActivity, controller);
    }

    private static Class<? extends Service> serviceClass(final String name) {
        try {
            return Class.forName(name).asSubclass(Service.class);
        } catch (final ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs a test class against one of the apps of 006_com: the main app, or the one that the class's
     * {@code @Config(manifest = NAME)} or else -Dstart.app=NAME names (blast, blasthtml5), whose manifest and
     * resource package com/android/tools/test_config-NAME.properties gives.
     */
    public static class Runner extends RobolectricTestRunner {
        public Runner(final Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected ManifestFactory getManifestFactory(final Config config) {
            final String app = Config.DEFAULT_MANIFEST_NAME.equals(config.manifest())
                    ? System.getProperty("start.app") : config.manifest();
            if (app == null) {
                return super.getManifestFactory(config);
            }
            final Properties properties = new Properties();
            try (InputStream in = Runner.class.getResourceAsStream("/com/android/tools/test_config-" + app + ".properties")) {
                if (in == null) {
                    throw new IllegalArgumentException("No app " + app);
                }
                properties.load(in);
            } catch (final IOException e) {
                throw new IllegalStateException(e);
            }
            if (properties.containsKey("server_resource")) {
                buildWithServer(properties);
            }
            final ManifestFactory factory = new DefaultManifestFactory(properties);
            return appConfig -> factory.identify(new Config.Builder(appConfig).setManifest(Config.DEFAULT_MANIFEST_NAME).build());
        }

        /**
         * Builds the app's resource package (aapt) with the string of its build that addresses its server (its
         * server_resource) naming the catalogue server on a free loopback port, which -Dcatalogue.port hands the server.
         */
        private static synchronized void buildWithServer(final Properties properties) {
            if (System.getProperty("catalogue.port") == null) {
                try {
                    final int port;
                    try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                        port = socket.getLocalPort();
                    }
                    final Path dir = Files.createTempDirectory("app-resources");
                    Files.createDirectories(dir.resolve("res/values"));
                    Files.write(dir.resolve("res/values/server.xml"), ("<resources><string name=\""
                            + properties.getProperty("server_resource") + "\">http://127.0.0.1:" + port
                            + "</string></resources>").getBytes(StandardCharsets.UTF_8));
                    final Process aapt = new ProcessBuilder("aapt", "package", "-f", "--auto-add-overlay",
                            "-M", properties.getProperty("android_merged_manifest"), "-S", dir.resolve("res").toString(),
                            "-S", properties.getProperty("res_dir"), "-I", properties.getProperty("framework_res"),
                            "-F", dir.resolve("resources.ap_").toString()).inheritIO().start();
                    if (aapt.waitFor() != 0) {
                        throw new IllegalStateException("aapt failed for " + properties);
                    }
                    System.setProperty("catalogue.apk", dir.resolve("resources.ap_").toString());
                    System.setProperty("catalogue.port", String.valueOf(port));
                } catch (final IOException | InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            properties.setProperty("android_resource_apk", System.getProperty("catalogue.apk"));
        }
    }

    /**
     * Loads a page as a device's web view does, over the network: it tells the web view's client of the load's start, of
     * an HTTP or network error of the page itself, and of its finish (Robolectric's web view loads nothing). No script
     * of the page runs.
     */
    @Implements(WebView.class)
    public static class LoadingWebView extends ShadowWebView {
        @RealObject
        private WebView mWebView;

        @Implementation
        @Override
        protected void loadUrl(final String url) {
            super.loadUrl(url);
            final WebViewClient client = getWebViewClient() == null ? new WebViewClient() : getWebViewClient();
            final Handler main = new Handler(Looper.getMainLooper());
            main.post(() -> client.onPageStarted(mWebView, url, null));
            new Thread(() -> {
                try {
                    final HttpURLConnection connection = url.startsWith("http") ? (HttpURLConnection) new URL(url).openConnection() : null;
                    final int status = connection == null ? 200 : connection.getResponseCode();
                    if (status >= 400) {
                        final WebResourceResponse response = new WebResourceResponse("text/html", "UTF-8", status,
                                connection.getResponseMessage(), null, connection.getErrorStream());
                        main.post(() -> client.onReceivedHttpError(mWebView, mainFrame(url), response));
                    }
                } catch (final IOException e) {
                    main.post(() -> client.onReceivedError(mWebView, mainFrame(url), new WebResourceError() {
                        @Override
                        public int getErrorCode() {
                            return WebViewClient.ERROR_CONNECT;
                        }

                        @Override
                        public CharSequence getDescription() {
                            return String.valueOf(e);
                        }
                    }));
                }
                main.post(() -> client.onPageFinished(mWebView, url));
            }, "LoadingWebView").start();
        }

        private static WebResourceRequest mainFrame(final String url) {
            return new WebResourceRequest() {
                @Override
                public Uri getUrl() {
                    return Uri.parse(url);
                }

                @Override
                public boolean isForMainFrame() {
                    return true;
                }

                @Override
                public boolean isRedirect() {
                    return false;
                }

                @Override
                public boolean hasGesture() {
                    return false;
                }

                @Override
                public String getMethod() {
                    return "GET";
                }

                @Override
                public Map<String, String> getRequestHeaders() {
                    return Collections.emptyMap();
                }
            };
        }
    }

    /**
     * Binds as Android does: the first bind to a service of the manifest creates it; each bind gets its binder; a bind
     * to a package that isn't installed fails.
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class BindingContext extends ShadowContextImpl {
        static final Map<String, Service> sServices = new HashMap<>();
        private static ClassLoader sAppClassLoader;

        /** The app's class loader is a PathClassLoader, as on a device; it loads the app's classes through Robolectric's. */
        @Implementation
        protected ClassLoader getClassLoader() {
            synchronized (BindingContext.class) {
                if (sAppClassLoader == null) {
                    sAppClassLoader = new PathClassLoader("", StartApp.class.getClassLoader());
                }
                return sAppClassLoader;
            }
        }

        @Implementation
        @Override
        protected boolean bindService(final Intent intent, final ServiceConnection connection, final int flags) {
            final PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
            final ResolveInfo info = packages.resolveService(intent, 0);
            if (info == null && intent.getComponent() != null) {
                // A service of a package that isn't installed can't be bound.
                try {
                    packages.getPackageInfo(intent.getComponent().getPackageName(), 0);
                } catch (final PackageManager.NameNotFoundException e) {
                    return false;
                }
            }
            if (info == null) {
                return super.bindService(intent, connection, flags);
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                // Creating a service runs the main looper, where the service may bind another: no computeIfAbsent.
                Service service = sServices.get(info.serviceInfo.name);
                if (service == null) {
                    service = Robolectric.buildService(serviceClass(info.serviceInfo.name), intent).create().get();
                    sServices.put(info.serviceInfo.name, service);
                }
                connection.onServiceConnected(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name),
                        service.onBind(intent));
            });
            return true;
        }
    }

    /**
     * A Wi-Fi lock prints as on a device: Robolectric's lock has no binder, and the platform's toString locks on it
     * (the app logs its locks when a download or playback takes one).
     */
    @Implements(android.net.wifi.WifiManager.WifiLock.class)
    public static class WifiLockShadow extends ShadowWifiManager.ShadowWifiLock {
        @Implementation
        @Override
        public String toString() {
            return "WifiLock{held=" + isHeld() + "}";
        }
    }

    /**
     * Taps, as a user would, the view that shows the text on the topmost window that shows it (an activity, a dialog or
     * a popup): the nearest of the view and its parents that takes clicks (or the list row that holds it), which must be
     * enabled. Then runs the main looper's due work.
     *
     * @return the view tapped
     */
    public static View click(final String text) {
        final List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(sActivity.getWindowManager())).getViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = find(windows.get(i), text);
            while (view != null && !view.hasOnClickListeners() && !(view.getParent() instanceof AdapterView)) {
                view = view.getParent() instanceof View ? (View) view.getParent() : null;
            }
            if (view != null) {
                if (!view.isEnabled()) {
                    throw new AssertionError("\"" + text + "\" is disabled:\n" + screen());
                }
                if (view.hasOnClickListeners()) {
                    view.performClick();
                } else {
                    // A row of a list (or grid) takes the click through its list, as a tap on it does.
                    final AdapterView<?> list = (AdapterView<?>) view.getParent();
                    final int position = list.getPositionForView(view);
                    list.performItemClick(view, position, list.getItemIdAtPosition(position));
                }
                shadowOf(Looper.getMainLooper()).idle();
                return view;
            }
        }
        throw new AssertionError("Nothing on screen shows \"" + text + "\":\n" + screen());
    }

    private static View find(final View view, final String text) {
        if (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            final View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Lets the main looper and background work run until the app starts an activity (bounded), and returns its intent
     * without starting it (see {@link #start}); null when it starts none.
     */
    public static Intent nextStartedActivity() throws InterruptedException {
        final long end = System.currentTimeMillis() + WAIT_MILLIS;
        for (Intent next = null; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        return null;
    }

    public static String screen() {
        final StringBuilder out = new StringBuilder();
        if (sActivity != null) {
            out.append(sActivity.getClass().getSimpleName()).append(sActivity.isFinishing() ? " (finishing)\n" : "\n");
            print(sActivity.getWindow().getDecorView(), 1, out);
        }
        final Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("Dialog\n");
            print(dialog.getWindow().getDecorView(), 1, out);
        }
        return out.toString();
    }

    private static void print(final View view, final int depth, final StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        out.append("  ".repeat(depth)).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (final RuntimeException e) {
                out.append(" #").append(Integer.toHexString(view.getId()));
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), depth + 1, out);
            }
        }
    }
}
