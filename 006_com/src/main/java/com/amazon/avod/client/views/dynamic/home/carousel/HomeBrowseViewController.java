/*
 * Runs one home-screen carousel whose items come from a single configured section. The data module
 * fetches the items. The shared base class turns the response into gallery, loading or error
 * states. The constructor builds the view straight away. A consumer must then call
 * executeBackgroundLoadingTask to start the first fetch. Every load here ends in
 * autoCollapseIfEmpty, so a successful but empty section disappears from the screen.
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
import com.amazon.avod.smartlist.SmartlistOptionsModel;
import com.amazon.avod.util.config.categories.SingleLinkCarouselSection;
import com.amazon.avod.util.task.BackgroundTaskCallback;
import com.amazon.avod.widget.GalleryAdapterFactory;

/**
 * HomeBrowseViewController controls a specific item on the home screen that fetches data from a configured 
 * mHomeSection link.
 */
public class HomeBrowseViewController extends HomeCarouselViewController {
    
    /**
     * The section is used twice: it is passed to the data module as the fetch request, and it is
     * handed to createView as the gallery header data.
     */
    private final SingleLinkCarouselSection mHomeSection;
    private final PermanentDataModule mDataModule;
    private final int mHeightResId = R.dimen.avod_carousel_image_height;

    /**
     * Constructs a HomeBrowseViewController.  Consumers of this object will need to call
     * {@link #executeBackgroundLoadingTask} in order to execute the background load to fetch items.
     */
    public HomeBrowseViewController(final BaseActivity activity,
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
        // Runs last, after both fields are set. The base constructor has already stored the
        // section that createView reads the ref tag from. No smartlist actions apply, so the plain
        // no-options model is passed.
        this.createView(activity, loadEventListener, galleryAdapterFactory, section, offlineTransitionFeature,
                carouselCache, clickListenerFactory, SmartlistOptionsModel.NO_SMARTLIST_OPTIONS);
    }

    @Override
    protected void onCarouselLoadingResponseReceived(final PermanentDataModule.CarouselLoadingResponse response) {
        autoCollapseIfEmpty(response);
    }

    @Override
    protected void requestData(final BackgroundTaskCallback<PermanentDataModule.CarouselLoadingResponse> responseCallback) {
        // The callback is the wrapper that the base class builds. That wrapper is what updates the
        // view when the module reports back.
        mDataModule.fetchDataAndReportWithCallback(mHomeSection, responseCallback);
    }

    @Override
    protected int getDesiredGalleryHeightResId() {
        return mHeightResId;
    }

    @Override
    protected void cancelDataRequest() {
        // finish calls this through the base class, before it finishes the view and shuts down the
        // adapter.
        mDataModule.cancelRequests();
    }
}
