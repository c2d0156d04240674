package com.amazon.avod.playbackclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.amazon.avod.media.diagnostics.DiagnosticsController;
import com.amazon.avod.playbackclient.presenters.SurfaceSwitcher;
import com.amazon.avod.playbackclient.presenters.SurfaceSwitcherProvider;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Builds the developer dialog of the player's diagnostics: it shows or hides the diagnostic
 * information string, steps the diagnostic bandwidth graph through its scales (then off), and
 * moves the player UI between its embedded and window-based forms when the screen can.
 */
public class DiagnosticOptionsDialogBuilder {
    private static final String TITLE = "Playback diagnostics";
    private static final String TOGGLE_INFO_STRING = "Show/hide diagnostic info";
    private static final String CYCLE_GRAPH = "Next bandwidth graph scale";
    private static final String TOGGLE_SURFACE = "Switch embedded/window surface";

    private static final int OPTION_INFO_STRING = 0;
    private static final int OPTION_GRAPH = 1;
    private static final int OPTION_SURFACE = 2;

    private Activity mActivity;
    private DiagnosticsController mDiagnosticsController;
    private SurfaceSwitcherProvider mSurfaceSwitcherProvider;

    @Nonnull
    public DiagnosticOptionsDialogBuilder setActivity(@Nonnull final Activity activity) {
        mActivity = Preconditions.checkNotNull(activity, "activity");
        return this;
    }

    @Nonnull
    public DiagnosticOptionsDialogBuilder setDiagnosticsController(@Nonnull final DiagnosticsController diagnosticsController) {
        mDiagnosticsController = Preconditions.checkNotNull(diagnosticsController, "diagnosticsController");
        return this;
    }

    /**
     * Optional: without it the surface option is left out.
     */
    @Nonnull
    public DiagnosticOptionsDialogBuilder setSurfaceSwitcherProvider(@Nullable final SurfaceSwitcherProvider provider) {
        mSurfaceSwitcherProvider = provider;
        return this;
    }

    /**
     * @return The dialog; the activity and the diagnostics controller must have been set.
     */
    @Nonnull
    public Dialog create() {
        Preconditions.checkState(mActivity != null, "setActivity must be called before create");
        Preconditions.checkState(mDiagnosticsController != null, "setDiagnosticsController must be called before create");

        final String[] options = mSurfaceSwitcherProvider == null
                ? new String[] {TOGGLE_INFO_STRING, CYCLE_GRAPH}
                : new String[] {TOGGLE_INFO_STRING, CYCLE_GRAPH, TOGGLE_SURFACE};
        final DiagnosticsController controller = mDiagnosticsController;
        final SurfaceSwitcherProvider surfaceSwitcherProvider = mSurfaceSwitcherProvider;

        return new AlertDialog.Builder(mActivity)
                .setTitle(TITLE)
                .setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        switch (which) {
                            case OPTION_INFO_STRING:
                                toggleInfoString(controller);
                                break;
                            case OPTION_GRAPH:
                                cycleGraph(controller);
                                break;
                            case OPTION_SURFACE:
                                toggleSurface(surfaceSwitcherProvider);
                                break;
                            default:
                                DLog.warnf("Unknown diagnostic option %s", which);
                                break;
                        }
                    }
                })
                .create();
    }

    private static void toggleInfoString(@Nonnull final DiagnosticsController controller) {
        if (controller.isDiagnosticInfoStringVisible()) {
            controller.hideDiagnosticInfoString();
        } else {
            controller.showDiagnosticInfoString();
        }
    }

    /**
     * Off, then each scale from the smallest, then off again.
     */
    private static void cycleGraph(@Nonnull final DiagnosticsController controller) {
        final DiagnosticsController.BandwidthScale[] scales = DiagnosticsController.BandwidthScale.values();
        final DiagnosticsController.BandwidthScale visible = controller.getVisibleDiagnosticGraphScale();
        if (visible == null) {
            controller.showDiagnosticGraph(scales[0]);
        } else if (visible.ordinal() + 1 < scales.length) {
            controller.showDiagnosticGraph(scales[visible.ordinal() + 1]);
        } else {
            controller.hideDiagnosticGraph();
        }
    }

    private static void toggleSurface(@Nullable final SurfaceSwitcherProvider provider) {
        final SurfaceSwitcher switcher = provider == null ? null : provider.getSurfaceSwitcher();
        if (switcher == null) {
            DLog.log("This player screen has no surface switcher");
        } else if (switcher.isEmbedded()) {
            switcher.switchToWindowBased();
        } else {
            switcher.switchToEmbedded();
        }
    }
}
