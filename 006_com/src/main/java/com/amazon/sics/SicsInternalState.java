package com.amazon.sics;

/**
 * A state of the cache's internal state graph. Each maps to the public {@link SicsImageState} and
 * cold start ready flag the users see; internal states (such as a file read into memory) map to
 * the same public state as their neighbours.
 */
final class SicsInternalState {
    /**
     * What an image in this state hands to the users.
     */
    enum Artifact {
        NOTHING,
        DRAWABLE
    }

    private final String shortName;
    private final String longName;
    private final Artifact artifact;
    private final SicsImageState externalState;
    private final boolean csr;
    private final int strictOrder;

    /**
     * @param strictOrder the rank of the state from least to most loaded; moving to a lower rank
     *        is an eviction.
     */
    SicsInternalState(final String shortName, final String longName, final Artifact artifact,
            final SicsImageState externalState, final boolean csr, final int strictOrder) {
        this.shortName = shortName;
        this.longName = longName;
        this.artifact = artifact;
        this.externalState = externalState;
        this.csr = csr;
        this.strictOrder = strictOrder;
    }

    String getShortName() {
        return shortName;
    }

    String getLongName() {
        return longName;
    }

    SicsImageState getExternalState() {
        return externalState;
    }

    boolean isCsr() {
        return csr;
    }

    int getStrictOrder() {
        return strictOrder;
    }

    boolean hasDrawable() {
        return artifact == Artifact.DRAWABLE;
    }

    /**
     * @return true if users see this state and the other one as the same.
     */
    boolean looksLike(final SicsInternalState other) {
        return externalState == other.externalState && csr == other.csr;
    }

    @Override
    public String toString() {
        return shortName;
    }
}
