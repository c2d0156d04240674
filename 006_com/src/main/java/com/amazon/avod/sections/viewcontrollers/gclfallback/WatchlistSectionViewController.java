/*
 * Drives the watchlist carousel, reloading its content when the activity receives the
 * com.amazon.avod.watchlist.CHANGED broadcast. The receiver is registered on the activity only
 * while the controller is started, following the same start, stop and finish order as the
 * smartlist controller.
 */
package com.amazon.avod.sections.viewcontrollers.gclfallback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.amazon.avod.client.BaseActivity;
import com.amazon.avod.client.activity.offline.OfflineTransitionFeature;
import com.amazon.avod.client.clicklistener.ClickListenerFactory;
import com.amazon.avod.client.loadlistener.LoadEventListener;
import com.amazon.avod.graphics.supplier.DrawableSupplierFactory;
import com.amazon.avod.provider.module.impl.PermanentDataModule;
import com.amazon.avod.smartlist.SmartlistOptionsModel;
import com.amazon.avod.util.BroadcastReceiverUtils;
import com.amazon.avod.util.config.categories.SingleLinkCarouselSection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An extension of {@link CollectionSectionViewController} that adds the ability to re-load the
 * Watchlist's content when receiving a watchlist changed broadcast.
 */
public class WatchlistSectionViewController extends CollectionSectionViewController {

    /**
     * Ignores the intent's contents; any matching broadcast triggers a full reload without a
     * completion callback.
     */
    private final BroadcastReceiver mOnWatchlistChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            WatchlistSectionViewController.this.loadContent(NO_CALLBACK);
        }
    };

    public WatchlistSectionViewController(final @Nonnull BaseActivity activity,
                                          final @Nonnull ClickListenerFactory clickListenerFactory,
                                          final @Nonnull DrawableSupplierFactory drawableSupplierFactory,
                                          final @Nonnull OfflineTransitionFeature offlineTransitionFeature,
                                          final @Nonnull PermanentDataModule dataModule,
                                          final @Nonnull SingleLinkCarouselSection section,
                                          final @Nullable LoadEventListener loadEventListener) {
        // The section fills both the query-request and the section arguments, and watchlist
        // carousels carry no smartlist options.
        super(activity, clickListenerFactory, drawableSupplierFactory,
                dataModule, section, offlineTransitionFeature, SmartlistOptionsModel.NO_SMARTLIST_OPTIONS,
                section, loadEventListener);
    }

    @Override
    public void start() {
        // Guarding on the started state keeps a second start from registering the same receiver
        // again. Registration follows super.start, so broadcasts only reload a started controller.
        if (!isCurrentlyStarted()) {
            super.start();
            mActivity.registerReceiver(mOnWatchlistChangedReceiver, new IntentFilter("com.amazon.avod.watchlist.CHANGED"));
        }
    }

    @Override
    public void stop() {
        // The receiver is removed before super.stop so that a broadcast cannot begin a load on a
        // stopping controller.
        if (isCurrentlyStarted()) {
            BroadcastReceiverUtils.unregisterReceiver(mActivity, mOnWatchlistChangedReceiver);
            super.stop();
        }
    }

    @Override
    public void finish() {
        // Unregisters whatever the started state is, so finishing without a prior stop still
        // detaches the receiver from the activity.
        BroadcastReceiverUtils.unregisterReceiver(mActivity, mOnWatchlistChangedReceiver);
        super.finish();
    }
}
