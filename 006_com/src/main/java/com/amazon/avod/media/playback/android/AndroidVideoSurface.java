package com.amazon.avod.media.playback.android;

import android.content.Context;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.amazon.avod.media.framework.platform.Handlers;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * The surface a player renders video on: a {@link SurfaceView} added to the player's parent view,
 * centred, created and sized on the UI thread.
 */
public class AndroidVideoSurface {
    /**
     * Is told when the surface is created and destroyed.
     */
    public interface CreationListener {
        void onCreated(SurfaceHolder holder);

        void onDestroyed(SurfaceHolder holder);
    }

    private final Context mContext;
    private final Handler mUiHandler;
    private SurfaceView mSurfaceView;
    private ViewGroup mParent;

    public AndroidVideoSurface(@Nonnull final Context context) {
        this(context, Handlers.getUIHandler());
    }

    @VisibleForTesting
    AndroidVideoSurface(@Nonnull final Context context, @Nonnull final Handler uiHandler) {
        mContext = Preconditions.checkNotNull(context, "context");
        mUiHandler = Preconditions.checkNotNull(uiHandler, "uiHandler");
    }

    /**
     * Creates the surface in the parent view; the listener hears when it exists.
     */
    public void createAsync(@Nonnull final ViewGroup parent, @Nonnull final CreationListener listener) {
        Preconditions.checkNotNull(parent, "parent");
        Preconditions.checkNotNull(listener, "listener");
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                final SurfaceView surfaceView = new SurfaceView(mContext);
                surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                    @Override
                    public void surfaceCreated(final SurfaceHolder holder) {
                        DLog.log("Video surface created");
                        listener.onCreated(holder);
                    }

                    @Override
                    public void surfaceChanged(final SurfaceHolder holder, final int format, final int width,
                            final int height) {
                        DLog.logf("Video surface changed to %dx%d", width, height);
                    }

                    @Override
                    public void surfaceDestroyed(final SurfaceHolder holder) {
                        DLog.log("Video surface destroyed");
                        listener.onDestroyed(holder);
                    }
                });
                final RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layout.addRule(RelativeLayout.CENTER_IN_PARENT);
                parent.addView(surfaceView, 0, layout);
                synchronized (AndroidVideoSurface.this) {
                    mSurfaceView = surfaceView;
                    mParent = parent;
                }
            }
        });
    }

    /**
     * Sizes the surface, in pixels.
     */
    public void setDimensions(final int width, final int height) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                final SurfaceView surfaceView;
                synchronized (AndroidVideoSurface.this) {
                    surfaceView = mSurfaceView;
                }
                if (surfaceView == null) {
                    return;
                }
                final ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
                if (params != null) {
                    params.width = width;
                    params.height = height;
                    surfaceView.setLayoutParams(params);
                }
            }
        });
    }

    /**
     * Removes the surface from its parent.
     */
    public void destroy() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                final SurfaceView surfaceView;
                final ViewGroup parent;
                synchronized (AndroidVideoSurface.this) {
                    surfaceView = mSurfaceView;
                    parent = mParent;
                    mSurfaceView = null;
                    mParent = null;
                }
                if (surfaceView != null && parent != null) {
                    parent.removeView(surfaceView);
                }
            }
        });
    }
}
