package com.amazon.bolthttp.policy;

import com.amazon.bolthttp.Request;

/**
 * The state of a series of attempts (to fulfil a request, or to reach the server) that the retry,
 * backoff and timeout policies decide on.
 */
public interface AttemptContext {

    /**
     * @return the request the attempts are made for.
     */
    Request<?> getRequest();

    /**
     * @return the number of attempts started so far.
     */
    int getAttemptCount();

    /**
     * @return milliseconds since the context was created.
     */
    long getTotalElapsedTime();

    /**
     * @return the exception of the most recent failed attempt, or null if none failed.
     */
    Exception getLastException();

    /**
     * Records that another attempt is starting.
     */
    void onStartNextAttempt();

    /**
     * Records the failure of the current attempt.
     *
     * @param exception the cause of the failure
     */
    void onAttemptFailure(Exception exception);

    /**
     * Stores a value for a policy, under a namespace so that policies do not overwrite each other.
     */
    <T> void setPolicyState(Class<?> namespace, String key, T value);

    /**
     * @return the value stored under the namespace and key, or null if there is none or it is not
     *         of the given class.
     */
    <T> T getPolicyState(Class<?> namespace, String key, Class<T> valueClass);
}
