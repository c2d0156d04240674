/*
 * Runs a home-screen carousel filled by a smartlist query and refreshes it when the smartlist
 * changes. The section's uri and query become a request for the data module. The section's list
 * content actions become the options model given to the gallery. The constructor builds the view
 * and then subscribes to the section's refresh event. Each refresh event reloads the carousel
 * without informing any consumer. finish unsubscribes after the base teardown. Empty successful
 * loads collapse the view through autoCollapseIfEmpty.
 */
package com.amazon.avod.client.views.dynamic.home.carousel;

import com.amazon.avod.R;
import com.amazon.avod.client.BaseActivity;
import com.amazon.avod.client.activity.offline.OfflineTransitionFeature;
import com.amazon.avod.client.clicklistener.ClickListenerFactory;
import com.amazon.avod.client.loadlistener.LoadEventListener;
import com.amazon.avod.client.views.gallery.CarouselCache;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.provider.module.impl.PermanentDataModule;
import com.amazon.avod.provider.module.impl.TaggedPartnerServiceQueryRequest;
import com.amazon.avod.smartlist.SmartlistChangeManager;
import com.amazon.avod.smartlist.SmartlistOptionsModel;
import com.amazon.avod.util.config.categories.SmartlistCarouselSection;
import com.amazon.avod.util.config.categories.SmartlistRefreshEvent;
import com.amazon.avod.util.task.BackgroundTaskCallback;
import com.amazon.avod.widget.GalleryAdapterFactory;

/**
 * HomeSmartlistViewController controls a specific item on the home screen that fetches data from a configured 
 * smartlist query.
 */
public class HomeSmartlistViewController extends HomeCarouselViewController
		implements SmartlistChangeManager.SmartlistRefreshEventListener {
    
    private final TaggedPartnerServiceQueryRequest mQueryBasedRequest;
    private final PermanentDataModule mDataModule;
    private final SmartlistChangeManager mSmartListChangeManager;
    private final SmartlistRefreshEvent mSmartlistRefreshEvents;
    private final SmartlistOptionsModel mSmartlistOptionsModel;
    private final int mHeightResId = R.dimen.avod_carousel_image_height;

    /**
     * Constructs a HomeSmartlistViewController.  Consumers of this object will need to call
     * {@link #executeBackgroundLoadingTask} in order to execute the background load to fetch items.
     */
    public HomeSmartlistViewController(final BaseActivity activity,
                                       final PermanentDataModule dataModule,
                                       final SmartlistCarouselSection section,
                                       final LoadEventListener loadEventListener,
                                       final GalleryAdapterFactory galleryAdapterFactory,
                                       final DataConnection dataConnection,
                                       final OfflineTransitionFeature offlineTransitionFeature,
                                       final CarouselCache carouselCache,
                                       final ClickListenerFactory clickListenerFactory,
                                       final SmartlistChangeManager smartListManager) {
        super(activity, dataConnection, section, loadEventListener);

        final String uri = section.getUri();
        final String query = section.getQuery();
        // Built once and reused for every load and refresh, so later loads always repeat the same
        // uri and query.
        mQueryBasedRequest = new TaggedPartnerServiceQueryRequest(uri, query);

        mDataModule = dataModule;
        
        // This model goes to createView and, from there, to the gallery adapter setup, so the
        // items offer the section's list actions.
        mSmartlistOptionsModel = new SmartlistOptionsModel(section.getListContentActions());
        
        mSmartListChangeManager = smartListManager;
        mSmartlistRefreshEvents = section.getRefreshEvent();
        
        this.createView(activity, loadEventListener, galleryAdapterFactory, section, offlineTransitionFeature,
                carouselCache, clickListenerFactory, mSmartlistOptionsModel);
        
        // Registration comes after createView, so mView already exists if a refresh event reloads
        // the carousel.
        mSmartListChangeManager.registerListener(this, mSmartlistRefreshEvents);
    }
    
    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish has cancelled requests and torn down the view, so no further
        // refresh events reach this controller.
        mSmartListChangeManager.deregisterListener(this, mSmartlistRefreshEvents);
    }

    @Override
    protected void onCarouselLoadingResponseReceived(final PermanentDataModule.CarouselLoadingResponse response) {
        autoCollapseIfEmpty(response);
    }

    @Override
    protected void requestData(final BackgroundTaskCallback<PermanentDataModule.CarouselLoadingResponse> responseCallback) {
        // The response comes back through the base class wrapper, which updates the gallery and
        // then calls onCarouselLoadingResponseReceived.
        mDataModule.fetchDataAndReportWithCallback(mQueryBasedRequest, responseCallback);
    }

    @Override
    protected int getDesiredGalleryHeightResId() {
        return mHeightResId;
    }

    @Override
    protected void cancelDataRequest() {
        mDataModule.cancelRequests();
    }

    @Override
    public void onRefreshEvent() {
        // Passing null means the refreshed result only updates the view and its visibility. No
        // consumer callback is invoked, and resume's check then sees this newest request.
        executeBackgroundLoadingTask(null);
    }
}
