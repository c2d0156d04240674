package com.amazon.avod.playbackclient.views.playback;

import android.view.View;
import android.widget.TextView;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * A {@link VideoZoomController} on a zoom icon: each click switches between zoomed in and zoomed
 * out, and the icon tells (in its text and description) the zoom the next click picks. The video
 * starts zoomed out. Without an icon in the layout nothing is shown.
 */
@NotThreadSafe
public class VideoZoomIconController implements VideoZoomController {
    private View mView;
    private OnZoomSelectedListener mListener;
    private VideoZoom mCurrentZoom = VideoZoom.ZOOM_OUT;
    private String mZoomInText;
    private String mZoomOutText;

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            mCurrentZoom = mCurrentZoom == VideoZoom.ZOOM_IN ? VideoZoom.ZOOM_OUT : VideoZoom.ZOOM_IN;
            updateText();
            if (mListener != null) {
                mListener.onZoomSelected(mCurrentZoom);
            }
        }
    };

    /**
     * @param view The zoom icon; null if the layout has none.
     */
    public void setView(@Nullable final View view) {
        if (mView != null) {
            mView.setOnClickListener(null);
        }
        mView = view;
        if (mView != null) {
            mView.setOnClickListener(mOnClickListener);
            updateText();
        }
    }

    /**
     * @param zoomInText What the icon says while a click zooms in.
     * @param zoomOutText What the icon says while a click zooms out.
     */
    public void setZoomStrings(@Nullable final String zoomInText, @Nullable final String zoomOutText) {
        mZoomInText = zoomInText;
        mZoomOutText = zoomOutText;
        updateText();
    }

    @Override
    public void show() {
        if (mView != null) {
            mView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setOnZoomSelectedListener(@Nullable final OnZoomSelectedListener listener) {
        mListener = listener;
    }

    private void updateText() {
        if (mView == null) {
            return;
        }
        final String text = mCurrentZoom == VideoZoom.ZOOM_IN ? mZoomOutText : mZoomInText;
        if (text == null) {
            return;
        }
        mView.setContentDescription(text);
        if (mView instanceof TextView) {
            ((TextView) mView).setText(text);
        }
    }
}
