/*
 * Keeps one view recycler per enum constant so that views of different layouts are never mixed.
 * Each type must be registered with createViewRecycler before getView or recycle is called for it.
 * Otherwise those calls throw IllegalStateException.
 */
package com.amazon.avod.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.EnumMap;

import javax.annotation.Nonnull;

/**
 * A container which holds distinct {@link ViewRecycler}s by an enumeration to distinguish what the type of each recycler /should/ be.
 */
public class MultitypeViewRecycler <T extends Enum<T>> {
    
    private final LayoutInflater mInflater;
    /**
     * An EnumMap keyed by the enum class given to the constructor. It has no entries until types
     * are registered.
     */
    private final EnumMap<T, ViewRecycler> mRecycler;
    
    public MultitypeViewRecycler(@Nonnull final LayoutInflater inflater, @Nonnull final Class<T> enumClazz) {
        mInflater = Preconditions.checkNotNull(inflater);
        mRecycler = Maps.newEnumMap(Preconditions.checkNotNull(enumClazz));
    }

    /**
     * Registering a type again replaces its recycler, and any views scrapped in the old one are
     * dropped.
     */
    public void createViewRecycler(final T type, final int layoutId) {
        mRecycler.put(type, new ViewRecycler(mInflater, layoutId));
    }

    @Nonnull
    public View getView(final T type, final ViewGroup parent) {
        // Fails early with the type name instead of a NullPointerException from the map lookup.
        Preconditions.checkState(mRecycler.containsKey(type), "No recycler for type " + type);
        return mRecycler.get(type).getScrapView(parent);
    }

    public void recycle(final View view, final T type) {
        Preconditions.checkState(mRecycler.containsKey(type), "No recycler for type " + type);
        mRecycler.get(type).recycleViewToScrap(view);
    }

    public void reset() {
        // Resets only the registered types. Unregistered constants have no entry and are skipped.
        for (final T type : mRecycler.keySet()) {
            mRecycler.get(type).reset();
        }
    }
}
