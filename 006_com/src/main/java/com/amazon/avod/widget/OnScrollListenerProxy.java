package com.amazon.avod.widget;

import android.widget.AbsListView;

import com.google.common.base.Preconditions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An {@link AbsListView} holds a single {@link AbsListView.OnScrollListener}; this one hands each
 * scroll event on to every listener added to it, in the order they were added. Listeners may be
 * added after the proxy has been set on the list.
 */
public class OnScrollListenerProxy implements AbsListView.OnScrollListener {

    private final List<AbsListView.OnScrollListener> mListeners = new CopyOnWriteArrayList<AbsListView.OnScrollListener>();

    /**
     * @param listener the listener to hand scroll events on to. Cannot be null.
     */
    public void addListener(final AbsListView.OnScrollListener listener) {
        mListeners.add(Preconditions.checkNotNull(listener, "listener"));
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        for (final AbsListView.OnScrollListener listener : mListeners) {
            listener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
                         final int totalItemCount) {
        for (final AbsListView.OnScrollListener listener : mListeners) {
            listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
