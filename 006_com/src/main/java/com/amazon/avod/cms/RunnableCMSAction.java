/*
 * Wraps one CMSAction so the executor can run it against a CMSServer fetched at run time, and
 * orders queued wrappers by CMSAction.COMPARATOR. run skips the action with an error log when no
 * server is obtained, and logs rather than propagates any failure.
 */
package com.amazon.avod.cms;

import com.amazon.avod.perf.Profiler;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.compare.NullSafeComparator;
import com.amazon.kindle.cms.api.CMSServer;
import com.google.common.collect.Ordering;

import java.util.Comparator;

import javax.inject.Provider;

/**
 * A Runnable that actually performs a CMSAction
 */
final class RunnableCMSAction implements Runnable {

    static final Comparator<Runnable> COMPARATOR = new NullSafeComparator<Runnable>() {

        @Override
        protected int compareNonNull(final Runnable object1, final Runnable object2) {
            // The casts require every queued Runnable to be a RunnableCMSAction; any other type
            // throws ClassCastException.
            CMSAction firstAction = ((RunnableCMSAction) object1).getCMSAction();
            CMSAction secondAction = ((RunnableCMSAction) object2).getCMSAction();
            return Ordering.from(CMSAction.COMPARATOR).compare(firstAction, secondAction);
        }

    };

    private final CMSAction mAction;
    private final Provider<CMSServer> mCMSServerProvider;

    RunnableCMSAction(final CMSAction action, final Provider<CMSServer> serverProvider) {
        mAction = action;
        mCMSServerProvider = serverProvider;
    }

    @Override
    public void run() {

        String traceMarker = String.format("CMSAction:%s", getClass().getSimpleName());
        // The same marker and level go to endTrace in finally, so the trace is closed on every
        // path, including the early return.
        Profiler.beginTrace(traceMarker, 2);

        try {
            // Fetched on each run, so every action uses the provider's current connection; null
            // means none could be made.
            CMSServer cmsServer = mCMSServerProvider.get();
            if (cmsServer == null) {
                String actionName = mAction.getClass().getSimpleName();
                DLog.errorf("CMSAction failed: a connection to CMS could not be established: type=%s", actionName);
                return;
            }
            mAction.run(cmsServer);
        } catch (Throwable problem) {
            // Catching Throwable keeps a failed action from escaping to the executor; it is logged
            // and dropped.
            DLog.exceptionf(problem, "a CMSAction failed unexpectedly: type=%s", mAction.getClass().getSimpleName());
        } finally {
            Profiler.endTrace(traceMarker, 2);
        }
    }

    /**
     * Returns the action associated with this runnable
     *
     * @return the runnable CMS Action
     */
    public CMSAction getCMSAction() {
        return mAction;
    }
}
