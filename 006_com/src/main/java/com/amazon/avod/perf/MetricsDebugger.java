package com.amazon.avod.perf;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * Data structure to hold all ongoing and previous calls.
 * Singleton
 */
public class MetricsDebugger {

    /**
     * Off by default, so record() and removeOldQueries() do nothing until enabled.
     */
    private boolean mShouldEnableMetrics = false;
    private final List<MetricsDebuggerQuery> mQueryList;

    private MetricsDebugger() {
        // Every access in this class synchronizes on this list.
        mQueryList = Lists.newLinkedList();
    }

    /**
     * Static getter to retrieve the singleton instance
     * @return The single instance of {@link MetricsDebugger} defined in {@link SingletonHolder}
     */
    public static MetricsDebugger getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Enable/disable the Network Panel
     * @param shouldEnableMetrics Flag to determine whether to enable or disable the Network Panel
     */
    public void setMetricsEnabled(final boolean shouldEnableMetrics) {
        mShouldEnableMetrics = shouldEnableMetrics;
    }

    /**
     * Return a copy of the list of currently executing and previous queries
     * @return A list of currently executing and previous queries
     */
    public List<MetricsDebuggerQuery> getActiveQueries() {
        synchronized (mQueryList) {
            // The copy is made under the lock so callers can iterate it without locking. It holds
            // the same query objects, so later status changes show through.
            return Lists.newArrayList(mQueryList);
        }
    }

    /**
     * Determine whether Query data should be recorded
     * @return true if metrics are enabled, false otherwise
     */
    private boolean shouldShowNetworkOverlay() {
        return mShouldEnableMetrics;
    }

    /**
     * Record a call event.
     * @param classname The name of the component making the call
     * @param message The name of the event to be recorded
     */
    public void record(final String classname, final String message) {
        if (shouldShowNetworkOverlay()) {
            // The key is class name plus thread id, for example "HttpCaller-Foo" on thread 12
            // gives "HttpCaller-Foo12". Events match the open query of that component on that
            // thread.
            final String id = new StringBuilder(classname).append(Thread.currentThread().getId()).toString();
            // Unrecognised messages are ignored. A null message throws NullPointerException.
            if (message.equals("CallService")) {
                recordCallService(id, classname);
            } else if (message.equals("CallSucceeded")) {
                recordCallSucceeded(id);
            } else if (message.equals("AttemptCall")) {
                recordAttemptCall(id);
            } else if (message.equals("CallFailed")) {
                recordCallFailed(id);
            }
        }
    }

    /**
     * Method to remove old succeeded or failed queries from being displayed in the Network Overlay
     * @param ageInMillis The age of the query to remove
     */
    public void removeOldQueries(final int ageInMillis) {
        if (shouldShowNetworkOverlay()) {
            synchronized (mQueryList) {
                // Iterating a copy lets entries be removed from mQueryList without
                // ConcurrentModificationException.
                final List<MetricsDebuggerQuery> copy = Lists.newArrayList(mQueryList);
                for (MetricsDebuggerQuery query : copy) {
                    // Pending queries are kept regardless of age.
                    if (query.getStatus() == MetricsDebuggerQuery.Status.PENDING) {
                        continue;
                    } else if (query.getEndTime() + ageInMillis < System.currentTimeMillis()) {
                        mQueryList.remove(query);
                    }
                }
            }
        }
    }

    /**
     * Method to record the 'CallService' event.
     * This creates a new {@link MetricsDebuggerQuery}.
     * @param id The component/ThreadId of this query
     * @param config The name of the component
     */
    private void recordCallService(final String id, final String config) {
        final MetricsDebuggerQuery newQuery = new MetricsDebuggerQuery(id, config);
        synchronized (mQueryList) {
            mQueryList.add(newQuery);
        }
    }

    /**
     * Method to retrieve the pointer to the current {@link MetricsDebuggerQuery}.
     * @param id The component/ThreadId of the query to retrieve
     * @return The pointer to the current {@link MetricsDebuggerQuery}, or null if there is none
     */
    private MetricsDebuggerQuery getQuery(final String id) {
        MetricsDebuggerQuery query = null;
        synchronized (mQueryList) {
            // The probe matches on id alone, so its empty component is irrelevant. indexOf returns
            // the earliest added match.
            int index = mQueryList.indexOf(new MetricsDebuggerQuery(id, ""));
            if (index >= 0) {
                query = mQueryList.get(index);
            }
        }
        return query;
    }

    /**
     * Method to update data in the {@link MetricsDebuggerQuery} for the 'CallSucceeded' event.
     * @param id The component/ThreadId of this query
     */
    private void recordCallSucceeded(final String id) {
        MetricsDebuggerQuery query = getQuery(id);
        if (query != null) {
            // Appending a timestamp to the id detaches the finished query. Later events from the
            // same component and thread no longer find it.
            query.setId(id + System.currentTimeMillis());
            query.setStatus(MetricsDebuggerQuery.Status.SUCCEEDED);
            query.setEndTime(System.currentTimeMillis());
        }
    }

    /**
     * Method to update data in the {@link MetricsDebuggerQuery} for the 'AttemptCall' event.
     * @param id The component/ThreadId of this query
     */
    private void recordAttemptCall(final String id) {
        // Attempts are counted only while the query still has its original id, that is before it
        // succeeds or fails.
        MetricsDebuggerQuery query = getQuery(id);
        if (query != null) {
            query.incrementAttempt();
        }
    }

    /**
     * Method to update data in the {@link MetricsDebuggerQuery} for the 'CallFailed' event.
     * @param id The component/ThreadId of this query
     */
    private void recordCallFailed(final String id) {
        MetricsDebuggerQuery query = getQuery(id);
        if (query != null) {
            query.setId(id + System.currentTimeMillis());
            query.setStatus(MetricsDebuggerQuery.Status.FAILED);
            query.setEndTime(System.currentTimeMillis());
        }
    }

    /**
     * The instance is created on the first getInstance() call. JVM class initialization makes that
     * creation happen once.
     */
    private static final class SingletonHolder {
        private static final MetricsDebugger INSTANCE = new MetricsDebugger();
    }

    /**
     * Data structure to store info related to an ongoing or previous call.
     */
    public static class MetricsDebuggerQuery {

        /**
         * Enums to define the different Statuses a query can be in
         */
        public enum Status {
            PENDING, FAILED, SUCCEEDED
        }

        private int mAttempt = 0;
        /**
         * Stays 0 until the query succeeds or fails.
         */
        private long mEndTime;
        private String mId;
        private Status mStatus = Status.PENDING;
        private final long mStartTime;
        private final String mComponent;

        private MetricsDebuggerQuery(final String id, final String config) {
            mId = id;
            // Removes every "HttpCaller-" occurrence, for example "HttpCaller-Foo" becomes "Foo".
            mComponent = config.replace("HttpCaller-", "");
            mStartTime = System.currentTimeMillis();
        }

        public void setId(final String id) {
            mId = id;
        }

        public String getId() {
            return mId;
        }

        public String getComponent() {
            return mComponent;
        }

        public long getStartTime() {
            return mStartTime;
        }

        public void setEndTime(final long endTime) {
            mEndTime = endTime;
        }

        public long getEndTime() {
            return mEndTime;
        }

        public void incrementAttempt() {
            mAttempt++;
        }

        public int getAttempt() {
            return mAttempt;
        }

        public void setStatus(final Status status) {
            mStatus = status;
        }

        public Status getStatus() {
            return mStatus;
        }

        @Override
        public boolean equals(final Object o) {
            boolean equal = false;
            if (o instanceof MetricsDebuggerQuery) {
                MetricsDebuggerQuery q = (MetricsDebuggerQuery)o;
                // Equality rests on the mutable id alone, and hashCode follows it, so setId()
                // changes both.
                if (q.getId().equals(mId)) {
                    equal = true;
                }
            }
            return equal;
        }

        @Override
        public int hashCode() {
            return mId.hashCode();
        }
    }
}
