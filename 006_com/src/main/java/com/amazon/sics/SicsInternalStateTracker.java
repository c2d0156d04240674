package com.amazon.sics;

/**
 * The overlord's record of one image: its state, the state it is moving to, the transition under
 * way and the data its current state holds (the downloaded file, the file's bytes, a decoded
 * buffer). Only the overlord thread changes it; a transition reads it while it runs.
 */
class SicsInternalStateTracker implements ISicsInternalStateTracker {
    private final IFileIdentifier fileIdentifier;
    private volatile SicsInternalState state;
    private volatile SicsInternalState targetState;
    private volatile long priority;
    private volatile Object data;
    private volatile SicsTransitionBase transition;
    private volatile SicsTransitionRunnable transitionRunnable;
    private SicsTransitionBase prevTransition;
    private SicsInternalState prevState;

    SicsInternalStateTracker(final IFileIdentifier fileIdentifier, final SicsInternalState state) {
        this.fileIdentifier = fileIdentifier;
        this.state = state;
        this.targetState = state;
    }

    @Override
    public IFileIdentifier getFileIdentifier() {
        return fileIdentifier;
    }

    @Override
    public SicsInternalState getState() {
        return state;
    }

    void setState(final SicsInternalState state) {
        this.prevState = this.state;
        this.state = state;
    }

    SicsInternalState getTargetState() {
        return targetState;
    }

    void setTargetState(final SicsInternalState targetState) {
        this.targetState = targetState;
    }

    @Override
    public long getPriority() {
        return priority;
    }

    void setPriority(final long priority) {
        this.priority = priority;
    }

    /**
     * @return what the current state holds, or null.
     */
    Object getData() {
        return data;
    }

    void setData(final Object data) {
        this.data = data;
    }

    SicsTransitionBase getTransition() {
        return transition;
    }

    void setTransition(final SicsTransitionBase transition) {
        if (this.transition != null) {
            this.prevTransition = this.transition;
        }
        this.transition = transition;
    }

    SicsTransitionRunnable getTransitionRunnable() {
        return transitionRunnable;
    }

    void setTransitionRunnable(final SicsTransitionRunnable transitionRunnable) {
        this.transitionRunnable = transitionRunnable;
    }

    SicsTransitionBase debugGetPrevTransition() {
        return prevTransition;
    }

    SicsInternalState debugGetPrevState() {
        return prevState;
    }

    @Override
    public String toString() {
        return fileIdentifier + " [" + state + " -> " + targetState + ", priority " + priority + "]";
    }
}
