package com.amazon.avod.xray.model;

/**
 * Represents an open/closed state of an object
 */
public interface OpenCloseState {
    boolean isOpen();
    /**
     * Passing true marks the object open, and false marks it closed.
     */
    void setIsOpen(final boolean isOpen);
}
