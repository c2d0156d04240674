package com.amazon.avod.clickstream;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AdapterView;

import com.amazon.avod.clickstream.annotate.SuppressClickstreamReason;
import com.amazon.avod.clickstream.ui.ClickstreamDataUIBuilder;
import com.amazon.avod.clickstream.ui.ClickstreamUILogger;
import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.client.clicklistener.ConditionalOnClickListener;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

/**
 * Single entry point for all clickstream logging.
 */
public class Clickstream {

    /**
     * Shared by every wrapper and event created here, so all clickstream reporting goes through
     * this one logger.
     */
    private static final ClickstreamUILogger CLICKSTREAM_UI_LOGGER = ClickstreamUILogger.getInstance();

    /**
     * We should always use this method to register {@link android.view.View.OnClickListener} for Clickstream logging.
     * It should be the last method call on the View (e.g. if tooltip is present, set it first before this method)
     *
     * @param originalClickListener - the OnClickListener to be replaced
     * @return - OnClickListener that is register against Clickstream, with a default click method onClick(View clickedView)
     */
    public static View.OnClickListener newOnClickListener(final View.OnClickListener originalClickListener) {
        return new ClickstreamAwareViewClickListener(CLICKSTREAM_UI_LOGGER, originalClickListener);
    }

    /**
     * We should always use this method to register {@link android.view.View.OnClickListener} for Clickstream logging. It should be the last method call on the View (e.g. if
     * tooltip
     * is present, set it first before this method)
     *
     * @param originalClickListener - the OnClickListener to be replaced
     * @return - OnClickListener that is registered against Clickstream, which has the performClick(View clickedView) method defined .
     */
    public static View.OnClickListener newOnClickListener(final ConditionalOnClickListener originalClickListener) {
        return new ClickstreamAwareViewPerformClickListener(CLICKSTREAM_UI_LOGGER, originalClickListener);
    }

    /**
     * We should always use this method to register {@link ClickableSpan} for Clickstream logging. It should be the last method call on the ClickSpan
     *
     * @param originalClickableSpan ClickableSpan the click Span to be replace
     * @return newly created ClickableSpan that is registered Clickstream,
     */
    public static ClickableSpan newClickableSpan(final ClickableSpan originalClickableSpan) {
        return new ClickstreamAwareClickableSpan(CLICKSTREAM_UI_LOGGER, originalClickableSpan);
    }

    /**
     * @param originalItemClickListener - the ItemClickListener to be replaced
     * @return - ItemClickListener that is registered in Clickstream
     */
    public static AdapterView.OnItemClickListener newItemClickListener(final AdapterView.OnItemClickListener originalItemClickListener) {
        return new ClickstreamAwareItemClickListener(CLICKSTREAM_UI_LOGGER, originalItemClickListener);
    }

    /**
     * @param originalItemLongClickListener - the ItemLongClickListener to be replaced
     * @return - ItemLongClickListener that is registered in Clickstream
     */
    public static AdapterView.OnItemLongClickListener newItemLongClickListener(final AdapterView.OnItemLongClickListener originalItemLongClickListener) {
        return new ClickstreamAwareItemLongClickListener(CLICKSTREAM_UI_LOGGER, originalItemLongClickListener);
    }

    /**
     *
     * @param originalLongClickListener - the LongClickListerner being replace
     * @return - LongClickListener that is registered with Clickstream, and it will replace the original listener.
     */
    public static View.OnLongClickListener newLongClickListener(final View.OnLongClickListener originalLongClickListener) {
        return new ClickstreamAwareLongClickListener(CLICKSTREAM_UI_LOGGER, originalLongClickListener);
    }

    /**
     * Starts building a custom clickstream event.
     *
     * @return The {@link ClickstreamDataUIBuilder} from the clickstream UI logger
     */
    public static ClickstreamDataUIBuilder newEvent() {
        return CLICKSTREAM_UI_LOGGER.newEvent();
    }

    /**
     * Reports clickstream where the PageInfo is taken from the context.
     *
     * @param refMarker refMarker
     * @param context context to retrive the appropriate PageInfo
     * @param pageAction the {@link PageAction}
     */
    @Deprecated
    public static boolean reportClickstream(final String refMarker,
                                            final Context context,
                                            final PageAction pageAction) {
        // Only pageAction is checked; refMarker and context are passed to the logger as given.
        Preconditions.checkNotNull(pageAction, "PageAction can't be null");
        return CLICKSTREAM_UI_LOGGER.reportEvent(refMarker, context, pageAction);
    }

    /**
     * Reports clickstream for the given PageInfo.
     *
     * @param refMarker refMarker
     * @param pageInfo {@code PageInfo}
     * @param pageAction {@link PageAction}
     */
    @Deprecated
    public static boolean reportClickstream(final String refMarker,
                                            final PageInfo pageInfo,
                                            final PageAction pageAction) {
        // refMarker is not checked and reaches the logger as given, null included.
        Preconditions.checkNotNull(pageInfo, "PageInfo can't be null");
        Preconditions.checkNotNull(pageAction, "PageAction can't be null");
        return CLICKSTREAM_UI_LOGGER.reportEvent(refMarker, pageInfo, pageAction);
    }

    /**
     * Reports the click before delegating. Cleanup runs in finally so the per-thread nesting
     * counter is decremented even when the delegate throws.
     */
    @VisibleForTesting
    static class ClickstreamAwareViewClickListener implements View.OnClickListener {
        private final ClickstreamReporter mReporter;
        private final View.OnClickListener mOriginalClickListener;

        ClickstreamAwareViewClickListener(final ClickstreamUILogger clickstreamUILogger,
                                          final View.OnClickListener delegate) {
            mReporter = new ClickstreamReporter(clickstreamUILogger);
            mOriginalClickListener = delegate;
        }

        @Override
        @SuppressClickstreamReason("We are reporting Clickstream already")
        public void onClick(final View clickedView) {
            try {
                mReporter.reportIfNecessary(clickedView);
                // The delegate is not null-checked at construction; a null delegate throws here,
                // after reporting, and cleanup still runs.
                mOriginalClickListener.onClick(clickedView);
            } finally {
                mReporter.afterClickCleanup();
            }
        }
    }

    /**
     * suppressClick is forwarded unchanged to the delegate; reporting happens only in
     * performClick.
     */
    @VisibleForTesting
    static class ClickstreamAwareViewPerformClickListener extends ConditionalOnClickListener {
        private final ConditionalOnClickListener mOriginalClickListener;
        private final ClickstreamReporter mReporter;

        ClickstreamAwareViewPerformClickListener(final ClickstreamUILogger clickstreamUILogger,
                                                 final ConditionalOnClickListener delegate) {
            this.mOriginalClickListener = delegate;
            this.mReporter = new ClickstreamReporter(clickstreamUILogger);
        }

        @Override
        public boolean suppressClick(final View clickedView) {
            return mOriginalClickListener.suppressClick(clickedView);
        }

        @Override
        @SuppressClickstreamReason("We are reporting Clickstream already")
        public void performClick(final View clickedView) {
            try {
                mReporter.reportIfNecessary(clickedView);
                mOriginalClickListener.performClick(clickedView);
            } finally {
                mReporter.afterClickCleanup();
            }
        }
    }


    @VisibleForTesting
    static class ClickstreamAwareClickableSpan extends ClickableSpan {
        private final ClickableSpan mOriginalClickSpan;
        private final ClickstreamReporter mReporter;

        ClickstreamAwareClickableSpan(final ClickstreamUILogger clickstreamUILogger,
                                      final ClickableSpan originalClickableSpan) {
            mOriginalClickSpan = originalClickableSpan;
            mReporter = new ClickstreamReporter(clickstreamUILogger);
        }

        @Override
        @SuppressClickstreamReason("We are reporting Clickstream already")
        public void onClick(final View clickedView) {
            try {
                mReporter.reportIfNecessary(clickedView);
                mOriginalClickSpan.onClick(clickedView);
            } finally {
                mReporter.afterClickCleanup();
            }
        }
    }


    @VisibleForTesting
    static class ClickstreamAwareItemClickListener implements AdapterView.OnItemClickListener {
        private final ClickstreamReporter mReporter;
        private final AdapterView.OnItemClickListener mOriginalClickListener;

        ClickstreamAwareItemClickListener(final ClickstreamUILogger clickstreamUILogger,
                                          final AdapterView.OnItemClickListener delegate) {
            mReporter = new ClickstreamReporter(clickstreamUILogger);
            mOriginalClickListener = delegate;
        }

        @Override
        public void onItemClick(final AdapterView<?> parent, final View clickedView, final int position, final long id) {
            try {
                mReporter.reportIfNecessary(clickedView);
                mOriginalClickListener.onItemClick(parent, clickedView, position, id);
            } finally {
                mReporter.afterClickCleanup();
            }
        }
    }

    @VisibleForTesting
    static class ClickstreamAwareItemLongClickListener implements AdapterView.OnItemLongClickListener {
        private final ClickstreamReporter mReporter;
        private final AdapterView.OnItemLongClickListener mOriginalLongClickListener;

        ClickstreamAwareItemLongClickListener(final ClickstreamUILogger clickstreamUILogger,
                                              final AdapterView.OnItemLongClickListener delegate ) {
            mReporter = new ClickstreamReporter(clickstreamUILogger);
            mOriginalLongClickListener = delegate;
        }


        @Override
        public boolean onItemLongClick(final AdapterView<?> parent, final View clickedView, final int position, final long id) {
            try {
                mReporter.reportIfNecessary(clickedView);
                // The delegate's return value is passed through; cleanup in finally runs after it
                // has been computed.
                return mOriginalLongClickListener.onItemLongClick(parent, clickedView, position, id);
            } finally {
                mReporter.afterClickCleanup();
            }
        }
    }

    @VisibleForTesting
    static class ClickstreamAwareLongClickListener implements View.OnLongClickListener {
        private final ClickstreamReporter mReporter;
        private final View.OnLongClickListener mOriginalLongClickListener;

        ClickstreamAwareLongClickListener(final ClickstreamUILogger clickstreamUILogger,
                                          final View.OnLongClickListener originalLongClickListener) {
            mReporter = new ClickstreamReporter(clickstreamUILogger);
            mOriginalLongClickListener = originalLongClickListener;
        }

        @Override
        public boolean onLongClick(View clickedView) {
            try {
                mReporter.reportIfNecessary(clickedView);
                return mOriginalLongClickListener.onLongClick(clickedView);
            } finally {
                mReporter.afterClickCleanup();
            }
        }
    }

    /**
     * Invokes the actual clickstream event reporting, at most once per nested click dispatch on
     * the current thread.
     */
    private static class ClickstreamReporter {

        /**
         * Static and per-thread: counts the wrapped click handlers now running on this thread,
         * across all reporter instances. Nested dispatches (one wrapped listener invoking another)
         * therefore share one report.
         */
        private static final ThreadLocal<Integer> mRefCounter = new ThreadLocal<Integer>() {
            @Override
            protected Integer initialValue() {
                return 0;
            }
        };

        /**
         * True once any nesting level on this thread has reported successfully; cleared when the
         * counter returns to 0.
         */
        private static final ThreadLocal<Boolean> mReportSuccess = new ThreadLocal<Boolean>() {
            @Override
            protected Boolean initialValue() {
                return false;
            }
        };

        private final ClickstreamUILogger mClickstreamUILogger;

        private ClickstreamReporter(final ClickstreamUILogger clickstreamUILogger) {
            this.mClickstreamUILogger = clickstreamUILogger;
        }

        private void reportIfNecessary(final View clickedView) {
            DLog.devf("Before: refCounter=%d, reportSuccess=%b", mRefCounter.get(), mReportSuccess.get());
            // Incremented before reporting so that nested calls see the outer dispatch. Example:
            // outer click → 1, inner click → 2, inner cleanup → 1, outer cleanup → 0. At most one
            // successful reportEvent is sent.
            mRefCounter.set(mRefCounter.get() + 1);

            final PageAction pageAction = RefMarkerUtils.getPageAction(clickedView);

            // Each level retries only while no level has reported yet. A false from reportEvent
            // leaves the flag unset, so an inner handler can still report.
            if (!mReportSuccess.get()) {
                DLog.devf("Reporting clickstream for clickedView = %s for action = %s", clickedView, pageAction.getReportableString());

                if (mClickstreamUILogger.reportEvent(clickedView, pageAction)) {
                    mReportSuccess.set(true);
                }
            }
        }

        private void afterClickCleanup() {
            // Count down
            mRefCounter.set(mRefCounter.get() - 1);

            // Throws IllegalStateException if cleanup ran more often than reporting on this
            // thread.
            Preconditions.checkState(mRefCounter.get() >= 0,
                    "RefCounter mismatch - should never be negative. Value = ", mRefCounter.get());

            // When we rewind, make sure reported once per nested click dispatch
            if (mRefCounter.get() == 0) {
                if (!mReportSuccess.get()) {
                    logWithCallers("Unable to report - most likely missing refMarker; see more in code. Trace follows.");
                }
                mReportSuccess.set(false);
            }
            DLog.devf("After:  refCounter=%d, reportSuccess=%b", mRefCounter.get(), mReportSuccess.get());
        }

        /**
         * Logs the message, then the call stack, to locate the listener whose click could not be
         * reported.
         */
        private void logWithCallers(final String template, final Object... args) {
            DLog.devf(template, args);
            DLog.showCallers();
        }
    }

}
