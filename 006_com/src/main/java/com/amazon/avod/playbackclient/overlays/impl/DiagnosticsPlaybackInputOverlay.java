/*
 * Wraps another playback input overlay. When diagnostics are enabled, a tap in a narrow strip at
 * the left edge opens a diagnostic options dialog; other touches go to the wrapped overlay. The
 * dialog is built lazily, reused across taps, and dismissed and dropped by cleanUp. The enabled
 * state is checked again on every touch through createDialog.
 */
package com.amazon.avod.playbackclient.overlays.impl;

import android.app.Dialog;
import android.view.MotionEvent;

import com.amazon.avod.media.diagnostics.DiagnosticsController;
import com.amazon.avod.playbackclient.DiagnosticOptionsDialogBuilder;
import com.amazon.avod.playbackclient.overlays.PlaybackInputOverlay;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

/**
 * Provides a handler of the user input.
 */
public class DiagnosticsPlaybackInputOverlay extends ForwardingPlaybackInputOverlay<PlaybackInputOverlay>  {
    /**
     * Width of the left strip in raw pixels. A touch at x 30 opens the dialog on release, while x
     * 50 or more goes to the delegate.
     */
    private static final float DIAGNOSTIC_KEYPRESS_REGION_PIXELS = 50;
    private final DiagnosticOptionsDialogBuilder mDiagnosticOptionsDialogBuilder;
    private final DiagnosticsController mDiagnosticsController;

    /**
     * Null until the first touch with diagnostics enabled, and reset to null by destroyDialog.
     */
    private Dialog mDialog = null;

    /**
     * Create a new instance of {@link DiagnosticsPlaybackInputOverlay}.
     * 
     * @param diagnosticOptionsDialogBuilder
     *            Builds the diagnostic options dialog.
     * @param diagnosticsController
     *            {@link DiagnosticsController}
     */
    public DiagnosticsPlaybackInputOverlay(
            final PlaybackInputOverlay delegate,
            final DiagnosticOptionsDialogBuilder diagnosticOptionsDialogBuilder,
            final DiagnosticsController diagnosticsController) {
        super(delegate);
        mDiagnosticOptionsDialogBuilder = Preconditions.checkNotNull(diagnosticOptionsDialogBuilder);
        mDiagnosticsController = Preconditions.checkNotNull(diagnosticsController);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        DLog.enter();

        boolean consumed = true;
        // Because this runs on every touch, turning diagnostics off makes it return null even
        // after a dialog was built, so events go straight to the delegate.
        Dialog dialog = createDialog();

        if (dialog == null) {
            consumed = super.onTouchEvent(event);
        } else {
            // Inside the strip, DOWN and UP are consumed here and never reach the delegate, so a
            // tap there does not toggle the controls.
            if (event.getX() < DIAGNOSTIC_KEYPRESS_REGION_PIXELS) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    return consumed;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    dialog.show();
                    return consumed;
                }
            }
        // Reached for touches outside the strip and for other actions inside it, such as
        // ACTION_MOVE.
        consumed = super.onTouchEvent(event);
        }
        return consumed;
    }

    @Override
    public void cleanUp() {
        DLog.enter();

        // The delegate is cleaned up first, then the dialog is dismissed.
        super.cleanUp();
        destroyDialog();
    }

    private Dialog createDialog() {
        if (!mDiagnosticsController.isEnabled()) {
            return null;
        }
        if (mDialog == null) {
            // The builder runs at most once per dialog lifetime; a new dialog is built only after
            // destroyDialog clears the field.
            mDialog = mDiagnosticOptionsDialogBuilder.create();
        }
        return mDialog;
    }

    private void destroyDialog() {
        // The null check makes a second call do nothing, and clearing the field lets the next
        // enabled touch build a fresh dialog.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }
}
