package com.amazon.bolthttp.internal.command;

import com.amazon.bolthttp.Request;
import com.amazon.bolthttp.internal.Affinity;
import com.amazon.bolthttp.internal.Command;
import com.amazon.bolthttp.internal.DiskSharedState;

import javax.annotation.Nonnull;

/**
 * Disk cache lookup for a {@link Request}. Disk caching is not supported yet,
 * so executing this command throws {@link UnsupportedOperationException}.
 */
final class CheckDiskCache<T> extends Command<Affinity.DiskAffinity, DiskSharedState> {
    /**
     * Held only for toString; execute never reads it.
     */
    private final Request<T> mRequest;

    CheckDiskCache(@Nonnull Request<T> request) {
        super(Affinity.DiskAffinity.class);
        if (request == null) throw new NullPointerException("request == null");
        mRequest = request;
    }

    @Override
    protected void execute() {
        // Every execution throws, so dispatching this command never yields a cached result.
        throw new UnsupportedOperationException("disk cache not supported yet");
    }

    @Override
    public String toString() {
        return String.format("Command[class=%s, %s]", getClass().getSimpleName(),
                mRequest.toSimpleString());
    }
}
