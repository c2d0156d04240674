package com.amazon.avod.media.framework.resources;

import com.amazon.avod.media.framework.memory.DoublingGrowableBuffer;
import com.amazon.avod.media.framework.memory.GrowableBuffer;

import javax.inject.Provider;

/**
 * A {@link SurgingResourcePool} of {@link GrowableBuffer}s. Buffers start empty and grow to the
 * size of what is read into them; a buffer kept in the pool keeps its size for the next user.
 */
public class SurgingBufferPool extends SurgingResourcePool<GrowableBuffer> {
    private static final Provider<GrowableBuffer> BUFFER_PROVIDER = new Provider<GrowableBuffer>() {
        @Override
        public GrowableBuffer get() {
            return new DoublingGrowableBuffer(0);
        }
    };

    /**
     * @param poolSize The number of buffers kept in the pool.
     */
    public SurgingBufferPool(final int poolSize) {
        super(poolSize, BUFFER_PROVIDER);
    }
}
