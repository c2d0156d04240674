// Stand-in for the device sign-in SDK (com.amazon.identity.auth.device.api), which cannot be had.
// It holds one registered account (StandInAccount) so that the app runs signed in.
package com.amazon.identity.auth.device.api;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * The result of a sign-in SDK call that completes later.
 *
 * @param <T> the type of the result
 */
public interface MAPFuture<T> {
    /**
     * @return the result
     * @throws MAPCallbackErrorException if the call failed
     */
    T get() throws MAPCallbackErrorException, InterruptedException, ExecutionException;

    /**
     * @return the result
     * @throws MAPCallbackErrorException if the call failed
     * @throws TimeoutException if it did not complete in time
     */
    T get(long timeout, TimeUnit unit)
            throws MAPCallbackErrorException, InterruptedException, ExecutionException, TimeoutException;
}
