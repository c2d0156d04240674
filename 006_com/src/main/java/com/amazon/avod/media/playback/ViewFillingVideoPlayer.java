package com.amazon.avod.media.playback;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.amazon.avod.media.framework.platform.Handlers;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

/**
 * A decorator for a {@link VideoPlayer} implementation to add the functionality such that when
 * a video is being played, the parent view will be filled with black.
 */
public class ViewFillingVideoPlayer extends VideoPlayerProxy {
    private final VideoPlayer mDelegate;
    private final ViewGroup mChildViewGroup;
    private VideoRenderingSettings mRenderingSettings;
    private final View mBackgroundView;
    private final Handler mUiHandler;

    /**
     * Create a {@link ViewFillingVideoPlayer} that wraps the given delegate.
     *
     * @param delegate The custom {@link VideoPlayer} to be decorated by this class.
     * @param applicationContext An Android {@link Context}.
     */
    public ViewFillingVideoPlayer(final VideoPlayerBase delegate,
                                  final Context applicationContext) {
        this(delegate, new RelativeLayout(applicationContext), new View(applicationContext),
                Handlers.getUIHandler());
    }

    @VisibleForTesting
    ViewFillingVideoPlayer(final VideoPlayer delegate, final ViewGroup childViewGroup,
                           final View backgroundView, final Handler uiHandler) {
        mDelegate = delegate;
        mChildViewGroup = childViewGroup;
        mBackgroundView = backgroundView;
        mUiHandler = uiHandler;
    }

    @Override
    protected VideoPlayer getDelegate() {
        return mDelegate;
    }

    /**
     * Wraps delegate start, to add a black View behind the rendering surface.
     */
    @Override
    public void start() {
        // This fails fast, because both the child group and the background view depend on settings
        // having been supplied.
        Preconditions.checkNotNull(mRenderingSettings,
                "setRenderingSettings must be called before starting playback.");
        // The view hierarchy is changed only through the UI handler. The change runs later, so
        // super.start() below may reach the delegate before the background view is attached.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The background view is sized to fill the whole child group.
                final RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                //make the background color black
                mBackgroundView.setBackgroundColor(Color.argb(255, 0, 0, 0));

                // addView rejects a view that already has a parent, and start() may be called more
                // than once on the same instance.
                if (mBackgroundView.getParent() == null) {
                    // ensure background view added ONLY once
                    mChildViewGroup.addView(mBackgroundView, 0, layout);
                }
            }
        });
        super.start();
    }

    /**
     * Wraps delegate terminate, to remove the child view group from its parent.
     */
    @Override
    public void terminate() {
        super.terminate();

        // Nothing was added to a parent if setRenderingSettings was never called, so there is
        // nothing to remove.
        if (mRenderingSettings != null) {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The settings field is read when the task runs, not when it is posted.
                    mRenderingSettings.getParentViewGroup().removeView(mChildViewGroup);
                }
            });
        }
    }

    @Override
    public void setRenderingSettings(final VideoRenderingSettings settings) {
        mRenderingSettings = Preconditions.checkNotNull(settings);

        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                final RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                // Index 0 places the child group behind the parent's existing children.
                mRenderingSettings.getParentViewGroup().addView(mChildViewGroup, 0, layout);
            }
        });

        //Our delegate renders into our own child ViewGroup, which we add to and remove from the parent
        super.setRenderingSettings(new VideoRenderingSettings(mChildViewGroup));
    }
}
