package com.amazon.avod.clickstream;

import android.widget.AbsListView;

import com.amazon.avod.client.views.ScrollViewWithFadingEdge;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * This class provide the utility to report the Scrolling Clickstream. It only reports the first
 * scroll until the listener is reset.
 */
public class ClickstreamScrollUtils {

    private ClickstreamScrollUtils() {
        // Utility class
    }

    /**
     * For {@link ScrollViewWithFadingEdge} or any view that has fading edge.
     *
     * @param refMarker refMarker to report
     * @param pageInfoSource source of the PageInfo to report
     * @return a listener reporting the first scroll
     */
    @Nonnull public static ClickstreamFadingEdgeOnScrollListener newFadingEdgeListener(
            @Nonnull final String refMarker,
            @Nonnull final PageInfoSource pageInfoSource) {
        // Each listener gets its own reporter, so the report-once flag is per listener and not
        // shared.
        final InnerReporter reporter = new InnerReporter(refMarker, pageInfoSource);

        return new ClickstreamFadingEdgeOnScrollListener() {
            @Override
            public void onScrollChanged(int scrollY) {

                // Reports on the first onScrollChanged whatever scrollY is; later calls do nothing
                // until reset().
                reporter.reportIfNeeded();
            }

            @Override
            public void reset() {
                reporter.reset();
            }
        };
    }

    /**
     * For {@link AbsListView} or its subclasses.
     *
     * @param refMarker refMarker to report
     * @param pageInfoSource source of the PageInfo to report
     * @return a listener reporting the first fling or touch scroll
     */
    @Nonnull public static ClickstreamAbsListOnScrollListener newAbsListListener(
            @Nonnull final String refMarker,
            @Nonnull final PageInfoSource pageInfoSource) {

        final InnerReporter reporter = new InnerReporter(refMarker, pageInfoSource);

        return new ClickstreamAbsListOnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // SCROLL_STATE_IDLE never reports; only the first fling or touch scroll after
                // creation or reset() does.
                if ((scrollState == SCROLL_STATE_FLING) || (scrollState == SCROLL_STATE_TOUCH_SCROLL)) {
                    reporter.reportIfNeeded();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //do nothing
            }

            @Override
            public void reset() {
                reporter.reset();
            }
        };
    }

    //Wraps up the common logic that filter and prevent multiple firing, as well expose the reset call back
    private static class InnerReporter {

        private final String mRefMarker;

        private final PageInfoSource mPageInfoSource;

        private boolean mHasReported = false;

        public InnerReporter(@Nonnull final String refMarker, @Nonnull final PageInfoSource pageInfoSource) {
            mRefMarker = Preconditions.checkNotNull(refMarker);
            mPageInfoSource = Preconditions.checkNotNull(pageInfoSource);
        }

        public void reportIfNeeded() {
            if (!mHasReported) {

                // PageInfo is read at report time, not at construction. A null PageInfo makes
                // reportClickstream throw NullPointerException, and mHasReported then stays false.
                Clickstream.reportClickstream(mRefMarker, mPageInfoSource.getPageInfo(), PageAction.SCROLL);
                // Set even when reportClickstream returns false, so a failed report is not retried
                // until reset().
                mHasReported = true;
            }
        }

        public void reset() {
            mHasReported = false;
        }
    }

    public interface ClickstreamAbsListOnScrollListener extends AbsListView.OnScrollListener {

        /**
         * Allows the next scroll to be reported again, e.g. when the {@link AbsListView} gets reused.
         */
        void reset();
    }

    public interface ClickstreamFadingEdgeOnScrollListener extends ScrollViewWithFadingEdge.OnScrollListener {
        /**
         * Allows the next scroll to be reported again.
         */
        void reset();
    }
}
