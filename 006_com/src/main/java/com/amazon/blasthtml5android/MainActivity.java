package com.amazon.blasthtml5android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import com.amazon.blasthtml5android.intents.DeepLinkIntents;
import com.amazon.blasthtml5android.recommendations.Title;
import com.google.common.base.Optional;

import org.apache.commons.lang3.StringUtils;

public class MainActivity extends Activity implements BlastEventListener, RubySurfaceViewListener {

    private static final String TAG = "MainActivity";

    private static final float BLAST_SCREEN_HEIGHT = 1080.0f;

    public static final String GEOLOCATION_OVERRIDE_EXTRA = "com.amazon.aiv.GEOLOCATION_OVERRIDE";

    private BlastWebView blastWebView;
    private RubySurfaceView rubySurfaceView;

    /**
     * Reference to frame layout that contains {@code #rubySurfaceView},
     * the surface view of {@code #blastWebView} and {@code #blastWebView}.  We keep this
     * reference to allow us to set this container on the activity once we detect
     * that blast has been successfully loaded.
     */
    private FrameLayout frameLayout;

    private RubyStateTracker rubyStateTracker;
    private RubyController rubyController;
    private SleepPreventionHandler sleepPreventionHandler;

    // boolean which indicates whereas an error page is rendered and shown to user
    private boolean renderingOffLineError = false;

    private Button retryButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");

        BrowserBasedBlastApplication application = (BrowserBasedBlastApplication)this.getApplication();
        RubyMessageBus rubyMessageBus = application.getRubyMessageBus();
        rubyStateTracker = application.getRubyStateTracker();
        rubyController = application.getRubyController();

        // Precondition: the player must be stopped on every fresh create. Otherwise creation
        // aborts.
        if (RubyStateTracker.State.stopped != rubyStateTracker.getCurrentState()){
            throw new IllegalStateException("Ruby was not 'stopped' on BLAST app start");
        }

        // Marks the window secure, so its content is kept out of screenshots and non-secure
        // displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        final UiThreadRunner uiThreadRunner = new UiThreadRunner(this);

        blastWebView = new BlastWebView(application, rubyMessageBus, uiThreadRunner, this);
        rubySurfaceView = new RubySurfaceView(application, uiThreadRunner, getWindowManager(), this);

        // Pass the intent used to start the application into blastWebView.
        loadPageForIntent(getIntent());

        // FrameLayout to hold all the content
        frameLayout = new FrameLayout(application);
        // The layout is built here but shown only from onPageLoaded. The splash stays up until
        // then.
        frameLayout.setBackgroundResource(R.color.black);
        // The order of addView sets the z-order. The video surface is at the back, then the web
        // view's surface view, and the web view is on top.
        frameLayout.addView(rubySurfaceView);
        frameLayout.addView(blastWebView.getSurfaceView());
        frameLayout.addView(blastWebView);

        // Before adding frameLayout to our activity, we add a splash screen
        setContentView(R.layout.splash);

        // The SleepPreventionHandler follows the player state to keep the device from sleeping during playback.
        sleepPreventionHandler = new SleepPreventionHandler(uiThreadRunner, getWindow());
        rubyStateTracker.addPlayerStateChangeListener(sleepPreventionHandler);

        // Scaling up video to fullscreen
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        // The cast holds only because the view was already added to a FrameLayout above. Moving
        // this before addView would break it.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rubySurfaceView.getLayoutParams();
        lp.width = screenSize.x;
        lp.height = screenSize.y;
        lp.gravity = Gravity.CENTER;
        rubySurfaceView.setLayoutParams(lp);
    }

    @Override
    public void onStart() {

        super.onStart();

        Log.d(TAG, "onStart");
        blastWebView.sendAppStateSwitchTrigger(true);
    }

    @Override
    public void onResume() {

        super.onResume();

        Log.d(TAG, "onResume");
        rubyController.play();
    }

    @Override
    public void onPause() {

        super.onPause();

        Log.d(TAG, "onPause");

        rubyController.pause();
    }

    @Override
    public void onStop() {

        Log.d(TAG, "onStop");
        // Tells the page the app is going to the background before the framework stops the
        // activity.
        blastWebView.sendAppStateSwitchTrigger(false);

        super.onStop();
    }

    @Override
    public void onDestroy() {

        Log.d(TAG, "onDestroy");

        // Load about:blank to stop any pending content loading before the WebView is torn down.
        blastWebView.loadUrl("about:blank");
        // Then close and destroy the WebView.
        blastWebView.close();
        blastWebView.destroy();
        rubyStateTracker.removePlayerStateChangeListener(sleepPreventionHandler);
        rubyController.shutdown();

        blastWebView = null;
        rubySurfaceView = null;
        rubyStateTracker = null;
        frameLayout = null;

        System.gc();

        super.onDestroy();
    }

    private Optional<String> getGeolocationOverride(Intent intent) {
        return Optional.fromNullable(intent.getStringExtra(GEOLOCATION_OVERRIDE_EXTRA));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Setting the new intent for the Activity.
        setIntent(intent);

        // We let the activity be recreated in response to a deeplink intent or
        // when a geolocation override has been provided.
        if (DeepLinkIntents.isDeeplink(intent) || intent.hasExtra(GEOLOCATION_OVERRIDE_EXTRA)) {
            this.recreate();
        }
    }

    private void loadPageForIntent(Intent intent) {
        Optional<Title> title = Optional.fromNullable(DeepLinkIntents.getTitle(intent));
        Optional<String> geolocationOverride = getGeolocationOverride(intent);

        // Build the BLAST URL from the resources and the intent data.
        Uri blastUrl = buildBlastUrl(geolocationOverride, title);

        Log.d(TAG, "Loading URL: " + blastUrl);

        blastWebView.loadUrl(blastUrl.toString());
    }

    private Uri buildBlastUrl(final Optional<String> geolocationOverride,
                              final Optional<Title> title) {
        final String atvEndpoint = getString(R.string.atv_endpoint);
        final String blastPath = getString(R.string.blast_client_path);
        final String dtid = getString(R.string.device_type_id);
        final String[] blastClientParameters = getResources().getStringArray(R.array.blast_client_parameters);

        // Query order is deviceTypeID, then the client parameters in array order, then
        // geoLocation. A deep-link title goes into the fragment, not the query.
        final Uri.Builder uriBuilder = Uri.parse(atvEndpoint).buildUpon().path(blastPath);

        // Try the device type id parameter.
        if (StringUtils.isEmpty(dtid)) {
            Log.e(TAG, "Device Type ID is empty. It is expected to be specified in the resource file for the certain kind of device");
        }
        else {
            uriBuilder.appendQueryParameter("deviceTypeID", dtid);
        }

        // Add all the blast client parameters.
        for (String blastClientParameter : blastClientParameters) {

            // Splits at the first '='. "a=b" gives key a and value b, and "a=b=c" gives key a and
            // value "b=c". "=b", "a=" and "ab" are logged and skipped.
            final int equalIndex = blastClientParameter.indexOf('=');
            if ((equalIndex > 0) && (equalIndex < (blastClientParameter.length() - 1))) {

                uriBuilder.appendQueryParameter(blastClientParameter.substring(0, equalIndex),
                                                blastClientParameter.substring(equalIndex + 1));
            }
            else {

                final String errorMessage = "Invalid blast client parameter :" + blastClientParameter +
                        ". A blast client parameter must match the pattern of \"key=value\"";
                Log.e(TAG, errorMessage);
            }
        }

        if (geolocationOverride.isPresent()) {
            uriBuilder.appendQueryParameter("geoLocation", geolocationOverride.get());
        }
        if (title.isPresent()) {
            Title titleGot = title.get();
            uriBuilder.fragment(titleGot.getTitleDeepLinkParameter());
        }

        return uriBuilder.build();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean isKnownKey = false;

        // handle the Back key - if the BLAST error page is displayed, this will terminate the activity
        if (renderingOffLineError && keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            System.exit(0);
        }

        // BLAST keys are forwarded to the web view unless the error page is shown.
        if (!renderingOffLineError && BlastKeys.isBlastKeyCode(keyCode)) {

            blastWebView.sendKeyDown(BlastKeys.transform(keyCode));

            isKnownKey = true;
        }

        return isKnownKey;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        boolean isKnownKey = false;

        // Unlike key down, key up is forwarded even while the error page is shown.
        if (BlastKeys.isBlastKeyCode(keyCode)) {

            blastWebView.sendKeyUp(BlastKeys.transform(keyCode));

            isKnownKey = true;
        }

        return isKnownKey;
    }

    @Override
    public void onAppExit() {

        Log.d(TAG, "onAppExit");

        finish();
    }

    @Override
    public void onPageLoaded(boolean error) {

        Log.d(TAG, "onPageLoaded error " + error);

        if (error) {
            showOfflineErrorPage();
        }
        else {

            // display the video view and web view
            setContentView(frameLayout);
            // Cleared so later BLAST keys reach the web view again.
            renderingOffLineError = false;
        }
    }

    private void showOfflineErrorPage() {

        // inflate Blast error page layout and set it to display
        final View errorPageView = View.inflate(this, R.layout.blast_error_page, null);
        retryButton = (Button) errorPageView.findViewById(R.id.button_retry);
        retryButton.requestFocus();
        setContentView(errorPageView);

        // While this is set, Back exits the app and BLAST key downs are not forwarded.
        this.renderingOffLineError = true;
    }

    public void retryLastRequest(View unusedView) {

        // display Spinner and wait for app to load
        setContentView(R.layout.splash);

        // unless the activity is finishing, reload the page for the current intent
        if (!isFinishing()) {
            // Add a short pause so the Spinner displays visibly
            new Handler(Looper.getMainLooper()).postDelayed(RETRY_APP_LOAD_RUNNABLE, 300);
        }
    }

    private final Runnable RETRY_APP_LOAD_RUNNABLE = new Runnable() {
        @Override
        public void run() {
            // The post runs later, so the activity may have finished or been destroyed by then.
            // The check is repeated here.
            if (!MainActivity.this.isFinishing() && !MainActivity.this.isDestroyed()) {
                loadPageForIntent(MainActivity.this.getIntent());
            }
        }
    };

    @Override
    public void onRubySurfaceCreated() {

        Log.d(TAG, "onRubySurfaceCreated");

        blastWebView.sendAppStateSwitchTrigger(true);

        // Ensuring a consistent startup state: Resetting our Ruby state tracker to ensure we start
        // out with player state stopped.
        rubyStateTracker.reset();
    }

    @Override
    public void onRubySurfaceChanged() {

        Log.d(TAG, "onRubySurfaceChanged");
    }

    @Override
    public void onRubySurfaceDestroyed() {

        Log.d(TAG, "onRubySurfaceDestroyed");

        blastWebView.sendAppStateSwitchTrigger(false);
        // Ensuring a consistent shutdown state: Resetting our Ruby state tracker to ensure we start
        // out with player state stopped on the next activity start.
        rubyStateTracker.reset();
    }
}
