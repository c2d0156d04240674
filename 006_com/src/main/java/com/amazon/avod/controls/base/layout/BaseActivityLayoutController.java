package com.amazon.avod.controls.base.layout;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.amazon.avod.controls.base.LoadingSpinner;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Manages base controls layout for {@code BaseActivity}, including adding specific
 * activity-derived views to the layout of the screen.
 */
public class BaseActivityLayoutController
{
    @Nullable
    private View mContentView = null;

    @Nonnull
    private final FrameLayout mActivityLayout;

    @Nonnull
    private final LoadingSpinner mSpinnerController;

    public BaseActivityLayoutController(final Context context, final LoadingSpinner loadingSpinner)
    {
        mActivityLayout = new ProfiledFrameLayout(context);

        mSpinnerController = loadingSpinner;
        // The spinner is the first child and fills the whole layout. Content views are later
        // inserted below it.
        mActivityLayout.addView(mSpinnerController.getView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Gets the {@code View} the controller manages. This {@code View} should be added to the activity.
     *
     * @return The base activity's {@code View} to be added to the corresponding activity view hierarchy.
     */
    @Nonnull
    public View getView()
    {
        return mActivityLayout;
    }

    /**
     * Gets a handle to the spinner controller, which provides control of the spinner.
     *
     * @return The controller for the spinner.
     */
    @Nonnull
    public LoadingSpinner getSpinnerController()
    {
        return mSpinnerController;
    }

    /**
     * Sets the content view that is shown underneath the spinner.
     *
     * @param contentView the view to be added to the view hierarchy. Null to remove the current contentView
     */
    public void setActivityContentView(@Nullable final View contentView)
    {
        // Only the view set through this method is removed, so the spinner stays in place.
        if (mContentView != null)
        {
            mActivityLayout.removeView(mContentView);
        }

        // Index 0 puts the view first in drawing order, so the spinner, drawn later, covers it.
        if (contentView != null)
        {
            // Must be added beneath the spinner
            mActivityLayout.addView(contentView, 0);
        }

        // Null clears the tracked view, so a later call has nothing to remove.
        mContentView = contentView;
    }

    /**
     * A FrameLayout that wraps each measure, layout and size-change pass in a DEBUG-level profiler
     * trace. Each trace ends after the super call, so it spans the full pass.
     */
    private static class ProfiledFrameLayout extends FrameLayout
    {
        public ProfiledFrameLayout(final Context context)
        {
            super(context);
        }

        @Override
        protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
        {
            final TraceKey traceKey = Profiler.beginTrace(Profiler.TraceLevel.DEBUG, "onMeasure");
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            Profiler.endTrace(traceKey);
        }

        @Override
        protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b)
        {
            final TraceKey traceKey = Profiler.beginTrace(Profiler.TraceLevel.DEBUG, "onLayout");
            super.onLayout(changed, l, t, r, b);
            Profiler.endTrace(traceKey);
        }

        @Override
        protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh)
        {
            final TraceKey traceKey = Profiler.beginTrace(Profiler.TraceLevel.DEBUG, "onSizeChanged");
            super.onSizeChanged(w, h, oldw, oldh);
            Profiler.endTrace(traceKey);
        }
    }
}
