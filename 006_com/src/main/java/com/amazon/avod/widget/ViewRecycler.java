package com.amazon.avod.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.util.Set;

/**
 * Recycles {@link View} as they as pushed into and pulled out of a parent {@link ViewGroup}.
 *
 * This class caches views added and removed from the parent Viewgroup, and will attempt to reuse a view object
 * when inflating a view from a resource Id.
 *
 * It is up to the client to maintain the view's state before and after recycling a view.
 */
public class ViewRecycler {

    private final Set<View> mScrapViews = Sets.newHashSet();
    /**
     * Each method here moves a view from one set to the other. Views handed to
     * recycleViewToScrap() are added even if this recycler never created them.
     */
    private final Set<View> mActiveViews = Sets.newHashSet();
    private final int mLayoutId;
    private final LayoutInflater mInflater;
    private ViewGroup mParent = null;

    public ViewRecycler(final LayoutInflater inflater, final int layoutId) {
        mLayoutId = layoutId;
        mInflater = inflater;
    }

    public int getNumViewsInRecycler() {
        return mScrapViews.size() + mActiveViews.size();
    }

    /**
     * Creates a new View object and adds it to the recycler
     */
    public void createScrapView() {
        // With no parent set, the view is inflated without layout params from a parent.
        View scrapView = createNewView(mParent);
        mScrapViews.add(scrapView);
    }

    /**
     * @return A view from the recycle pool or a newly instantiated object
     */
    public View getScrapView() {
        return getScrapView(mParent);
    }

    /**
     * @return A view from the recycle pool or a newly instantiated object
     */
    public View getScrapView(final ViewGroup parentView) {
        View scrapView;
        if (mScrapViews.isEmpty()) {
            scrapView = createNewView(parentView);
            mActiveViews.add(scrapView);
        } else {
            // HashSet order is undefined, so any pooled view may be returned.
            scrapView = mScrapViews.iterator().next();
            mActiveViews.add(scrapView);
            mScrapViews.remove(scrapView);

        }
        return scrapView;
    }

    /**
     * Recycles the given item and adds it to the recycle pool.
     */
    public void recycleViewToScrap(View view) {
        // The view must be detached from its parent first; otherwise IllegalStateException is
        // thrown.
        Preconditions.checkState(view.getParent() == null);
        mActiveViews.remove(view);
        mScrapViews.add(view);
    }

    private void recycleAllViews() {
        mScrapViews.addAll(mActiveViews);
        mActiveViews.clear();

    }

    /**
     * Sets the parent view group for which views are added and removed from the recycle pool
     *
     * Note that if this method is called with a null or different parentView than the one this {@link ViewRecycler}
     * is already using, all active views are moved back into the recycle pool.
     */
    public void setViewParent(final ViewGroup parentView) {
        // Passing the same non-null parent again keeps active views. Moved views are not detached
        // from the old parent.
        if ((parentView == null) || mParent != parentView) {
            recycleAllViews();
        }
        mParent = parentView;
    }

    /**
     * Removes all Views, both recycled and active, from this {@link ViewRecycler}.
     */
    public void reset() {
        // Only references are dropped. Views that are still attached stay in their parents.
        mScrapViews.clear();
        mActiveViews.clear();
    }

    private View createNewView(final ViewGroup parent) {
        // attachToRoot is false, so the caller adds the view itself. The parent only supplies
        // layout params.
        return mInflater.inflate(mLayoutId, parent, false);
    }
}
