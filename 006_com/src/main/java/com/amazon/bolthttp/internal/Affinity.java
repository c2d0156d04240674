package com.amazon.bolthttp.internal;

import com.amazon.bolthttp.ExecutorType;

import javax.annotation.Nonnull;

/**
 * Marks which executor a {@link Command} runs on. Every command of one affinity is handled by the
 * same {@link Commander} and shares that commander's state.
 */
public abstract class Affinity {

    private Affinity() {
    }

    /**
     * @return the executor type that runs commands of the given affinity.
     */
    @Nonnull
    static ExecutorType getExecutorType(@Nonnull final Class<? extends Affinity> affinityClass) {
        if (affinityClass == OverlordAffinity.class) {
            return ExecutorType.OVERLORD;
        } else if (affinityClass == NetworkAffinity.class) {
            return ExecutorType.NETWORK;
        } else if (affinityClass == CPUAffinity.class) {
            return ExecutorType.CPU;
        } else if (affinityClass == DiskAffinity.class) {
            return ExecutorType.DISK;
        }
        throw new IllegalArgumentException("unknown affinity: " + affinityClass);
    }

    /**
     * Bookkeeping that must not run in parallel: de-duplication, memory cache and callbacks.
     */
    public static final class OverlordAffinity extends Affinity {
        private OverlordAffinity() {
        }
    }

    /**
     * Blocking network requests.
     */
    public static final class NetworkAffinity extends Affinity {
        private NetworkAffinity() {
        }
    }

    /**
     * Response processing.
     */
    public static final class CPUAffinity extends Affinity {
        private CPUAffinity() {
        }
    }

    /**
     * Disk cache access.
     */
    public static final class DiskAffinity extends Affinity {
        private DiskAffinity() {
        }
    }
}
