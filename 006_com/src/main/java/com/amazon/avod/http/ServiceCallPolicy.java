package com.amazon.avod.http;

import org.apache.http.HttpResponse;

/**
 * Decides whether and when a failed service call is repeated, and runs the policy's plugins
 * around each call.
 */
public interface ServiceCallPolicy {

    /**
     * Blocks until the next attempt may start.
     *
     * @param lastException      the failure of the previous attempt, if any.
     * @param lastResponse       the response of the previous attempt, if any.
     * @param timesCallAttempted attempts made so far.
     * @throws InterruptedException if the thread is interrupted while waiting.
     */
    void sleepUntilNextRetry(Exception lastException, HttpResponse lastResponse, int timesCallAttempted)
            throws InterruptedException;

    /**
     * @param lastException      the failure of the previous attempt.
     * @param timesCallAttempted attempts made so far.
     * @param serverBackOff      the back off the service has asked for.
     * @return true if another attempt should be made.
     */
    boolean allowRetry(Exception lastException, int timesCallAttempted, HTTPStateTracker serverBackOff);

    /**
     * Runs every plugin's {@link ServiceCallPolicyPlugin#beforeCall()}.
     */
    void runPluginsBeforeCall();

    /**
     * Runs every plugin's {@link ServiceCallPolicyPlugin#afterCall()}.
     */
    void runPluginsAfterCall();
}
