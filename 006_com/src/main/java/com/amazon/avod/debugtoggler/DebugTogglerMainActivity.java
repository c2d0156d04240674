package com.amazon.avod.debugtoggler;

import android.app.Activity;
import android.os.Bundle;

import com.amazon.avod.debugtoggler.internal.DebugTogglerController;

/**
 * This activity is used as entry point for users to modify DebugToggler options.
 */
public class DebugTogglerMainActivity extends Activity {
    /**
     * View for DebugToggler context.
     */
    public DebugTogglerController mController = null;

    /**
     * Creates the controller and shows its view.
     * @param savedInstanceState state to be recreated, if available
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws IllegalArgumentException if DebugToggler has not initialized the prefs
        // controller, for example when the knob is off.
        mController = new DebugTogglerController(this);
        // The controller builds its view once and reuses it.
        setContentView(mController.getMainView());
        //Set title
        setTitle("Debug Toggler Options");
    }
}
