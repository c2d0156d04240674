package com.amazon.avod.history;

import com.amazon.avod.cms.LauncherItem;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Class for notifying listeners on the status of items a user has had.
 */
public class UserActivityWatcher {
    
    /*
     * Member variables
     */
    private Set<UserActivityListener> mListeners = Collections.synchronizedSet(
            new HashSet<UserActivityListener>());
    
    /*
     * Public interface
     */
    public final static UserActivityWatcher getInstance() {
        // The holder class is initialized only on the first call here, so the single instance is
        // created lazily, and JVM class initialization makes that creation thread-safe.
        return SingletonHolder.INSTANCE;
    }
    
    /** 
     * Adds the given listener to this watcher.
     * 
     * @param listener the {@link UserActivityListener} to be notified of changes in user
     *          activity.
     */
    public void addListener(@Nonnull final UserActivityListener listener) {
        Preconditions.checkNotNull(listener);
        // Backed by a set, so adding an equal listener twice still gives one notification per
        // item.
        mListeners.add(listener);
    }

    /**
     * Removes the given listener from this watcher.
     * 
     * @param listener the {@link UserActivityListener} to be removed.
     */
    public void removeListener(@Nonnull final UserActivityListener listener) {
        Preconditions.checkNotNull(listener);
        mListeners.remove(listener);
    }

    /**
     * Called to inform the user activity listeners that an item has been added to a user's
     * list (watchlist, queue, or history).
     * 
     * @param launcherItem the item added to a user's avod saved list.
     */
    synchronized void reportItemAdded(@Nonnull final LauncherItem launcherItem) {
        Preconditions.checkNotNull(launcherItem);
        
        final ImmutableSet<UserActivityListener> listeners;
        // Iterating a synchronized set needs a manual lock on it. Copying under the lock lets
        // listeners add or remove themselves during callbacks without a
        // ConcurrentModificationException. The callbacks also run without holding the set's lock.
        synchronized (mListeners) {
            listeners = ImmutableSet.copyOf(mListeners);
        }
        for (UserActivityListener listener : listeners) {
            listener.onItemAdded(launcherItem);
        }
    }
    
    /*
     * Inner classes
     */
    private static class SingletonHolder {
        public static final UserActivityWatcher INSTANCE = new UserActivityWatcher();
    }
    
    /**
     * Listener that informs consumers on actions related to a user's "saved list." This list
     * can be the watchlist of a user, the queue, etc. 
     */
    public interface UserActivityListener {
        
        /**
         * Called when an item is added to the user's list. 
         * 
         * @param launcherItem the item added to the user's list.
         */
        void onItemAdded(@Nonnull LauncherItem launcherItem);
        
    }
}
