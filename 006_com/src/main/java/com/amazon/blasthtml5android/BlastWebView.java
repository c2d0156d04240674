package com.amazon.blasthtml5android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.amazon.blasthtml5android.webview.SqliteBackedWebStorage;

import org.json.JSONObject;

/**
 * The web view that shows the BLAST page and joins it to Ruby, the native media player.
 *
 * <p>What the page sees:
 * <ul>
 * <li>{@code hawaii.sendMessage(json)} sends a message to Ruby (through the {@link RubyMessageBus});
 * Ruby's replies come back as calls of {@code window.onHawaiiMessage(json)}.</li>
 * <li>{@code hawaii.exitApp()} leaves the app.</li>
 * <li>{@code blastLocalStorage} is the page's key-value store ({@link SqliteBackedWebStorage}), one
 * per origin.</li>
 * <li>Remote-control keys arrive as {@code keydown}/{@code keyup} events with DOM key codes
 * ({@link BlastKeys}), and the app going to the foreground or background as an
 * {@code appStateSwitch} event whose {@code detail.foreground} tells which.</li>
 * </ul>
 */
public class BlastWebView extends WebView {

    private static final String TAG = BlastWebView.class.getSimpleName();

    public static final String HAWAII_INTERFACE = "hawaii";
    public static final String LOCAL_STORAGE_INTERFACE = "blastLocalStorage";
    public static final String REFRESH_TOKEN_KEY = "refreshToken";

    private static final String BLANK_PAGE = "about:blank";

    private final RubyMessageBus rubyMessageBus;
    private final UiThreadRunner uiThreadRunner;
    private final BlastEventListener blastEventListener;
    private final JavascriptEvaluator javascriptEvaluator;
    private final SqliteBackedWebStorage webStorage;
    private final SurfaceView surfaceView;
    private final PlayReady playReady = new PlayReady();

    /**
     * Passes Ruby's messages on to the page.
     */
    private final HawaiiMessageListener rubyMessageForwarder = new HawaiiMessageListener() {
        @Override
        public void onMessage(String message) {
            javascriptEvaluator.eval("window.onHawaiiMessage && window.onHawaiiMessage("
                    + JSONObject.quote(message) + ");");
        }

        @Override
        public void tick() {
            // The tick came from the page itself, so there is nothing to hand back.
        }
    };

    /**
     * Set when the page itself (not one of its resources) fails to load.
     */
    private boolean pageLoadError = false;

    public BlastWebView(Context context, RubyMessageBus rubyMessageBus, UiThreadRunner uiThreadRunner,
                        BlastEventListener blastEventListener) {
        super(context);

        this.rubyMessageBus = rubyMessageBus;
        this.uiThreadRunner = uiThreadRunner;
        this.blastEventListener = blastEventListener;
        this.javascriptEvaluator = new JavascriptEvaluator(uiThreadRunner, this);
        this.webStorage = new SqliteBackedWebStorage(context);

        // The page is transparent where it draws nothing, so the video surfaces behind it show.
        this.surfaceView = new SurfaceView(context);
        surfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        setBackgroundColor(Color.TRANSPARENT);

        // Keys reach the page only from the activity, through sendKeyDown and sendKeyUp.
        setFocusable(false);
        setFocusableInTouchMode(false);

        getSettings().setJavaScriptEnabled(true);
        getSettings().setMediaPlaybackRequiresUserGesture(false);
        addJavascriptInterface(new HawaiiBridge(), HAWAII_INTERFACE);
        addJavascriptInterface(webStorage, LOCAL_STORAGE_INTERFACE);
        setWebViewClient(new BlastWebViewClient());

        rubyMessageBus.addOnMessageListener(rubyMessageForwarder);
        int result = NativeHawaiiInterface.init(rubyMessageBus, new DeviceInformation(context), playReady,
                context.getFilesDir().getAbsolutePath());
        if (result != 0) {
            Log.e(TAG, "Ruby init failed with error " + result);
        }
    }

    /**
     * @return the surface kept between Ruby's video surface and the page
     */
    public View getSurfaceView() {
        return surfaceView;
    }

    /**
     * Tells the page that the app came to the foreground ({@code true}) or went to the background.
     */
    public void sendAppStateSwitchTrigger(boolean foreground) {
        javascriptEvaluator.eval("window.dispatchEvent(new CustomEvent('appStateSwitch', {detail: {foreground: "
                + foreground + "}}));");
    }

    /**
     * @param domKeyCode a DOM key code, see {@link BlastKeys#transform(int)}
     */
    public void sendKeyDown(int domKeyCode) {
        sendKeyEvent("keydown", domKeyCode);
    }

    /**
     * @param domKeyCode a DOM key code, see {@link BlastKeys#transform(int)}
     */
    public void sendKeyUp(int domKeyCode) {
        sendKeyEvent("keyup", domKeyCode);
    }

    private void sendKeyEvent(String type, int domKeyCode) {
        javascriptEvaluator.eval("(function(){var e=document.createEvent('Event');e.initEvent('" + type
                + "',true,true);e.keyCode=e.which=" + domKeyCode
                + ";(document.activeElement||document).dispatchEvent(e);})();");
    }

    /**
     * Puts the refresh token where the page reads it: {@code blastLocalStorage} of the page loaded.
     */
    public void copyRefreshTokenToLocalStorage(String refreshToken) {
        webStorage.setItem(REFRESH_TOKEN_KEY, refreshToken);
    }

    /**
     * Unhooks the page from Ruby and from its storage; {@link #destroy()} follows.
     */
    public void close() {
        rubyMessageBus.removeOnMessageListener(rubyMessageForwarder);
        removeJavascriptInterface(HAWAII_INTERFACE);
        removeJavascriptInterface(LOCAL_STORAGE_INTERFACE);
        webStorage.setActiveOrigin(null);
        playReady.shutdown();
    }

    /**
     * @return a name for the page's origin that is safe in a file name (for example
     *         "http_127.0.0.1_8080"), or null for a page without a host such as about:blank
     */
    static String getOriginName(String url) {
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null || uri.getHost() == null) {
            return null;
        }
        String origin = uri.getScheme() + "_" + uri.getHost();
        return uri.getPort() == -1 ? origin : origin + "_" + uri.getPort();
    }

    /**
     * The calls the page makes, on the web view's JavaScript thread.
     */
    public final class HawaiiBridge {

        @JavascriptInterface
        public void sendMessage(String message) {
            rubyMessageBus.sendMessage(message);
        }

        @JavascriptInterface
        public void exitApp() {
            uiThreadRunner.run(new Runnable() {
                @Override
                public void run() {
                    blastEventListener.onAppExit();
                }
            });
        }
    }

    private final class BlastWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            pageLoadError = false;
            webStorage.setActiveOrigin(getOriginName(url));
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The newer callback hands main-frame errors on to this one.
            Log.e(TAG, "Page load error " + errorCode + " (" + description + ") for " + failingUrl);
            pageLoadError = true;
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            if (request.isForMainFrame()) {
                Log.e(TAG, "Page load HTTP error " + errorResponse.getStatusCode() + " for " + request.getUrl());
                pageLoadError = true;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // about:blank is loaded only to stop the page when the activity goes away.
            if (BLANK_PAGE.equals(url)) {
                return;
            }
            blastEventListener.onPageLoaded(pageLoadError);
            if (!pageLoadError) {
                OAuthMigration.runBlastMigration(getContext(), BlastWebView.this);
            }
        }
    }
}
