package com.amazon.avod.fsm.internal;

import com.amazon.avod.fsm.State;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The parent relationships between the states of a state machine, and the states a transition
 * passes through. States are compared by identity.
 */
public class StateModel<S, T> {
    /** Parent of each known state; a top-level state maps to null. */
    private final Map<State<S, T>, State<S, T>> mParents = new IdentityHashMap<State<S, T>, State<S, T>>();

    /**
     * Adds a top-level state. A state that is already known keeps its parent.
     *
     * @param state the state
     */
    public synchronized void addState(final State<S, T> state) {
        Preconditions.checkNotNull(state);
        if (!mParents.containsKey(state)) {
            mParents.put(state, null);
        }
    }

    /**
     * Adds a state under a parent. The parent is added as a top-level state if it is unknown.
     *
     * @param parent the parent state
     * @param state the child state
     */
    public synchronized void addState(final State<S, T> parent, final State<S, T> state) {
        Preconditions.checkNotNull(parent);
        Preconditions.checkNotNull(state);
        Preconditions.checkArgument(parent != state, "A state can't be its own parent: %s", state);
        addState(parent);
        for (State<S, T> ancestor = parent; ancestor != null; ancestor = mParents.get(ancestor)) {
            Preconditions.checkArgument(ancestor != state, "Adding %s under %s would make a cycle", state, parent);
        }
        final State<S, T> existingParent = mParents.get(state);
        Preconditions.checkState(existingParent == null || existingParent == parent,
                "%s already has the parent %s", state, existingParent);
        mParents.put(state, parent);
    }

    /**
     * @param state a state
     * @return a new list of the state's ancestors, nearest (its parent) first
     */
    public synchronized List<State<S, T>> getAncestors(final State<S, T> state) {
        final List<State<S, T>> ancestors = Lists.newArrayList();
        if (state == null) {
            return ancestors;
        }
        for (State<S, T> ancestor = mParents.get(state); ancestor != null; ancestor = mParents.get(ancestor)) {
            ancestors.add(ancestor);
        }
        return ancestors;
    }

    /**
     * Works out the states to leave and to enter to go from one state to another: the states to
     * exit run from the current state up to (not including) the nearest ancestor both share; the
     * states to enter run from below that ancestor down to the target. A transition from a state to
     * itself leaves and re-enters it. A null from state (start) exits nothing; a null to state
     * (shutdown) enters nothing.
     *
     * @param fromState the current state, or null
     * @param toState the target state, or null
     * @param exitStates filled with the states to exit, in order
     * @param enterStates filled with the states to enter, in order
     */
    public synchronized void getTransitionPath(final State<S, T> fromState, final State<S, T> toState,
            final List<State<S, T>> exitStates, final List<State<S, T>> enterStates) {
        Preconditions.checkNotNull(exitStates);
        Preconditions.checkNotNull(enterStates);

        final List<State<S, T>> fromChain = chain(fromState);
        final List<State<S, T>> toChain = chain(toState);

        // Find the deepest state both chains share (chains are ordered state first, root last).
        State<S, T> common = null;
        if (toState != null && containsIdentity(fromChain, toState)) {
            // A transition to the state itself or to one of its parents leaves up to and including
            // the target and enters it again.
            common = mParents.get(toState);
        } else {
            for (final State<S, T> candidate : fromChain) {
                if (containsIdentity(toChain, candidate)) {
                    common = candidate;
                    break;
                }
            }
        }

        for (final State<S, T> state : fromChain) {
            if (state == common) {
                break;
            }
            exitStates.add(state);
        }

        final List<State<S, T>> toEnter = Lists.newArrayList();
        for (final State<S, T> state : toChain) {
            if (state == common) {
                break;
            }
            toEnter.add(0, state);
        }
        enterStates.addAll(toEnter);
    }

    private List<State<S, T>> chain(final State<S, T> state) {
        final List<State<S, T>> chain = Lists.newArrayList();
        if (state != null) {
            chain.add(state);
            chain.addAll(getAncestors(state));
        }
        return chain;
    }

    private static <X> boolean containsIdentity(final List<X> list, final X item) {
        for (final X element : list) {
            if (element == item) {
                return true;
            }
        }
        return false;
    }
}
