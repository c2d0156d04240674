/*
 * Keeps the per-attempt bookkeeping that retry policies read: an attempt counter, the elapsed time
 * since construction, the most recent exception, and free-form policy state. Policy state is a
 * two-level map, with the namespace class first and the string key second. Subclasses provide only
 * the clock and the request.
 */
package com.amazon.bolthttp.policy;

import java.util.HashMap;
import java.util.Map;

/**
 * Base implementation of the <code>AttemptContext</code> interface.
 */
public abstract class BaseAttemptContext implements AttemptContext {

    /**
     * The inner maps are created lazily by setPolicyState, so a namespace that has never been
     * written has no entry.
     */
    private final Map<Class<?>, Map<String, Object>> mPolicyState = new HashMap<>();
    /**
     * This is set while the base class is being constructed, by calling the subclass clock, so
     * getTimeMillis must not depend on the subclass's own fields, which are not yet assigned at
     * that point.
     */
    private final long mStartTimeMillis = getTimeMillis();

    /**
     * Starts at zero and is raised only by onStartNextAttempt; recording a failure does not change
     * it.
     */
    private int mAttemptCount = 0;
    private Exception mLastException = null;

    /**
     * Only classes within the <code>policy</code> package may subclass this class.
     */
    BaseAttemptContext() {
    }

    @Override
    public int getAttemptCount() {
        return mAttemptCount;
    }

    @Override
    public long getTotalElapsedTime() {
        // The result is measured on the subclass's clock, for example a start of 1000 and a
        // current time of 1250 give 250.
        return getTimeMillis() - mStartTimeMillis;
    }

    @Override
    public Exception getLastException() {
        return mLastException;
    }

    @Override
    public void onStartNextAttempt() {
        mAttemptCount += 1;
    }

    @Override
    public void onAttemptFailure(final Exception exception) {
        // Only the most recent exception is kept, and each failure overwrites the previous one.
        mLastException = exception;
    }

    @Override
    public <T> void setPolicyState(final Class<?> namespace, final String key, final T value) {
        if (namespace == null) {
            throw new IllegalArgumentException("namespace == null");
        }
        if (key == null) {
            throw new IllegalArgumentException("key == null");
        }
        if (!mPolicyState.containsKey(namespace)) {
            mPolicyState.put(namespace, new HashMap<String, Object>());
        }
        // A null value is stored as is, and a second put with the same namespace and key replaces
        // the earlier value.
        mPolicyState.get(namespace).put(key, value);
    }

    @Override
    public <T> T getPolicyState(final Class<?> namespace, final String key, final Class<T> valueClass) {
        if (namespace == null) {
            throw new IllegalArgumentException("namespace == null");
        }
        if (key == null) {
            throw new IllegalArgumentException("key == null");
        }
        if (valueClass == null) {
            throw new IllegalArgumentException("valueClass == null");
        }

        // Return null if there is no value associated with the key, or if it's the wrong type.

        final T result;
        if (!mPolicyState.containsKey(namespace)) {
            result = null;
        } else {
            final Object value = mPolicyState.get(namespace).get(key);
            // isInstance is false for null, so a missing key also yields null; for example, an
            // Integer stored under a key but requested as String.class returns null instead of
            // throwing.
            if (valueClass.isInstance(value)) {
                result = valueClass.cast(value);
            } else {
                result = null;
            }
        }
        return result;
    }

    /**
     * Returns the current time in milliseconds, based on how subclasses interprets time.
     *
     * @return time in milliseconds
     */
    protected abstract long getTimeMillis();
}
