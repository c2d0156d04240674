package com.amazon.avod.widget;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.google.common.base.Preconditions;

/**
 * A {@link ListAdapter} that hands every call on to another adapter. Subclasses override the calls
 * they want to change.
 */
public class ForwardingListAdapter implements ListAdapter {

    private final ListAdapter mDelegate;

    /**
     * @param delegate the adapter the calls are handed on to. Cannot be null.
     */
    public ForwardingListAdapter(final ListAdapter delegate) {
        mDelegate = Preconditions.checkNotNull(delegate, "delegate");
    }

    /**
     * @return the adapter the calls are handed on to.
     */
    protected ListAdapter getDelegate() {
        return mDelegate;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return mDelegate.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(final int position) {
        return mDelegate.isEnabled(position);
    }

    @Override
    public void registerDataSetObserver(final DataSetObserver observer) {
        mDelegate.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(final DataSetObserver observer) {
        mDelegate.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        return mDelegate.getCount();
    }

    @Override
    public Object getItem(final int position) {
        return mDelegate.getItem(position);
    }

    @Override
    public long getItemId(final int position) {
        return mDelegate.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return mDelegate.hasStableIds();
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        return mDelegate.getView(position, convertView, parent);
    }

    @Override
    public int getItemViewType(final int position) {
        return mDelegate.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return mDelegate.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return mDelegate.isEmpty();
    }
}
