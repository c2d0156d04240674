package com.amazon.bolthttp.internal;

import com.amazon.bolthttp.BoltConfig;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * State of the overlord commands: the response handlers waiting for each active request. Only the
 * single overlord thread touches it.
 */
@NotThreadSafe
public final class OverlordSharedState extends BaseSharedState<Affinity.OverlordAffinity> {

    private final ResponseHandlerMultimap mResponseHandlerMultimap = new ResponseHandlerMultimap();

    OverlordSharedState(@Nonnull final Dispatcher dispatcher, @Nonnull final BoltConfig config) {
        super(dispatcher, config);
    }

    @Nonnull
    public ResponseHandlerMultimap getResponseHandlerMultimap() {
        return mResponseHandlerMultimap;
    }
}
