package com.amazon.avod.watchlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import com.amazon.avod.R;
import com.amazon.avod.controls.base.util.AccessibilityUtils;
import com.amazon.avod.core.Item;
import com.amazon.avod.service.AddToWatchlistServiceClient;
import com.amazon.avod.service.RemoveFromWatchlistServiceClient;
import com.amazon.avod.smartlist.SmartlistChangeManager;
import com.amazon.avod.smartlist.SmartlistConstants;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.ServiceResponseStatus;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

/**
 * Abstraction over {@link RemoveFromWatchlistServiceClient} and {@link AddToWatchlistServiceClient}
 * that also encapsulates related actions like broadcasting to the rest of the UI.
 */
public class WatchlistModifier {
    private final Context mContext;

    private final WatchlistServiceClientFactory mWatchlistServiceClientFactory;
    private final SmartlistChangeManager mSmartlistChangeManager;
    private final AccessibilityManager mAccessibilityManager;
    private final String mAddedToWatchlistAccessibilityMessage;
    private final String mRemovedFromWatchlistAccessibilityMessage;

    /**
     * Optional listener shared by all requests; null means none. It is read when each callback
     * fires, so replacing it affects requests already in flight.
     */
    private WatchlistModificationListener mGenericResponseListener;

    public WatchlistModifier(final Context context) {
        // The accessibility manager and both announcement strings are resolved once, here, and
        // reused for every request.
        this(context, new WatchlistServiceClientFactory(),
                SmartlistChangeManager.getInstance(),
                (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE),
                context.getResources().getString(R.string.description_successfully_added_to_watchlist),
                context.getResources().getString(R.string.description_successfully_removed_from_watchlist));
    }

    /**
     * For use in tests only.
     */
    @VisibleForTesting
    WatchlistModifier(@Nonnull final Context context,
                      @Nonnull final WatchlistServiceClientFactory watchlistServiceClientFactory,
                      @Nonnull final SmartlistChangeManager smartlistChangeHandler,
                      @Nonnull final AccessibilityManager accessibilityManager,
                      @Nonnull final String addedToWatchlistAccessibilityMessage,
                      @Nonnull final String removedFromWatchlistAccessibilityMessage) {
        mContext = context;
        mWatchlistServiceClientFactory = watchlistServiceClientFactory;
        mSmartlistChangeManager =  smartlistChangeHandler;
        mAccessibilityManager = accessibilityManager;
        mAddedToWatchlistAccessibilityMessage = addedToWatchlistAccessibilityMessage;
        mRemovedFromWatchlistAccessibilityMessage = removedFromWatchlistAccessibilityMessage;
    }

    /**
     * Adds an item to the watchlist. Will notify the relevant {@link WatchlistModificationListener}
     * on success or failure.
     */
    public void addToWatchlist(@Nonnull final String asin,
                               @Nonnull final WatchlistModificationListener responseListener) {
        Preconditions.checkNotNull(asin, "Asin cannot be null");
        Preconditions.checkNotNull(responseListener, "responseListener cannot be null");

        // Each request gets its own service client.
        final AddToWatchlistServiceClient addToWatchlistServiceClient =
                mWatchlistServiceClientFactory.createAddToWatchlistServiceClient();

        // The Adding progress goes straight to the caller's listener and the global one before the
        // request is sent. It does not pass through the broadcasting wrapper.
        sendProgress(responseListener, Item.WatchlistState.Adding);
        final WatchlistModificationListener broadcastingResponseListener =
                new BroadcastingWatchlistResponseListener(asin, responseListener);
        // Responses flow from the handler to the broadcasting wrapper and then to the listeners,
        // so the broadcast goes out before any listener hears of success.
        final Handler handler = new AddToWatchlistHandler(broadcastingResponseListener);
        DLog.logf("Adding %s to Watchlist.", asin);
        addToWatchlistServiceClient.addTitleToWatchlist(handler, asin);
    }

    /**
     * Removes an item from the watchlist. Will notify the relevant {@link WatchlistModificationListener}
     * on success or failure.
     */
    public void removeFromWatchlist(@Nonnull final String asin,
                                    @Nonnull final WatchlistModificationListener responseListener) {
        Preconditions.checkNotNull(asin, "Asin cannot be null");
        Preconditions.checkNotNull(responseListener, "responseListener cannot be null");

        final RemoveFromWatchlistServiceClient removeFromWatchlistServiceClient =
                mWatchlistServiceClientFactory.createRemoveFromWatchlistServiceClient();

        // As with adding, Removing is reported before the request is sent.
        sendProgress(responseListener, Item.WatchlistState.Removing);
        final WatchlistModificationListener broadcastingResponseListener =
                new BroadcastingWatchlistResponseListener(asin, responseListener);
        final Handler handler = new RemoveFromWatchlistHandler(broadcastingResponseListener);
        DLog.logf("Removing %s from Watchlist.", asin);
        removeFromWatchlistServiceClient.removeTitleFromWatchlist(handler, asin);
    }

    /**
     * Registers a response listener that is informed of the progress of any WatchlistProgress
     * action. This listener is in addition to any supplied listeners passed to individual action
     * calls. The listeners registered with a call will be notified *after* any listener registered
     * with this method.
     * To unregister this listener, pass null in this method.
     */
    public void setOnStateWatchlistResponseListener(@Nullable final WatchlistModificationListener responseListener) {
        mGenericResponseListener = responseListener;
    }

    /**
     * Broadcasts a watchlist change affecting the given ASIN with respect to the given state
     * change. This method should only be called after a watchlist change is confirmed has
     * succeeded.
     *
     * @param newState The new {@link Item.WatchlistState} of the item.
     * @param asin The ASIN of the affected item.
     */
    private void broadcastWatchlistChange(final Item.WatchlistState newState, final String asin) {
        // Order: notify the smartlist manager, send the ordered broadcast, then announce for
        // accessibility.
        mSmartlistChangeManager.notifySmartlistChanged(SmartlistConstants.ListType.WATCHLIST.value());

        final Intent broadcastIntent = new Intent("com.amazon.avod.watchlist.CHANGED");
        broadcastIntent.setPackage(mContext.getPackageName());
        broadcastIntent.putExtra("asin", asin);
        // Any state other than NotIn is reported as "add".
        broadcastIntent.putExtra("action",
                (newState == Item.WatchlistState.NotIn) ? "remove" : "add");
        // Delivery is limited to this app's package; a null permission means its receivers need
        // no permission to get this broadcast.
        mContext.sendOrderedBroadcast(broadcastIntent, null);
        announceWatchlistStateChange(newState);
    }

    /** Posts a progress update to {@code listener} and this class's global listener (if set). */
    private void sendProgress(
            @Nonnull final WatchlistModificationListener listener, final Item.WatchlistState newState) {
        if (mGenericResponseListener != null)
        {
            mGenericResponseListener.onProgress(newState);
        }
        listener.onProgress(newState);
    }

    /**
     * Announces the watchlist state change to the user for accessibility purposes. Will only
     * announce messages if accessibility is enabled and the context is an {@link Activity}.
     *
     * @param newState The new state of the title
     */
    private void announceWatchlistStateChange(final Item.WatchlistState newState)
    {
        // Any state other than In picks the removed message. For example, NotIn announces removal.
        final String announcementMessage = (newState == Item.WatchlistState.In) ?
                mAddedToWatchlistAccessibilityMessage :
                mRemovedFromWatchlistAccessibilityMessage;

        // Announces nothing when accessibility is off, the message is null or empty, or the
        // context is not an Activity, which the event is built from.
        if (mAccessibilityManager.isEnabled()
                && !TextUtils.isEmpty(announcementMessage)
                && mContext instanceof Activity)
        {
            final AccessibilityEvent accessibilityEvent = AccessibilityUtils.obtainAccessibilityEvent(
                    (Activity) mContext, AccessibilityUtils.TYPE_ANNOUNCEMENT, announcementMessage);
            mAccessibilityManager.sendAccessibilityEvent(accessibilityEvent);
        }
    }

    /**
     * Handler for receiving notification from the {@link RemoveFromWatchlistServiceClient} of a request
     * failure or success.
     */
    private static class RemoveFromWatchlistHandler extends Handler {
        private final WatchlistModificationListener mWatchlistModificationListener;

        public RemoveFromWatchlistHandler(final WatchlistModificationListener watchlistModificationListener) {
            // Bound to the main looper, so results and listener callbacks run on the UI thread
            // whatever thread the client replies from.
            super(Looper.getMainLooper());
            mWatchlistModificationListener = watchlistModificationListener;
        }

        @Override
        public void handleMessage(final Message msg) {
            // Only the exact SUCCESS code counts. Any other code reports failure with the item
            // still In.
            if (msg.what == ServiceResponseStatus.SUCCESS.getCode()) {
                mWatchlistModificationListener.onSuccess(Item.WatchlistState.NotIn);
            } else {
                mWatchlistModificationListener.onFailure(Item.WatchlistState.In);
            }
        }
    }

    /**
     * Handler for receiving notification from the {@link AddToWatchlistServiceClient} of a request
     * failure or success.
     */
    private static class AddToWatchlistHandler extends Handler {
        private final WatchlistModificationListener mWatchlistModificationListener;

        public AddToWatchlistHandler(final WatchlistModificationListener watchlistModificationListener) {
            super(Looper.getMainLooper());
            mWatchlistModificationListener = watchlistModificationListener;
        }

        @Override
        public void handleMessage(final Message msg) {
            // Only the exact SUCCESS code counts. Any other code reports failure with the item
            // still NotIn.
            if (msg.what == ServiceResponseStatus.SUCCESS.getCode()) {
                mWatchlistModificationListener.onSuccess(Item.WatchlistState.In);
            } else {
                mWatchlistModificationListener.onFailure(Item.WatchlistState.NotIn);
            }
        }
    }

    /**
     * A non-static inner class, so it can reach the broadcast and the current global listener. On
     * success it broadcasts first, then notifies the global listener, then the caller's.
     */
    private class BroadcastingWatchlistResponseListener implements WatchlistModificationListener {

        private final WatchlistModificationListener mListener;
        private final String mAsin;

        public BroadcastingWatchlistResponseListener(final String asin, final WatchlistModificationListener listener) {
            super();
            mAsin = asin;
            mListener = listener;
        }

        @Override
        public void onSuccess(final Item.WatchlistState newState) {
            broadcastWatchlistChange(newState, mAsin);
            if (mGenericResponseListener != null) {
                mGenericResponseListener.onSuccess(newState);
            }
            mListener.onSuccess(newState);
        }

        @Override
        public void onFailure(final Item.WatchlistState newState) {
            // Failures neither broadcast nor announce; they only notify the listeners, global one
            // first.
            if (mGenericResponseListener != null) {
                mGenericResponseListener.onFailure(newState);
            }
            mListener.onFailure(newState);
        }

        @Override
        public void onProgress(final Item.WatchlistState newState) {
            if (mGenericResponseListener != null) {
                mGenericResponseListener.onProgress(newState);
            }
            mListener.onProgress(newState);
        }

    }

    /**
     * Notified upon the success or failure of an operation.
     */
    public interface WatchlistModificationListener {
        /**
         * Invoked when the action represented by this listener completes successfully.
         *
         * @param newState the new {@link Item.WatchlistState} of the entity.
         */
        void onSuccess(Item.WatchlistState newState);

        /**
         * Invoked when the action represented by this listener fails.
         *
         * @param newState the [un]changed {@link Item.WatchlistState} of the entity.
         */
        void onFailure(Item.WatchlistState newState);

        /**
         * Invoked to communicate the progress of the action represented by this listener.
         *
         * @param newState the intermediate {@link Item.WatchlistState} of the entity.
         */
        void onProgress(Item.WatchlistState newState);
    }

    /**
     * Factory for the service clients; the test constructor can swap in a different one.
     */
    public static class WatchlistServiceClientFactory {
        @Inject
        public WatchlistServiceClientFactory() { }

        public AddToWatchlistServiceClient createAddToWatchlistServiceClient() {
            return new AddToWatchlistServiceClient();
        }

        public RemoveFromWatchlistServiceClient createRemoveFromWatchlistServiceClient() {
            return new RemoveFromWatchlistServiceClient();
        }
    }
}
