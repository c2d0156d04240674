package com.amazon.avod.util;

import javax.inject.Singleton;

/**
 * A simple dummy implementation of {@link ServerAvailabilityPredictor} that will indicate that Pinging Mode is never active.
 * Thus, no constraints are put on request attempts.
 */
@Singleton
public class ServerAvailabilityPredictorNoOpImpl implements ServerAvailabilityPredictor {

    @Override
    public void markAsSuccessful() {
        //NO-OP
    }

    @Override
    public void markAsFailure() {
        //NO-OP
    }

    @Override
    public boolean isPingingActive() {
        // Always false, and the mark methods keep no state, so callers are never held back.
        return false;
    }
}
