package com.amazon.avod.client.views;

import android.view.View;
import android.view.ViewStub;

import com.amazon.avod.perf.Profiler;
import com.amazon.avod.util.ViewUtils;

/**
 * Base implementation of {@link ViewCreatorFromStub} that measures creation and resetting of {@link View}s.
 * <p>
 * Generally, this class can be used for any runtime creation and/or resetting of {@link View}s to gain the
 * performance benefits of the caller not creating and finding all views up front.
 *
 * @param <T> model that contains all data required to populate the view.
 */
public abstract class ViewCreatorFromStubBaseImpl<T> implements ViewCreatorFromStub<T> {

    /**
     * Names the "nothing inflated" state. A null stub, or a reset, leaves mInflatedView equal to
     * this.
     */
    private static final View NULL_INFLATED_VIEW = null;

    private View mInflatedView;
    private ViewStub mViewStub;

    /**
     * Always traced, unlike creation. A null argument resets the stub remembered from the last
     * create or reset call.
     */
    @Override
    public final ViewStub resetViewToStub(final ViewStub viewStubToReset) {
        final String stubName = viewStubToReset == null
                ? "null"
                : viewStubToReset.getContext().getResources().getResourceEntryName(viewStubToReset.getId());

        final String traceString = this.getClass().getSimpleName() + ": resetViewToStub View: " + stubName;
        Profiler.beginTrace(traceString);

        final ViewStub viewStub = viewStubToReset == null ? mViewStub : viewStubToReset;
        // Must run before mInflatedView is cleared, because it needs the currently inflated view
        // to restore the stub.
        ViewUtils.resetViewStub(mInflatedView, viewStub);
        mViewStub = viewStub;
        mInflatedView = NULL_INFLATED_VIEW;

        Profiler.endTrace(traceString);
        return mViewStub;
    }

    @Override
    public final View createViewFromStub(final ViewStub viewStub, final T dataModel) {
        String traceString = null; // Tracing view creation at a higher level
        // Begin and end are guarded by the same flag, so endTrace never receives the null
        // traceString.
        if (Profiler.TRACE_LV_2) {
            final String viewName = viewStub == null
                    ? "null"
                    : viewStub.getContext().getResources().getResourceEntryName(viewStub.getId());
            traceString = this.getClass().getSimpleName() + ": createViewFromStub View:" + viewName;
            Profiler.beginTrace(traceString);
        }

        mViewStub = viewStub;
        mInflatedView = viewStub == null
                ? NULL_INFLATED_VIEW
                : createViewFromStubImpl(viewStub, dataModel);

        if (Profiler.TRACE_LV_2) {
            Profiler.endTrace(traceString);
        }

        return mInflatedView;
    }

    /**
     * Inflates and populates a view from a view stub. The view stub is the only stub used by the
     * {@link ViewCreatorFromStubBaseImpl} instance until resetViewToStub() is called again.
     *
     * @param viewStub ViewStub containing the view to inflate and populate.
     * @param dataModel Model used to populate the view.
     *
     * @return View that was inflated (may also be now retrieved from {@link View#findViewById(int)})
     */
    protected abstract View createViewFromStubImpl(ViewStub viewStub, T dataModel);

}
