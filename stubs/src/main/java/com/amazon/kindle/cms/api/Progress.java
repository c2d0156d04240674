/*
 * Stand-in for the launcher content-management (carousel) API of another product, which this
 * build cannot have. It keeps in memory what the app publishes (library items, carousel entries,
 * syncs, registered callbacks) so that it can be inspected; nothing leaves the process.
 */
package com.amazon.kindle.cms.api;

/**
 * A progress value in percent.
 */
public final class Progress {
    private final int mPercentage;

    private Progress(final int percentage) {
        mPercentage = percentage;
    }

    public static Progress fromPercentage(final int percentage) {
        return new Progress(percentage);
    }

    public int getPercentage() {
        return mPercentage;
    }

    @Override
    public String toString() {
        return mPercentage + "%";
    }
}
