package com.amazon.avod.sections.collections;

/**
 * An interface for notifying collection views of their current
 * data loading status.
 */
public interface DataStatusListener {
    /**
     * Enum to indicate whether or not the view being updated has data to present
     */
    static enum Status {
        /**
         * POPULATED means the view has data to present; EMPTY means it has none.
         */
        POPULATED,
        EMPTY
    }

    /**
     * Notifies the listener of the current {@link Status} of the collection
     */
    void onDataStatusChange(final Status status);
}
