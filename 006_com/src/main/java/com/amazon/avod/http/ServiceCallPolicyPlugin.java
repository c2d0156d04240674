package com.amazon.avod.http;

/**
 * Work that a {@link ServiceCallPolicy} runs around every service call.
 */
public interface ServiceCallPolicyPlugin {

    /**
     * Runs before the call is sent.
     */
    void beforeCall();

    /**
     * Runs after the call has completed or failed.
     */
    void afterCall();
}
