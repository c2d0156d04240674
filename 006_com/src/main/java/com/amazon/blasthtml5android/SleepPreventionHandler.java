package com.amazon.blasthtml5android;

import android.util.Log;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

/**
 * Keeps the screen on while the player is not stopped, and lets the device sleep again once it stops.
 */
class SleepPreventionHandler implements Listener<RubyStateTracker.State> {

    private final String TAG = SleepPreventionHandler.class.getSimpleName();

    private final UiThreadRunner uithreadrunner;
    private final Window window;
    private boolean previousKeepScreenOn;

    private final Listener<Boolean> innerListener;

    public SleepPreventionHandler(UiThreadRunner uithreadrunner, Window window) {
        this.uithreadrunner = uithreadrunner;
        this.window = window;
        this.innerListener = new DeduplicationDecorator<>(new SetFlagListener());
    }

    @Override
    public void onEvent(RubyStateTracker.State newState) {
        // Playing, buffering and paused all keep the screen on; only stopped lets it sleep.
        boolean shouldKeepScreenOn = !RubyStateTracker.State.stopped.equals(newState);
        innerListener.onEvent(shouldKeepScreenOn);
    }


    private final class SetFlagListener implements Listener<Boolean> {

        @Override
        public void onEvent(final Boolean keepScreenOn) {
            final int flag = keepScreenOn ? LayoutParams.FLAG_KEEP_SCREEN_ON : 0; // 0 is same as not setting a keep screen on flag

            uithreadrunner.run(new Runnable() {
                @Override
                public void run() {
                    // Window flags must be changed on the UI thread
                    Log.d(TAG, "Setting keep screen on to " + String.valueOf(keepScreenOn));
                    // The mask limits the change to FLAG_KEEP_SCREEN_ON, so a flag of 0 clears
                    // just that bit and leaves the other window flags intact.
                    window.setFlags(flag, LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });
        }
    }
}
