/*
 * Maps each key to a HashSet of values, so duplicate values under one key collapse into one; get
 * returns a read-only view or an empty set. The backing ConcurrentHashMap rejects null keys, and
 * the check-then-put steps are not atomic, which matches the NotThreadSafe annotation.
 */
package amazon.android.di.internal;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Simple implementation of a {@link Multimap}.
 * @param <Key> the key of the {@link Multimap}
 * @param <Value> the value of the {@link Multimap}
 */
@NotThreadSafe
public class Multimap<Key, Value> {
    private final ConcurrentHashMap<Key, Set<Value>> mBackingMap;

    public Multimap() {
        mBackingMap = new ConcurrentHashMap<Key, Set<Value>>();
    }

    public static <K, V> Multimap<K, V> create() {
        return new Multimap<K, V>();
    }

    public void clear() {
        mBackingMap.clear();
    }

    /**
     * Creates the set on the first put for a key; put("a", 1) twice leaves get("a") with a single
     * element.
     */
    public void put(final Key key, final Value value) {
        if (!mBackingMap.containsKey(key)) {
            mBackingMap.put(key, new HashSet<Value>());
        }

        mBackingMap.get(key).add(value);
    }

    public void putAll(final Key key, final Collection<? extends Value> values) {
        if (!mBackingMap.containsKey(key)) {
            // The first call for a key copies values into a new set; later calls add into the
            // existing one.
            mBackingMap.put(key, new HashSet<Value>(values));
        } else {
            mBackingMap.get(key).addAll(values);
        }
    }

    public boolean containsKey(final Key key) {
        return mBackingMap.containsKey(key);
    }

    /**
     * The unmodifiable collection is a live view, so values put later for the same key show
     * through it.
     */
    public Collection<Value> get(final Key key) {
        return !mBackingMap.containsKey(key) ? Collections.<Value>emptySet() :
                                               Collections.<Value>unmodifiableCollection(mBackingMap.get(key));
    }
}
