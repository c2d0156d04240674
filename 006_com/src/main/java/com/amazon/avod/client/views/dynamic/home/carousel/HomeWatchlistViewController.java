/*
 * Runs the watchlist carousel on the home screen. It fetches items for a single section and
 * reloads whenever a watchlist-changed broadcast arrives. The constructor builds the view through
 * the base class, then registers a receiver for that action. Each broadcast starts a new load
 * whose result is only logged, while the base class updates the gallery and collapses it when the
 * list is empty. finish runs the base teardown and then unregisters the receiver.
 */
package com.amazon.avod.client.views.dynamic.home.carousel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.amazon.avod.R;
import com.amazon.avod.client.BaseActivity;
import com.amazon.avod.client.activity.offline.OfflineTransitionFeature;
import com.amazon.avod.client.clicklistener.ClickListenerFactory;
import com.amazon.avod.client.loadlistener.LoadEventListener;
import com.amazon.avod.client.views.dynamic.DynamicViewCreator;
import com.amazon.avod.client.views.gallery.CarouselCache;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.provider.module.impl.PermanentDataModule;
import com.amazon.avod.smartlist.SmartlistOptionsModel;
import com.amazon.avod.util.BroadcastReceiverUtils;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.config.categories.SingleLinkCarouselSection;
import com.amazon.avod.util.task.BackgroundTaskCallback;
import com.amazon.avod.widget.GalleryAdapterFactory;

/**
 * HomeWatchlistViewController controls the WatchList item on the Home screen that fetches data from
 * the WatchList carousel section. 
 */
public class HomeWatchlistViewController extends HomeCarouselViewController {
    private final int mHeightResId = R.dimen.avod_carousel_image_height;
    private final SingleLinkCarouselSection mHomeSection;
    private final PermanentDataModule mDataModule;
    /**
     * Used for broadcast-triggered reloads. Each reload builds a new wrapper in the base class, so
     * this logs the first result of every reload. An error retry reuses it too.
     */
    private final BackgroundTaskCallback<DynamicViewCreator.DynamicViewLoadingResponse> mCarouselReloadedCallback = 
        new BackgroundTaskCallback<DynamicViewCreator.DynamicViewLoadingResponse>() {
        @Override
        public void onResult(final DynamicViewCreator.DynamicViewLoadingResponse result) {
            DLog.logf("Home Watchlist refreshed. Got %s", result);
        }
    };

    /**
     * Constructs a HomeWatchlistViewController.  Consumers of this object will need to call
     * {@link #executeBackgroundLoadingTask} in order to execute the background load to fetch items.
     */
    public HomeWatchlistViewController(final BaseActivity activity,
                                       final PermanentDataModule dataModule,
                                       final SingleLinkCarouselSection section,
                                       final LoadEventListener loadEventListener,
                                       final GalleryAdapterFactory galleryAdapterFactory,
                                       final DataConnection dataConnection,
                                       final OfflineTransitionFeature offlineTransitionFeature,
                                       final CarouselCache carouselCache,
                                       final ClickListenerFactory clickListenerFactory) {
        super(activity, dataConnection, section, loadEventListener);

        mHomeSection = section;
        mDataModule = dataModule;
        createView(activity, loadEventListener, galleryAdapterFactory, section, offlineTransitionFeature,
                carouselCache, clickListenerFactory, SmartlistOptionsModel.NO_SMARTLIST_OPTIONS);
        // mOnWatchlistChangedReceiver is already assigned here, because field initializers run
        // before the constructor body. Registering after createView means a broadcast never
        // reloads a controller without a view.
        mActivity.registerReceiver(mOnWatchlistChangedReceiver, new IntentFilter("com.amazon.avod.watchlist.CHANGED"));
    }

    @Override
    protected void onCarouselLoadingResponseReceived(final PermanentDataModule.CarouselLoadingResponse response) {
        autoCollapseIfEmpty(response);
    }

    @Override
    protected int getDesiredGalleryHeightResId() {
        return mHeightResId;
    }

    @Override
    public void finish() {
        super.finish();
        
        // Unregistered only after super.finish, so a broadcast arriving during teardown can still
        // start a load on the torn-down view.
        BroadcastReceiverUtils.unregisterReceiver(mActivity, mOnWatchlistChangedReceiver);
    }

    @Override
    protected void requestData(final BackgroundTaskCallback<PermanentDataModule.CarouselLoadingResponse> responseCallback) {
        mDataModule.fetchDataAndReportWithCallback(mHomeSection, responseCallback);
    }

    @Override
    protected void cancelDataRequest() {
        mDataModule.cancelRequests();
    }

    /**
     * Every broadcast with the watchlist-changed action triggers a full reload. Several broadcasts
     * start several loads, and each one replaces the wrapper that resume checks.
     */
    private final BroadcastReceiver mOnWatchlistChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            executeBackgroundLoadingTask(mCarouselReloadedCallback);
        }
    };
}
