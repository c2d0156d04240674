/*
 * Callbacks through which RubySurfaceView reports its surface being created, changed and
 * destroyed.
 */
package com.amazon.blasthtml5android;

public interface RubySurfaceViewListener {
    void onRubySurfaceCreated();
    void onRubySurfaceChanged();
    void onRubySurfaceDestroyed();
}
