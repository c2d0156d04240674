/*
 * Provides the SurfaceView that the native player draws into and sizes it to the video's aspect
 * ratio. When the surface is created, its Surface and this view, as a SurfaceResizer, are handed
 * to NativeHawaiiInterface. Lifecycle events are passed on to the RubySurfaceViewListener.
 * setSurfaceSize can be called from any thread: it applies new layout params on the UI thread and
 * blocks the caller until that Runnable has run.
 */
package com.amazon.blasthtml5android;

import android.content.Context;
import android.graphics.Point;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;

public class RubySurfaceView extends SurfaceView implements SurfaceHolder.Callback, SurfaceResizer {

    private UiThreadRunner uiThreadRunner;
    private final WindowManager windowManager;
    private RubySurfaceViewListener listener;

    public RubySurfaceView(Context context,
                           UiThreadRunner uiThreadRunner,
                           WindowManager windowManager,
                           RubySurfaceViewListener listener) {
        super(context);

        this.uiThreadRunner = uiThreadRunner;
        this.windowManager = windowManager;

        // Places this surface above other surface views in the window but still below the window's
        // regular views.
        setZOrderMediaOverlay(true);
        getHolder().addCallback(this);

        this.listener = listener;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // This view is passed as the SurfaceResizer for the native side.
        NativeHawaiiInterface.setSurface(holder.getSurface(), this);
        listener.onRubySurfaceCreated();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        listener.onRubySurfaceChanged();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        listener.onRubySurfaceDestroyed();
    }


    @Override
    public void setSurfaceSize(final int width, final int height) {
        final SurfaceView view = this;
        Runnable resizer = new Runnable() {
            @Override
            public void run() {
                Point screenSize = new Point();
                windowManager.getDefaultDisplay().getSize(screenSize);

                int screenWidth = screenSize.x;
                int screenHeight = screenSize.y;

                float videoRatio = (float) width /  height;
                float screenRatio = (float) screenWidth / screenHeight;

                ViewGroup.LayoutParams lp = view.getLayoutParams();

                // A video wider than the screen fills the width: 1920x1080 (1.78) on 1280x1024
                // (1.25) gives 1280x720. Otherwise it fills the height: 640x480 (1.33) on
                // 1920x1080 (1.78) gives 1440x1080.
                if (videoRatio > screenRatio) {
                    lp.width = screenWidth;
                    lp.height = Math.round(screenWidth / videoRatio);
                } else {
                    lp.width = Math.round(videoRatio * screenHeight);
                    lp.height = screenHeight;
                }

                view.setLayoutParams(lp);

                // Inside the Runnable, this is the Runnable itself, which is the same object the
                // caller waits on.
                synchronized (this) {
                    notify();
                }
            }
        };

        // The caller holds the resizer's monitor until wait releases it, so a Runnable run on
        // another thread cannot notify before the caller is waiting.
        synchronized (resizer) {
            // User of this class doesn't need be on UI thread, so we shouldn't expect them to know how to run the code
            // on the UI thread. We'll handle it.
            uiThreadRunner.run(resizer);

            try {
                resizer.wait();
            } catch (InterruptedException e) {
                // On interrupt the caller returns without waiting for the layout change.
                e.printStackTrace();
            }
        }
    }
}
