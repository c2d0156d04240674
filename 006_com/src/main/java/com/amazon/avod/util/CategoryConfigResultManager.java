package com.amazon.avod.util;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * This singleton class does not store configuration on its own but rather for convenience.
 * Whenever there are updates to the configuration this singleton can notify its
 * observers.
 * 
 */
public class CategoryConfigResultManager {

	/**
	 * Holder idiom: the JVM creates INSTANCE lazily and thread-safely on the first getInstance
	 * call, with no explicit locking.
	 */
	private static class SingletonHolder {
		public static final CategoryConfigResultManager INSTANCE = new CategoryConfigResultManager();
	}

	/**
	 * Gets the single instance of this class.
	 * 
	 * @return single instance of this class.
	 */
	public static CategoryConfigResultManager getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * Gets notified when the category configuration has changed and/or there is a new one to process.
	 */
	public static interface OnUpdateListener {
		void onUpdate(CategoryConfigResult categoryConfiguration);
	}

	private CategoryConfigResult mCategoryConfig = null;
	/**
	 * Backed by a WeakHashMap, so listeners are held weakly. A listener with no other strong
	 * reference, such as an anonymous class that was never stored, can be collected and silently
	 * stop getting updates. Callers must keep their own reference.
	 */
	private final Set<OnUpdateListener> mListeners = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<OnUpdateListener, Boolean>()));

	private CategoryConfigResultManager() {
	}

	/**
	 * Registers a listener for notification callbacks.
	 * 
	 * @param listener listener to register.
	 */
	public void registerListener(final OnUpdateListener listener) {
		// Null is rejected here, so the set never holds null and ImmutableSet.copyOf below cannot
		// fail on it.
		Preconditions.checkNotNull(listener);

		synchronized (mListeners) {
			mListeners.add(listener);
		}
	}

	/**
	 * Unregisters a listener for notifications.
	 * 
	 * @param listener listener to unregister.
	 */
	public void unregisterListener(final OnUpdateListener listener) {
		Preconditions.checkNotNull(listener);

		synchronized (mListeners) {
			mListeners.remove(listener);
		}
	}

	/**
	 * Notifies listeners about a configuration change and passes along the new configuration.
	 * 
	 * @param categoryConfigurationResult the new configuration.
	 */
	private void notifyListeners(final CategoryConfigResult categoryConfigurationResult) {
		ImmutableSet<OnUpdateListener> copyOfListeners;
		synchronized (mListeners) {
			// Copying under the lock is required because iterating a synchronized set is not
			// atomic. Callbacks then run on the copy and outside the lock, so a listener may
			// register or unregister during onUpdate without a ConcurrentModificationException.
			copyOfListeners = ImmutableSet.copyOf(mListeners);
		}

		for (final OnUpdateListener listener : copyOfListeners) {
			listener.onUpdate(categoryConfigurationResult);
		}
	}

	/**
	 * Updates the configuration that is currently present and notifies observers about the change.
	 * 
	 * @param categoryConfigurationResult Updated configuration.
	 */
	public void updateCurrentCategoryConfiguration(final CategoryConfigResult categoryConfigurationResult) {
		// The field is stored before notifying, so a listener that calls
		// getCurrentCategoryConfiguration sees the new value. Null is accepted and passed on as
		// is.
		mCategoryConfig = categoryConfigurationResult;
		notifyListeners(mCategoryConfig);
	}
	
	/**
	 * @return The current configuration if one exists.
	 */
	public CategoryConfigResult getCurrentCategoryConfiguration() {
		// Returns null until the first update.
		return mCategoryConfig;
	}

}
