package com.amazon.blasthtml5android;

import android.app.Application;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * The Application of the BLAST HTML5 shell. It holds the one message bus between the page and Ruby,
 * the native media player, for the whole process, with the tracker of Ruby's player state and the
 * controller that sends Ruby its player commands.
 */
public class BrowserBasedBlastApplication extends Application {

    private static final String TAG = BrowserBasedBlastApplication.class.getSimpleName();

    private RubyMessageBus rubyMessageBus;
    private RubyStateTracker rubyStateTracker;
    private RubyController rubyController;

    @Override
    public void onCreate() {
        super.onCreate();

        rubyMessageBus = new RubyMessageBus();
        rubyStateTracker = new RubyStateTracker();
        rubyController = new RubyController(rubyMessageBus);

        // Ruby's messages reach the tracker, and the tracker's state changes reach the controller,
        // which gates play and pause on them.
        rubyMessageBus.addOnMessageListener(rubyStateTracker);
        rubyStateTracker.addPlayerStateChangeListener(rubyController);

        // Ruby validates HTTPS trust against the CA bundle under its data directory, the same
        // directory BlastWebView hands to Ruby on init.
        RubyCertificateManager certificateManager = new RubyCertificateManager(getAssets(),
                PreferenceManager.getDefaultSharedPreferences(this), getFilesDir().getAbsolutePath());
        if (!certificateManager.updateRubyCaBundle()) {
            Log.e(TAG, "CA bundle not installed; Ruby keeps the one it had");
        }
    }

    public RubyMessageBus getRubyMessageBus() {
        return rubyMessageBus;
    }

    public RubyStateTracker getRubyStateTracker() {
        return rubyStateTracker;
    }

    public RubyController getRubyController() {
        return rubyController;
    }
}
