/*
 * Drives one home-screen carousel. It builds a hidden gallery view with its adapter, asks the
 * subclass for data, and turns each loading result into a gallery, loading or error state, along
 * with show/hide and load-finished notifications. Subclasses call createView exactly once from
 * their constructor, and a consumer then calls executeBackgroundLoadingTask. requestData gives the
 * subclass a wrapper callback whose result path cancels the pending loading placeholder, fills the
 * view or marks it as errored, runs the subclass hook, and forwards the first result to the
 * consumer. Visibility is held in two flags, a wanted state and an external enable gate, and each
 * change is reported to an optional HomeViewObserver.
 */
package com.amazon.avod.client.views.dynamic.home.carousel;

import android.app.Activity;
import android.view.View;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.Clickstream;
import com.amazon.avod.clickstream.RefMarkerFormatter;
import com.amazon.avod.clickstream.ref.RefMarkerStringFormatter;
import com.amazon.avod.client.BaseActivity;
import com.amazon.avod.client.activity.offline.OfflineTransitionFeature;
import com.amazon.avod.client.clicklistener.BlackCurtainAgeVerificationListener;
import com.amazon.avod.client.clicklistener.ClickListenerFactory;
import com.amazon.avod.client.dialog.ItemLongClickMenuRefMarkerHolder;
import com.amazon.avod.client.loadlistener.LoadEventListener;
import com.amazon.avod.client.views.badges.BadgeWidgetContext;
import com.amazon.avod.client.views.dynamic.DynamicViewCreator;
import com.amazon.avod.client.views.dynamic.home.HomeViewCreator;
import com.amazon.avod.client.views.dynamic.home.HomeViewObserver;
import com.amazon.avod.client.views.gallery.CarouselCache;
import com.amazon.avod.client.views.gallery.ImageGalleryWithDynamicHeaderView;
import com.amazon.avod.core.CoverArtTitleModel;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.provider.module.impl.PermanentDataModule;
import com.amazon.avod.smartlist.SmartlistOptionsModel;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.GalleryUtils;
import com.amazon.avod.util.config.categories.HomeCarouselSection;
import com.amazon.avod.util.config.categories.HomeScreenSection;
import com.amazon.avod.util.task.BackgroundTaskCallback;
import com.amazon.avod.widget.GalleryAdapter;
import com.amazon.avod.widget.GalleryAdapterFactory;
import com.amazon.avod.widget.InfiniteGallery;
import com.amazon.avod.widget.toucheventwizard.TouchEventWizard;
import com.google.common.base.Preconditions;

import java.util.List;

/**
 * Abstract controller for a home screen carousel. Requesting the data is left to subclasses.
 */
public abstract class HomeCarouselViewController implements HomeViewCreator {
    /**
     * Represents a successful load with no items: code LOADED and null data. Fed through the
     * result path, it populates nothing, reports loading finished, and lets autoCollapseIfEmpty
     * hide the view.
     */
    protected static final PermanentDataModule.CarouselLoadingResponse VALID_EMPTY_RESPONSE = new PermanentDataModule.CarouselLoadingResponse() {
        @Override
        public DynamicViewCreator.DynamicViewLoadingResponse getResponse() {
            return new DynamicViewCreator.DynamicViewLoadingResponse(DynamicViewCreator.LoadingResponseCode.LOADED, null);
        }

        @Override
        public List<CoverArtTitleModel> getData() {
            return null;
        }
    };
    /**
     * Read once from an integer resource in the constructor. It sets how long the view may show
     * nothing before it switches to the loading state.
     */
    private final int mLoadingDialogDelayMillis;

    /** Image Gallery used to display the items */
    private ImageGalleryWithDynamicHeaderView mView = null;

    /**
     * Set only in createView. A second call trips the checkState below.
     */
    private GalleryAdapter mAdapter;

    private final HomeCarouselSection mCarouselSection;

    /** Controls flow of the carousel */
    private BackgroundTaskCallbackWithStatus mCarouselLoadingCallback;

    /**
     * Null until setViewObserver is called. Visibility notifications are skipped while it is null.
     */
    private HomeViewObserver mViewObserver;

    protected final Activity mActivity;
    private final DataConnection mDataConnection;
    private final LoadEventListener mLoadEventListener;

    public HomeCarouselViewController(final Activity activity, 
    				                  final DataConnection dataConnection,
    				                  final HomeCarouselSection section, 
    				                  final LoadEventListener loadEventListener) {
        mActivity = activity;
        mDataConnection = dataConnection;
        mCarouselSection = section;
        mLoadEventListener = loadEventListener;
        mLoadingDialogDelayMillis = mActivity.getResources().getInteger(R.integer.homescreen_loading_dialog_delay_millis);
    }

    /**
     * Creates the gallery view and its adapter. The view starts out hidden.
     */
    protected void createView(final BaseActivity activity, final LoadEventListener loadEventListener, 
    						  final GalleryAdapterFactory galleryAdapterFactory,
    						  final ImageGalleryWithDynamicHeaderView.GalleryDisplayData galleryData,
    						  final OfflineTransitionFeature offlineTransitionFeature, 
    						  final CarouselCache carouselCache, 
    						  final ClickListenerFactory clickListenerFactory,
    						  final SmartlistOptionsModel smartlistOptionsModel) {
        // The ref tag feeds three ref markers: the item marker, the header marker and the retry
        // marker.
        final String sectionRefTag = mCarouselSection.getRefTag();

        final InfiniteGallery.InfiniteGalleryDisplayData galleryDisplayData = getGalleryDisplayData(activity);

        // Throws IllegalStateException if createView runs a second time on the same controller.
        Preconditions.checkState(mAdapter == null, "GalleryAdapter was not null on initialize. Initialize should " +
        		"not be called more than once!");
        mAdapter = galleryAdapterFactory.newGalleryAdapter(activity, carouselCache);
        final RefMarkerFormatter refMarkerFormatter = createRefMarkerFormatter(activity, sectionRefTag);
        mAdapter.setRefMarkerFormatter(refMarkerFormatter);
        mAdapter.setOnLoadListener(loadEventListener);
        mAdapter.setGalleryHeightId(getDesiredGalleryHeightResId());
        mAdapter.setWidgetContext(BadgeWidgetContext.WidgetContext.HOMESCREEN_CAROUSEL);

        mView = new ImageGalleryWithDynamicHeaderView(activity, galleryDisplayData);
        GalleryUtils.setAdapter(activity, mAdapter, mView.getGallery(), mDataConnection, 
        		offlineTransitionFeature, clickListenerFactory, new ItemLongClickMenuRefMarkerHolder(),
        		smartlistOptionsModel, BlackCurtainAgeVerificationListener.NULL_LISTENER);
        mView.setGalleryHeaderData(galleryData);
        mView.setGalleryHeightResId(getDesiredGalleryHeightResId());
        // Schedules the loading placeholder. If no result has arrived after
        // mLoadingDialogDelayMillis and nothing is shown yet, the runnable switches the view to
        // LOADING. The result path removes the runnable, so a fast response never flashes the
        // loading state.
        mView.postDelayed(mShowLoadingSelectionRunnable, mLoadingDialogDelayMillis);
        mView.setGalleryHeaderRefMarker(activity.getString(R.string.ref_fmt_home_category_button, sectionRefTag));
        mView.setGalleryRetryRefMarker(activity.getString(R.string.ref_fmt_home_category_retry_button, sectionRefTag));
        carouselCache.register(mAdapter, mView.getGallery());
        // The view starts hidden. A result with items, an error, or a later showView call reveals
        // it.
        hideView();
    }

    /**
     * Width and spacing are captured once, when this is built. The item height is asked from the
     * subclass each time it is read.
     */
    private InfiniteGallery.InfiniteGalleryDisplayData getGalleryDisplayData(final BaseActivity activity) {
        final int galleryWidthPortrait = activity.getUsablePortraitScreenWidthPx();
        final int galleryWidthLandscape = activity.getUsableLandscapeScreenWidthPx();
        // getDimension returns a float pixel size, and the cast truncates it; for example 12.75
        // becomes 12.
        final int gallerySpacing = (int)activity.getResources().getDimension(R.dimen.avod_spacing_medium);

        final InfiniteGallery.InfiniteGalleryDisplayData galleryDisplayData = new InfiniteGallery.InfiniteGalleryDisplayData() {
            @Override
            public int getGalleryWidthPortrait() {
                return galleryWidthPortrait;
            }

            @Override
            public int getGalleryWidthLandscape() {
                return galleryWidthLandscape;
            }

            @Override
            public int getGalleryItemHeightDimenResId() {
                return HomeCarouselViewController.this.getDesiredGalleryHeightResId();
            }

            @Override
            public int getGalleryItemSpacing() {
                return gallerySpacing;
            }
        };
        return galleryDisplayData;
    }

    private RefMarkerFormatter createRefMarkerFormatter(final Activity activity, final String sectionRefTag) {
        // The "_%s" suffix reaches getString as an argument, not as part of the format, so its %s
        // survives into the result as the slot for each item's value. For example, tag "abc"
        // produces a format containing "abc_%s".
        final String sectionRefFormat = sectionRefTag + "_%s";
        final String refMarkerStringFormat = activity.getResources().getString(R.string.ref_fmt_home_item_tile, sectionRefFormat);
        return new RefMarkerStringFormatter(refMarkerStringFormat);
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public HomeScreenSection getSection() {
        return mCarouselSection;
    }

    private BackgroundTaskCallbackWithStatus createBackgroundTaskCallback(final BackgroundTaskCallback<DynamicViewCreator.DynamicViewLoadingResponse> responseCallback) {
        // Each call builds a new wrapper with its own mAlreadyReceivedResult flag. The forwarding
        // guard therefore applies per load request, not across reloads.
        final BackgroundTaskCallbackWithStatus callback = new BackgroundTaskCallbackWithStatus() {
            private boolean mAlreadyReceivedResult = false;

            @Override
            public boolean hasAlreadyReceivedResult() {
                return mAlreadyReceivedResult;
            }

            @Override
            public void onResult(final PermanentDataModule.CarouselLoadingResponse result) {
                doOnResultAction(responseCallback, result);
            }

	        private void doOnResultAction(final BackgroundTaskCallback<DynamicViewCreator.DynamicViewLoadingResponse> responseCallback,
                                          final PermanentDataModule.CarouselLoadingResponse result) {
		        final List<CoverArtTitleModel> data = result.getData();
		        // Cancels the loading placeholder if it is still pending. If it has already run,
		        // the LOADING state stays until a later step replaces it.
		        mView.removeCallbacks(mShowLoadingSelectionRunnable);     
		        if (DynamicViewCreator.LoadingResponseCode.LOADED.equals(result.getResponse().getLoadingCode())) {
		            if (data != null) {
		                populateData(data);
		            }    
		            // A LOADED result with null or zero items reports loading finished here. With
		            // items, the listener is instead passed into mView.populateData through
		            // populateData. For example, an empty list skips populateData and calls onLoad
		            // directly.
		            if (data == null || data.size() == 0) {
		                reportFinishedLoading();
		            }    
		        } else if (DynamicViewCreator.LoadingResponseCode.ERRORED.equals(result.getResponse().getLoadingCode())) {
		            // On error, loading counts as finished. The view is then revealed in its error
		            // state, with a retry button wired to the same consumer callback.
		            reportFinishedLoading();
		            setErrored(responseCallback);
		        }
		        // The subclass hook runs after the view state is set, so it can still change
		        // visibility. A response code other than LOADED or ERRORED reaches only this hook
		        // and the forwarding below.
		        onCarouselLoadingResponseReceived(result);
		        // The consumer hears only the first result of this wrapper. A null callback, as
		        // passed by resume and by subclass refreshes, is skipped.
		        if (null != responseCallback && !mAlreadyReceivedResult) {
		            responseCallback.onResult(result.getResponse());
		        }    
		        mAlreadyReceivedResult = true;
	        }
        };
        return callback;
    }   

    @Override
    public void executeBackgroundLoadingTask(final BackgroundTaskCallback<DynamicViewCreator.DynamicViewLoadingResponse> responseCallback) {
	    // Replaces the stored wrapper, so resume checks the status of the newest request only.
	    mCarouselLoadingCallback = createBackgroundTaskCallback(responseCallback);
        requestData(mCarouselLoadingCallback);
    }

    private void reportFinishedLoading() {
        if (mLoadEventListener != null) {
            mLoadEventListener.onLoad();
        }
    }

    @Override
    public void setViewObserver(final HomeViewObserver contentObserver) {
        mViewObserver = contentObserver;
        // Reports the current visibility straight away, so an observer attached after hideView
        // still learns the view is gone.
        notifyObserverOfViewVisibility();
    }

    @Override
    public void registerScrollTouchEventWizard(final TouchEventWizard wizard) {
        // mView must exist, so this only works after createView. The outer wizard forwards touches
        // to the gallery, and the gallery gets a gallery wizard of its own.
        final InfiniteGallery gallery = mView.getGallery();
        wizard.addViewForForwarding(gallery);
        final TouchEventWizard galleryWizard = TouchEventWizard.Factory.createGalleryTouchEventWizard(mView.getContext());
        gallery.setTouchEventWizard(galleryWizard);
    }

    @Override
    public void pause() {
        // No action for the moment
    }

    @Override
    public void resume() {
        // Reloads only after the latest request has produced a result. Before any request, or
        // while one is pending, resume does nothing. Passing null means the reload's result is
        // forwarded to no one.
        if (mCarouselLoadingCallback != null 
        		&& mCarouselLoadingCallback.hasAlreadyReceivedResult()) {
            executeBackgroundLoadingTask(null);
        }
    }

    @Override
    public void finish() {
        // Pending requests are cancelled first, then the view and the adapter are torn down. The
        // null checks cover a controller whose createView never ran.
        this.cancelDataRequest();
        if (mView != null) {
        	mView.finish();
        }
        if (mAdapter != null) {
        	mAdapter.shutdown();
        }
    }

    /**
     * Shows the loading view if nothing else is shown yet.
     */
    private final Runnable mShowLoadingSelectionRunnable = new Runnable() {
        @Override
        public void run() {
            // If we're not yet visible
            if (mView.getGalleryVisibleViewChoice() == ImageGalleryWithDynamicHeaderView.GalleryVisibleViewChoice.NONE) {
                mView.setGalleryVisibleViewChoice(ImageGalleryWithDynamicHeaderView.GalleryVisibleViewChoice.LOADING);
            }
        }
    };
    
    /**
     * The view receives the load listener along with the items, and the gallery is then made the
     * visible choice.
     */
    private void populateData(final List<CoverArtTitleModel> browseData) {
        mView.populateData(mActivity, browseData, mLoadEventListener);
        mView.setGalleryVisibleViewChoice(ImageGalleryWithDynamicHeaderView.GalleryVisibleViewChoice.GALLERY);
    }
    
    public void setCarouselHeaderOnClickListener(final View.OnClickListener listener) {
        mView.setGalleryHeaderOnClickListener(listener);
    }

    /**
     * showView may leave the view hidden while the gate is closed, but the ERROR choice is set
     * either way.
     */
    private void setErrored(final BackgroundTaskCallback<DynamicViewCreator.DynamicViewLoadingResponse> responseCallback) {
        showView();
        mView.setGalleryVisibleViewChoice(ImageGalleryWithDynamicHeaderView.GalleryVisibleViewChoice.ERROR);
        setCarouselRetryOnClickListener(responseCallback);
    }   

    private void setCarouselRetryOnClickListener(final BackgroundTaskCallback<DynamicViewCreator.DynamicViewLoadingResponse> responseCallback) {   
        // Each error replaces the retry listener. A click shows LOADING at once and reruns the
        // load with the same consumer callback. That callback hears the retry's result, because a
        // new wrapper is built.
        mView.setGalleryRetryOnClickListener(Clickstream.newOnClickListener(new View.OnClickListener() {         
            @Override    
            public void onClick(final View v) {  
                mView.setGalleryVisibleViewChoice(ImageGalleryWithDynamicHeaderView.GalleryVisibleViewChoice.LOADING);
                executeBackgroundLoadingTask(responseCallback);   
            }
        }));
    }

    /**
     * mShouldShowView records what was last asked for; mAllowShowView is the external gate. The
     * view becomes visible when showView runs with the gate open, or when the gate reopens while
     * the view is wanted.
     */
    private boolean mShouldShowView = true;
    private boolean mAllowShowView = true;

    protected void hideView() {
        mShouldShowView = false;
        DLog.logf("Hiding view %s", this.getView());
        // Hiding ignores the gate and always takes effect.
        this.getView().setVisibility(View.GONE);
        notifyObserverOfViewVisibility();
    }

    protected void showView() {
        mShouldShowView = true;
        if (mAllowShowView) {
            DLog.devf("Showing view %s", this.getView());
            this.getView().setVisibility(View.VISIBLE);
            notifyObserverOfViewVisibility();
        }
    }

    @Override
    public void setShowViewEnabled(final boolean enabled) {
        mAllowShowView = enabled;
        // Reopening the gate shows a view that is still wanted. Closing the gate does not hide a
        // view already shown; it only blocks later showView calls.
        if (mShouldShowView && mAllowShowView) {
            showView();
        }
    }

    private void notifyObserverOfViewVisibility() {
        if (mViewObserver != null && mView != null) {
            // Only VISIBLE and GONE trigger a callback; INVISIBLE notifies nothing.
            if (mView.getVisibility() == View.VISIBLE) {
                mViewObserver.onViewShow();
            } else if (View.GONE == mView.getVisibility()) {
                mViewObserver.onViewHide();
            }
        }
    }

    /**
     * Call this method to automatically hide the view if nothing is populated in the gallery
     *
     * @param response carousel loading response
     */
    protected void autoCollapseIfEmpty(final PermanentDataModule.CarouselLoadingResponse response) {
        final List<CoverArtTitleModel> data = response.getData();
        final DynamicViewCreator.DynamicViewLoadingResponse loadingResponse = response.getResponse();
        // Non-empty data always shows the view. Null or empty data hides it only when the code is
        // LOADED. An ERRORED response with no data leaves visibility unchanged, so the error view
        // revealed by setErrored stays on screen.
        if (data != null && data.size() > 0) {
            DLog.devf("Got %d items in your carousel.", data.size());
            showView();
        } else if (DynamicViewCreator.LoadingResponseCode.LOADED == loadingResponse.getLoadingCode()) {
            DLog.devf("Carousel is empty. Not displaying. %s", response);
            hideView();
        }
    }

    protected abstract void onCarouselLoadingResponseReceived(final PermanentDataModule.CarouselLoadingResponse response);

    protected abstract int getDesiredGalleryHeightResId();

    protected abstract void requestData(BackgroundTaskCallback<PermanentDataModule.CarouselLoadingResponse> callback);

    protected abstract void cancelDataRequest();

    /**
     * Adds a status query so that resume can tell whether the current load has finished.
     */
    private interface BackgroundTaskCallbackWithStatus extends BackgroundTaskCallback<PermanentDataModule.CarouselLoadingResponse> {
        boolean hasAlreadyReceivedResult();
    }
}
