package com.amazon.avod.client.views.rotation;

import android.app.Activity;

import com.amazon.avod.client.views.RotationVolatile;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Registers rotation listeners for views and Activities that need to adapt to landscape or portrait mode.
 */
public class RotationWatcher {
    /**
     * A concurrent queue lets listeners be added or cleared while a rotation is being dispatched.
     * Iteration is weakly consistent, so a listener added mid-pass may or may not be called.
     * Duplicates are kept and are called once per add.
     */
    private final ConcurrentLinkedQueue<RotationVolatile> mRotationListeners = new ConcurrentLinkedQueue<RotationVolatile>();

    /**
     * Inform the listeners that a rotation has happened by invoking
     * handleRotate on them.
     *
     * @param activity the activity for context
     */
    public void informDelegatesOfRotation(final Activity activity) {
        for (final RotationVolatile rotationListener : mRotationListeners) {
            rotationListener.handleRotate(activity);
        }
    }

    public void clearRotationListeners() {
        mRotationListeners.clear();
    }

    public void add(final RotationVolatile rotationVolatile) {
        mRotationListeners.add(rotationVolatile);
    }
}
