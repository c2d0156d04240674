package com.amazon.whisperlink.transport;

/**
 * What a channel offers. Channels are ordered by priority: the lower number is preferred.
 */
public class TransportFeatures implements Comparable<TransportFeatures> {

    /**
     * Selects channels by their priority: a channel qualifies when its priority is at most the
     * filter's.
     */
    public static class TransportFeaturesFilter {
        private final int maxPriority;

        public TransportFeaturesFilter(int maxPriority) {
            this.maxPriority = maxPriority;
        }

        public int getMaxPriority() {
            return maxPriority;
        }
    }

    private int priority = Integer.MAX_VALUE;

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public boolean satisfiesFilter(TransportFeaturesFilter filter) {
        return filter != null && priority <= filter.getMaxPriority();
    }

    /**
     * Features without a value (null) come after every channel with features.
     */
    @Override
    public int compareTo(TransportFeatures other) {
        if (other == null) {
            return -1;
        }
        return priority < other.priority ? -1 : (priority == other.priority ? 0 : 1);
    }
}
