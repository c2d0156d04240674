package com.amazon.avod.fsm.internal;

import com.amazon.avod.fsm.State;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Map;

/**
 * Simple table used to hook up possible transitions by a starting state and a trigger.
 * 
 */
public class TransitionTable<S, T> {
    /**
     * Simple <State, Trigger> container used as a key in the table.
     */
    private final class Key {
        /**
         * The fields may be null here, but the public methods reject null before building a Key.
         */
        private final State<S, T> mState;
        private final T mTrigger;
        
        public Key(final State<S, T> state, final T trigger) {
            mState = state;
            mTrigger = trigger;
        }
        
        @Override
        public int hashCode() {
            // Hashes the same two fields that equals compares, so equal keys always hash alike.
            return Objects.hashCode(
                    mTrigger,
                    mState);
        }
        
        @Override
        public boolean equals(final Object obj) {
            boolean result = false;
            
            if(obj != null) {
                if(obj == this) {
                    result = true;
                } else if (obj.getClass() == this.getClass()) {
                    @SuppressWarnings("unchecked") // We've already checked the type above.
                    TransitionTable<S, T>.Key rhs = (TransitionTable<S, T>.Key)obj;
                    
                    // Matching relies on State.equals and the trigger's equals. Their hash must
                    // not change after registration, or the entry cannot be found again.
                    result =
                        Objects.equal(mState, rhs.mState) &&
                        Objects.equal(mTrigger, rhs.mTrigger);
                }
            }
            
            return result;
        }
        
        @Override
        public String toString() {
            return String.format("[State:%s, Trigger:%s]", mState, mTrigger);
        }
    }
    
    /** Table of all transitions in this state machine. */
    private final Map<TransitionTable<S, T>.Key, Transition<S, T>> mTransitions =
            Maps.newHashMap(); 
    
    /**
     * @param fromState The state our transition is transitioning away from.
     * @param toState The state our transition is transitioning to.
     * @param trigger The trigger that is used on this transition.
     */
    public void addTransition(final State<S, T> fromState,
                              final State<S, T> toState,
                              final T trigger) {
        Preconditions.checkNotNull(fromState);
        Preconditions.checkNotNull(toState);
        Preconditions.checkNotNull(trigger);

        Key key = new Key(fromState, trigger);
        // Only one target per state and trigger is allowed; a duplicate throws
        // IllegalStateException. Transitions are never replaced.
        Preconditions.checkState(!mTransitions.containsKey(key), String.format("Transition already exists for %s", key));
        
        Transition<S, T> transition = new Transition<S, T>(fromState, toState, trigger);
        mTransitions.put(key, transition);
    }
    
    /**
     * @param fromState The state that we are seeking a transition away from.
     * @param trigger The trigger that is to be used on this transition. 
     * @return Transition found matching the search criteria or null if 
     * no transition is found.
     */
    public Transition<S, T> getTransition(final State<S, T> fromState, final T trigger) {
        Preconditions.checkNotNull(fromState);
        Preconditions.checkNotNull(trigger);
        
        Key key = new Key(fromState, trigger);
        // Returns null when the state has no transition for this trigger. Ancestors are not
        // searched here.
        return mTransitions.get(key);
    }
}
