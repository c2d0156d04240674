package com.amazon.avod.util;

import com.amazon.avod.client.loadlistener.LoadEventListener;
import com.google.common.collect.Sets;

import java.util.Iterator;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

/**
 * Tracks the loading of a page of images by the positions that asked for them, and tells its
 * listener once every tracked image has loaded.
 *
 * <p>Positions are registered while the page is being filled; {@link #lockInViews()} (or
 * {@link #filterAndLockInViews(int, int)}, which keeps only the visible positions) closes the set.
 * The listener is told once, when the set is locked and all its positions have loaded.
 * {@link #reset()} starts a new page.
 */
public class IdSetLoadTracker {
    private final Object mLock = new Object();
    @GuardedBy("mLock")
    private final Set<Integer> mTracked = Sets.newHashSet();
    @GuardedBy("mLock")
    private final Set<Integer> mLoaded = Sets.newHashSet();
    @GuardedBy("mLock")
    private boolean mLockedIn = false;
    @GuardedBy("mLock")
    private boolean mNotified = false;
    @GuardedBy("mLock")
    private int mGeneration = 0;
    @GuardedBy("mLock")
    private LoadEventListener mLoadListener;

    /**
     * @param listener told when every tracked image has loaded; null for none
     */
    public void setLoadListener(@Nullable final LoadEventListener listener) {
        synchronized (mLock) {
            mLoadListener = listener;
        }
    }

    /**
     * Tracks an image for the given position, unless the set is already locked in.
     *
     * @param position the position that asked for the image
     * @return the callback to call once that image has loaded
     */
    @Nonnull
    public LoadEventListener registerAndCreateCallback(final int position) {
        final int generation;
        synchronized (mLock) {
            generation = mGeneration;
            if (!mLockedIn) {
                mTracked.add(position);
                mLoaded.remove(position);
            }
        }
        return new LoadEventListener() {
            @Override
            public void onLoad() {
                onImageLoaded(generation, position);
            }
        };
    }

    /**
     * Closes the set of tracked positions.
     */
    public void lockInViews() {
        final LoadEventListener toNotify;
        synchronized (mLock) {
            mLockedIn = true;
            toNotify = takeListenerIfDone();
        }
        notifyListener(toNotify);
    }

    /**
     * Keeps only the tracked positions in [startPosition, startPosition + visibleCount) and closes
     * the set.
     *
     * @param startPosition the first visible position
     * @param visibleCount how many positions are visible
     */
    public void filterAndLockInViews(final int startPosition, final int visibleCount) {
        final LoadEventListener toNotify;
        synchronized (mLock) {
            final Iterator<Integer> iterator = mTracked.iterator();
            while (iterator.hasNext()) {
                final int position = iterator.next();
                if (position < startPosition || position >= startPosition + visibleCount) {
                    iterator.remove();
                    mLoaded.remove(position);
                }
            }
            mLockedIn = true;
            toNotify = takeListenerIfDone();
        }
        notifyListener(toNotify);
    }

    /**
     * @return how many positions are tracked
     */
    public int getNumberOfImagesTracked() {
        synchronized (mLock) {
            return mTracked.size();
        }
    }

    /**
     * Forgets the tracked positions and starts a new page. Callbacks of the old page do nothing.
     */
    public void reset() {
        synchronized (mLock) {
            mTracked.clear();
            mLoaded.clear();
            mLockedIn = false;
            mNotified = false;
            mGeneration++;
        }
    }

    private void onImageLoaded(final int generation, final int position) {
        final LoadEventListener toNotify;
        synchronized (mLock) {
            if (generation != mGeneration || !mTracked.contains(position)) {
                return;
            }
            mLoaded.add(position);
            toNotify = takeListenerIfDone();
        }
        notifyListener(toNotify);
    }

    @GuardedBy("mLock")
    @Nullable
    private LoadEventListener takeListenerIfDone() {
        if (mLockedIn && !mNotified && mLoaded.containsAll(mTracked)) {
            mNotified = true;
            return mLoadListener;
        }
        return null;
    }

    private static void notifyListener(@Nullable final LoadEventListener listener) {
        if (listener != null) {
            listener.onLoad();
        }
    }
}
