package com.amazon.avod.media.diagnostics;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.avod.media.playback.VideoSpecification;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The common part of the diagnostics controllers: keeps the video described and the anchor view,
 * and shows the information string in a text view. Subclasses decide what the string and the
 * graph show.
 */
public abstract class BaseDiagnosticsController implements DiagnosticsController {
    private final TextView mDiagnosticTextView;

    /** The view the overlays are added to; null until a display target is set. */
    protected ViewGroup mAnchorView;
    /** The video described; null until a display target is set. */
    protected VideoSpecification mSpecification;
    protected boolean mDiagnosticInfoStringEnabled = false;
    protected boolean mDiagnosticGraphIsVisible = false;
    protected DiagnosticsController.BandwidthScale mBandwidthScale;

    protected BaseDiagnosticsController(@Nonnull final TextView diagnosticTextView) {
        mDiagnosticTextView = Preconditions.checkNotNull(diagnosticTextView, "diagnosticTextView");
        mDiagnosticTextView.setTextColor(Color.WHITE);
        mDiagnosticTextView.setBackgroundColor(Color.argb(128, 0, 0, 0));
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void setDisplayTarget(@Nonnull final VideoSpecification specification, @Nullable final ViewGroup anchorView) {
        if (mAnchorView != null && mAnchorView != anchorView) {
            // The overlays belong to the old anchor: take them down before moving on.
            hideDiagnosticGraph();
            hideDiagnosticInfoString();
        }
        mSpecification = Preconditions.checkNotNull(specification, "specification");
        mAnchorView = anchorView;
    }

    @Override
    public void showDiagnosticGraph(@Nonnull final DiagnosticsController.BandwidthScale bandwidthScale) {
        // This controller has no graph; it remembers the scale so the state can be handed on.
        mBandwidthScale = bandwidthScale;
    }

    @Override
    public void hideDiagnosticGraph() {
        mBandwidthScale = null;
    }

    @Override
    @Nullable
    public DiagnosticsController.BandwidthScale getVisibleDiagnosticGraphScale() {
        return mBandwidthScale;
    }

    /**
     * Shows the given text in the diagnostic text view, added to the anchor view on top of the video.
     */
    protected void showDiagnosticInfoString(@Nonnull final String diagnosticString) {
        mDiagnosticTextView.setText(diagnosticString);
        if (mAnchorView != null && !mDiagnosticInfoStringEnabled) {
            mAnchorView.addView(mDiagnosticTextView, mAnchorView.getChildCount());
            mDiagnosticInfoStringEnabled = true;
        }
    }

    @Override
    public void hideDiagnosticInfoString() {
        if (mDiagnosticInfoStringEnabled && mAnchorView != null) {
            mAnchorView.removeView(mDiagnosticTextView);
        }
        mDiagnosticInfoStringEnabled = false;
    }

    @Override
    public boolean isDiagnosticInfoStringVisible() {
        return mDiagnosticInfoStringEnabled;
    }
}
