package com.amazon.avod.client.controller;

import amazon.android.di.events.LifecycleEvent;
import amazon.android.di.events.ListensTo;
import amazon.android.di.events.OnStop;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.Clickstream;
import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.client.BaseActivity;
import com.amazon.avod.client.views.customerreviews.CustomerReviewsView;
import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.core.CustomerReviewCollection;
import com.amazon.avod.core.CustomerReviewSummary;
import com.amazon.avod.core.Item;
import com.amazon.avod.perf.ActivityLoadtimeTracker;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.service.GetCustomerReviewsServiceClient;
import com.amazon.avod.util.ActivityUtils;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.http.HttpException;

/**
 * Controller for managing the customer review view. Triggers the async loading of customer reviews for a given ASIN.
 *
 * Reports load performance for the customer review view portion of the page through the activity loadtime tracker.
 */
public class CustomerReviewsController {

    /**
     * Binding used to report loadtime metrics for this component.
     */
    private static final String LOADTIME_BINDING_KEY = "CUST_REVIEW";

    /**
     * Prefix used for tracing loading new models.
     */
    private static final String UPDATE_MODEL_FORMAT = "CustomerReviewsController:updateModel:%s";

    private final ActivityLoadtimeTracker mActivityLoadtimeTracker;
    private final String mBaseCustomerReviewsURL;
    private final GetCustomerReviewsServiceClient mCustomerReviewsServiceClient;
    private final BaseActivity mBaseActivity;
    private final TitleController mTitleController;

    private CustomerReviewsView mCustomerReviewsView;
    private FetchCustomerReviewsTask mFetchCustomerReviewsTask;

    private Item mItem;
    private String mAsin;
    private CustomerReviewCollection mCustomerReviewsCollection;
    private boolean mIsCustomerReviewsViewLoaded = false;

    /**
     * Create a {@link CustomerReviewsController}.
     *
     * @param activityLoadtimeTracker the loadtime tracker
     * @param baseCustomerReviewsUrl the base URL to use for customer reviews
     * @param customerReviewsClient the {@link GetCustomerReviewsServiceClient} to use
     * @param baseActivity the base activity
     * @param titleController the {@link TitleController}
     */
    public CustomerReviewsController(@Nonnull final ActivityLoadtimeTracker activityLoadtimeTracker,
                                     @Nonnull final String baseCustomerReviewsUrl,
                                     @Nonnull final GetCustomerReviewsServiceClient customerReviewsClient,
                                     @Nonnull final BaseActivity baseActivity,
                                     @Nonnull final TitleController titleController) {
        mActivityLoadtimeTracker = Preconditions.checkNotNull(activityLoadtimeTracker);
        mBaseCustomerReviewsURL = Preconditions.checkNotNull(baseCustomerReviewsUrl);
        mCustomerReviewsServiceClient = Preconditions.checkNotNull(customerReviewsClient);
        mBaseActivity = Preconditions.checkNotNull(baseActivity);
        mTitleController = Preconditions.checkNotNull(titleController);
    }

    /**
     * Sets the customerReviewsView which the controller will manipulate.
     * @param customerReviewsView The CustomerReviewsView to be affected by the controller.
     */
    public void setView(@Nonnull final CustomerReviewsView customerReviewsView) {
        mCustomerReviewsView = customerReviewsView;
        // Resetting the flag makes the next updateModel for the same ASIN redraw into the new
        // view.
        mIsCustomerReviewsViewLoaded = false; // So it is reloaded.

        // If a set model has previously been supplied and setView is called after this a new view has been created (ASIN remains the same) reload the view
        if (mCustomerReviewsCollection != null && mAsin != null) {
            updateViewForModel(mCustomerReviewsCollection, mAsin);
        }
    }

    /**
     * Update the controller with data specific to a given model.
     *
     * <p>If the ASIN has not changed then this will simply reuse all the data. If it is
     * a new model it may take some time to fetch the data. Once the data is fetched the appropriate
     * view will be updated to reflect that new model data.
     *
     * @param asin The ASIN for this model.
     * @param item {@link Item} for backup properties
     */
    public void updateModel(@Nonnull final String asin, @Nullable final Item item) {
        Preconditions.checkNotNull(asin, "The CustomerReviewsController needs to be provided an ASIN");

        // Uses the runtime class name, so a subclass traces under its own name.
        final String traceString = String.format(UPDATE_MODEL_FORMAT, getClass().getSimpleName());
        final TraceKey traceKey = Profiler.beginTrace(Profiler.TraceLevel.DEBUG, traceString);

        // If the asin has changed then mark this controller as dirty.
        final boolean dirty = !Objects.equal(mAsin, asin);
        // Cancel before clearing the cache, so a fetch for the old ASIN cannot deliver its result
        // after the switch.
        if (dirty) {
            cancelCustomerReviewsTask();
            mIsCustomerReviewsViewLoaded = false;
            mCustomerReviewsCollection = null;
        }

        mAsin = asin;

        // Replaced on every call, even for the same ASIN. A null item disables the ratings
        // fallback in onPostExecute.
        mItem = item;

        // If the current view is dirty (after a model update for example) and there is data cached already update the view for this model to avoid fetching the same data again.
        if (!mIsCustomerReviewsViewLoaded && mCustomerReviewsCollection != null) {
            updateViewForModel(mCustomerReviewsCollection, asin);
        }

        // Only fetch new data if necessary.
        final boolean haveCachedData = mCustomerReviewsCollection != null;
        if (!haveCachedData) {
            // Requires setView to have been called before this point. The section stays hidden
            // until a result arrives.
            mCustomerReviewsView.setVisibility(View.GONE);
            // Clears any rating left in the title from the previous ASIN while the fetch runs.
            setTitleViewStarRating(0.0f, 0);
            startCustomerReviewsTask(mAsin);
        }

        Profiler.endTrace(traceKey);
    }

    /**
     * Update view with given customer reviews information.
     *
     * @param customerReviewsCollection The information required to create Customer Reviews. Cannot be null or contain missing data.
     * @param asin The Asin for the model
     */
    @VisibleForTesting
    void updateViewForModel(@Nonnull final CustomerReviewCollection customerReviewsCollection, final String asin) {
        Preconditions.checkNotNull(customerReviewsCollection, "Handle incomplete customer review data models prior to calling this method");

        // With no view set, nothing is drawn and the loaded flag stays false, so a later setView
        // draws the cached data.
        if (mCustomerReviewsView != null) {
            // Callers in this class only pass collections that passed haveSufficientInformation,
            // so the summary is present here.
            final int totalReviewCount = customerReviewsCollection.getCustomerReviewSummary().getTotalReviewCount();
            final float starRating = (float) customerReviewsCollection.getCustomerReviewSummary().getAvgOverallRating();
            setTitleViewStarRating(starRating, totalReviewCount);

            mCustomerReviewsView.showCustomerReviewsHeader();
            setCustomerReviewsSummary(customerReviewsCollection.getCustomerReviewSummary());
            setMostHelpfulCustomerReviews(customerReviewsCollection);
            setSeeMoreReviews(asin, totalReviewCount);

            mCustomerReviewsView.setVisibility(View.VISIBLE);
            mIsCustomerReviewsViewLoaded = true;
            reportLoadtime();
        }
    }

    private void setCustomerReviewsSummary(@Nullable final CustomerReviewSummary customerReviewSummary) {

        // A negative count hides the summary. Zero still shows it.
        if (customerReviewSummary == null || customerReviewSummary.getTotalReviewCount() < 0) {
            mCustomerReviewsView.hideCustomerReviewsSummaryView();
        } else {
            mCustomerReviewsView.setCustomerReviewsSummary(customerReviewSummary);
            mCustomerReviewsView.showCustomerReviewsSummaryView();
        }
    }

    private void setMostHelpfulCustomerReviews(final CustomerReviewCollection customerReviewCollection) {

        if (customerReviewCollection.getCustomerReviews().isEmpty()) {
            mCustomerReviewsView.hideMostHelpfulCustomerReviewsView();
        } else {
            mCustomerReviewsView.setMostHelpfulCustomerReviews(customerReviewCollection);
            mCustomerReviewsView.showMostHelpfulCustomerReviewsView();
        }
    }

    private void setSeeMoreReviews(@Nonnull final String asin, final int numReviews) {
        Preconditions.checkNotNull(asin, "Cannot construct a \"See More Reviews\" link without an ASIN");
        final Button seeMore = (Button) mCustomerReviewsView.findViewById(R.id.AmazonButtonDefault);
        final String refMarker = seeMore.getContext().getString(R.string.ref_detail_page_customer_review_see_more);
        // The review count is formatted into the button label.
        final String seeMoreText = seeMore.getContext().getString(R.string.detail_page_see_more_customer_reviews, numReviews);
        RefMarkerUtils.setRefMarker(seeMore, refMarker);
        seeMore.setOnClickListener(createSeeMoreListener(asin));
        seeMore.setText(seeMoreText);
    }

    /**
     * @return The binding key for this loadtime reporter.
     */
    public String getLoadtimeBindingKey() {
        return LOADTIME_BINDING_KEY;
    }

    /**
     * Report load time for the customer reviews as they are now available.
     */
    private void reportLoadtime() {
        mActivityLoadtimeTracker.trigger(getLoadtimeBindingKey());
    }

    private String buildCustomerReviewsURLForAsin(final String baseURL, final String asin) {
        // The ASIN is appended directly with no separator, so "base/" and "abc" give "base/abc".
        // The base must already end in the separator it needs.
        return String.format("%s%s", baseURL, asin);
    }

    private void onNoStarRatingsReceived() {
        mTitleController.onNoStarRatingsReceived();
    }

    private void setTitleViewStarRating(final float amazonRatings, final int amazonRatingsCount) {
        mTitleController.setAmazonRatings(amazonRatings, amazonRatingsCount);
    }

    private View.OnClickListener createSeeMoreListener(final String asin) {
        Preconditions.checkNotNull(asin,
                "Must provide an asin to generate the url to view more customer reviews");
        return Clickstream.newOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // The URL uses the ASIN captured when the button was bound, not whatever mAsin
                // holds at click time.
                final String customerReviewsURL = buildCustomerReviewsURLForAsin(mBaseCustomerReviewsURL, asin);
                ActivityUtils.launchURIHandlerActivity(v.getContext(), customerReviewsURL);
            }
        });
    }

    private void startCustomerReviewsTask(final String asin) {
        // A task that is still referenced is not started again. It is dropped only by
        // cancelCustomerReviewsTask, so repeat calls for the same ASIN do not start a second
        // fetch.
        if (mFetchCustomerReviewsTask != null) {
            if (mCustomerReviewsCollection != null && mIsCustomerReviewsViewLoaded) {
                reportLoadtime();
            }
        } else {
            mFetchCustomerReviewsTask = new FetchCustomerReviewsTask();
            mFetchCustomerReviewsTask.execute(asin);
        }
    }

    private void cancelCustomerReviewsTask() {
        if (mFetchCustomerReviewsTask != null) {
            // Passing true lets the running background thread be interrupted.
            mFetchCustomerReviewsTask.cancel(true);
            mFetchCustomerReviewsTask = null;
        }
    }

    /**
     * Stopping the activity drops the pending fetch and clears the task reference, so the next
     * updateModel that has no cached data starts a new one.
     */
    @ListensTo(OnStop.class)
    public void cancelLoadingTask(@SuppressWarnings("unused") @Nonnull final LifecycleEvent event) {
        cancelCustomerReviewsTask();
    }

    /** Fetches customer reviews in the background. */
    private class FetchCustomerReviewsTask extends AsyncTask<String, Void, CustomerReviewCollection> {

        @Override
        protected CustomerReviewCollection doInBackground(final String... params) {
            // Only the first argument is read, and execute is always given exactly one ASIN.
            final String asin = params[0];
            // Both failure types become null, which onPostExecute treats the same as an empty
            // result.
            try {
                return mCustomerReviewsServiceClient.getCustomerReviews(asin);
            } catch (AVODRemoteException e) {
                DLog.exceptionf(e, "Error fetching customer reviews for asin %s", asin);
                return null;
            } catch (HttpException e) {
                DLog.exceptionf(e, "Error fetching customer reviews for asin %s", asin);
                return null;
            }
        }


        @Override
        protected void onPostExecute(final CustomerReviewCollection result) {

            // A result that arrives after stop or finish is discarded and is not cached.
            if (mBaseActivity.isStopped() || mBaseActivity.isFinishing()) {
                // Don't update the view once the activity is stopped or finishing.
                return;
            }

            // Three outcomes, and each one ends in reportLoadtime, so the tracker binding fires
            // even when nothing is shown. Full reviews win, then the Item's own ratings when its
            // count is above zero, then the no-ratings state.
            if (haveSufficientInformation(result)) {
                mCustomerReviewsCollection = result;
                // mAsin is safe to use here. Changing the ASIN cancels this task, and AsyncTask
                // never calls onPostExecute after cancel(), so a result that reaches this line
                // always belongs to the current ASIN.
                updateViewForModel(mCustomerReviewsCollection, mAsin);
            } else if (mItem != null && mItem.getAmazonRatingsCount() > 0) {
                setTitleViewStarRating(mItem.getAmazonRatings(), mItem.getAmazonRatingsCount());
                mCustomerReviewsView.setVisibility(View.GONE);
                reportLoadtime();
            } else {
                mCustomerReviewsView.setVisibility(View.GONE);
                onNoStarRatingsReceived();
                reportLoadtime();
            }
        }

        /**
         * Verifies that there's enough data present to display customer reviews
         *
         * @param customerReviewsCollection The customer reviews model returned from the service client
         * @return True if customerReviewsCollection is not null & there are reviews, false otherwise
         */
        private boolean haveSufficientInformation(final CustomerReviewCollection customerReviewsCollection) {
            // This check is stricter than setCustomerReviewsSummary. Only collections with a
            // summary, a count above zero and at least one review are ever cached, which is why
            // updateViewForModel can read the summary without a null check.
            return customerReviewsCollection != null
                   && customerReviewsCollection.getCustomerReviewSummary() != null
                   && customerReviewsCollection.getCustomerReviewSummary().getTotalReviewCount() > 0
                   && !customerReviewsCollection.getCustomerReviews().isEmpty();
        }
    }
}
