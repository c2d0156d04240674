package com.amazon.avod.smartlist;

import com.amazon.avod.util.config.categories.SmartlistRefreshEvent;
import com.google.common.base.Preconditions;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimaps;

import java.util.List;

/**
 * Client-side manager for smartlist changes.
 */
public class SmartlistChangeManager {
    /**
     * Listener that detects when smartlists had a change event.
     */
    public interface SmartlistRefreshEventListener {

        public void onRefreshEvent();

    }

    /**
     * Events that change list contents without being list updates themselves; the constructor maps
     * each one to the list types it affects.
     */
    public static enum SmartlistChangeEvent {
        PLAYBACK,
        PURCHASE
    }

    /**
     * Lazy initialization singleton holder class.
     */
    private static class SmartlistChangeManagerHolder {
        /**
         * The holder class loads only on the first getInstance call, so the JVM's class
         * initialization creates the instance lazily and once.
         */
        public static final SmartlistChangeManager INSTANCE = new SmartlistChangeManager();
    }

    /**
     * Keyed by list type string. Duplicates are kept, so registering the same listener twice for a
     * type makes it run twice per notification.
     */
    private final ListMultimap<String, SmartlistRefreshEventListener> mSmartlistListeners;
    private final ListMultimap<SmartlistChangeEvent, String> mSmartlistChangeEvents;

    // Smartlist change manager is a singleton.
    private SmartlistChangeManager() {
        // mSmartlistListeners will potentially be accessed by multiple threads during listener
        // registration, so we synchronize the list to ensure atomicity
        mSmartlistListeners = Multimaps.synchronizedListMultimap(
                ArrayListMultimap.<String, SmartlistRefreshEventListener>create());

        // Change events affect different smartlist types.
        mSmartlistChangeEvents = ArrayListMultimap.create();

        // mSmartlistChangeEvents does not have a synchronized wrapper and is not thread safe.
        // Initialize all hardcoded events here instead of lazily inside notifyChangeEvent.
        // This ensures it is never modified externally after construction.
        mSmartlistChangeEvents.put(SmartlistChangeEvent.PLAYBACK, SmartlistConstants.ListType.RECENTLY_WATCHED.value());
        // PLAYBACK refreshes the recently watched list and PURCHASE refreshes the YVL list; adding
        // an event needs an entry here.
        mSmartlistChangeEvents.put(SmartlistChangeEvent.PURCHASE, SmartlistConstants.ListType.YVL.value());
    }

    public static SmartlistChangeManager getInstance() {
        return SmartlistChangeManagerHolder.INSTANCE;
    }

    public void registerListener(final SmartlistRefreshEventListener smartlistListener, final SmartlistRefreshEvent refreshEvent) {
        Preconditions.checkNotNull(smartlistListener, "Cannot register a null smartlist listener");
        Preconditions.checkNotNull(refreshEvent, "Cannot register with null smartlist refresh events");

        // The listener goes in once per list type the event modifies; an empty modify list
        // registers nothing.
        for (final String smartlistType : refreshEvent.getOnModifyList()) {
            mSmartlistListeners.put(smartlistType, smartlistListener);
        }
    }

    public void deregisterListener(final SmartlistRefreshEventListener smartlistListener, final SmartlistRefreshEvent refreshEvent) {
        Preconditions.checkNotNull(smartlistListener, "Cannot deregister a null smartlist listener");
        Preconditions.checkNotNull(refreshEvent, "Cannot deregister with null smartlist refresh events");

        for (final String smartlistType : refreshEvent.getOnModifyList()) {
            // This removes one matching entry per type, so a listener registered twice for a type
            // stays registered once.
            mSmartlistListeners.remove(smartlistType, smartlistListener);
        }
    }

    /**
     * Notifies all registered listeners that a smartlist has changed.
     *
     * @param smartlistType The smartlist type that has changed.
     */
    public void notifySmartlistChanged(final String smartlistType) {
        // Listeners run on the calling thread; a type with no listeners notifies nobody.
        final List<SmartlistRefreshEventListener> listeners;
        // Copy the listeners so that later registration changes can't affect iteration
        listeners = Lists.newArrayList(mSmartlistListeners.get(smartlistType));

        for (final SmartlistRefreshEventListener listener : listeners) {
            listener.onRefreshEvent();
        }
    }

    /**
     * Notifies all registered listeners that a change event has occurred that can affect smartlist state.
     */
    public void notifyChangeEvent(final SmartlistChangeEvent changeEvent) {
        // Instead of synchronizing, we are using the assumption that
        // 1. mSmartlistChangeEvents is never modified outside of construction.
        // 2. So, there will be no methods on mSmartlistChangeEvents simultaneously modifying it while iterating.
        for (final String smartlistType : mSmartlistChangeEvents.get(changeEvent)) {
            // Affected types are notified in the order they were put in the constructor.
            notifySmartlistChanged(smartlistType);
        }
    }
}
