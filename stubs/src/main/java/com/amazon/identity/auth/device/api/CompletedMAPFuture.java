// Stand-in for the device sign-in SDK (com.amazon.identity.auth.device.api), which cannot be had.
// It holds one registered account (StandInAccount) so that the app runs signed in.
package com.amazon.identity.auth.device.api;

import android.os.Bundle;

import java.util.concurrent.TimeUnit;

/**
 * A {@link MAPFuture} that is already complete, and tells its callback at once.
 */
final class CompletedMAPFuture implements MAPFuture<Bundle> {
    private final Bundle mResult;
    private final Bundle mError;

    private CompletedMAPFuture(final Bundle result, final Bundle error) {
        mResult = result;
        mError = error;
    }

    static CompletedMAPFuture success(final Bundle result, final Callback callback) {
        if (callback != null) {
            callback.onSuccess(result);
        }
        return new CompletedMAPFuture(result, null);
    }

    static CompletedMAPFuture failure(final Bundle error, final Callback callback) {
        if (callback != null) {
            callback.onError(error);
        }
        return new CompletedMAPFuture(null, error);
    }

    @Override
    public Bundle get() throws MAPCallbackErrorException {
        if (mError != null) {
            throw new MAPCallbackErrorException(mError);
        }
        return mResult;
    }

    @Override
    public Bundle get(final long timeout, final TimeUnit unit) throws MAPCallbackErrorException {
        return get();
    }
}
