package com.amazon.avod.client.controller;

import amazon.android.di.events.LifecycleEvent;
import amazon.android.di.events.ListensTo;
import amazon.android.di.events.OnStop;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.client.activity.DetailPageActivity;
import com.amazon.avod.client.data.DetailPageItemFetcher;
import com.amazon.avod.client.data.SeriesDataManager;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.download.ClientDownloadManager;
import com.amazon.avod.errorhandlers.ErrorCodeHandlerBuilder;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.perf.ActivityLoadtimeTracker;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.service.BrowseServiceClient;
import com.amazon.avod.threading.AsyncTaskExecutor;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.ProfiledLayoutInflater;
import com.amazon.avod.util.ServiceResponseStatus;
import com.amazon.avod.util.ViewUtils;
import com.amazon.avod.widget.SeasonSpinnerAdapter;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class is responsible for handling the interactions and display of the SeasonSelector in
 * the DetailPage. It is instantiated by the DetailPageActivity and updated when the model of the
 * DetailPageActivity changes. The View for this controller is owned by the DetailPageActivity,
 * and the activity provides this controller the Views it needs. It is the responsibility of the
 * DetailPageActivity to correctly display these views at the correct time.
 */
public class SeasonSelectorController {
    /**
     * The UNINITIALIZED_SEASON_INDEX is set to an index number that is not possible to
     * go to in our season list, allowing the mCurrentAdapterPosition to still be
     * set but not used until we have an initialized Spinner.
     */
    private static final int UNINITIALIZED_SEASON_INDEX = -1;
    /**
     * Prefix for this controller's Profiler trace names, so its traces share one recognizable
     * label.
     */
    private static final String CONTROLLER_PREFIX = "SeasonSpinnerController:";

    /**
     * Created on the first rebuild and kept when the spinner views are reset. Later rebuilds
     * refill it rather than replace it.
     */
    private ArrayAdapter<SeriesDataManager.LaunchableSeason> mDataAdapter;
    private Spinner mSpinner;
    /**
     * ASIN from the last updateModel call. It is null until the first call, so the first call
     * always counts as a series change.
     */
    private String mSeriesAsin;

    /**
     * View controlled by this SeasonSelectorController. It is owned by the DetailPage
     * Activity which is responsible for displaying it at the appropriate times.
     */
    protected View mDivider;

    /**
     * The number of the currently selected season as described in its model
     */
    protected int mSeasonNumber;

    /**
     * True when the last updateModel call switched series. It forces the adapter to be refilled
     * even if the season count is unchanged.
     */
    protected boolean mSeriesHasChanged;
    /**
     * Spinner position this code last selected. It stays -1 until the first rebuild, and the
     * selection listener ignores selections while it is negative.
     */
    private int mCurrentAdapterPosition = UNINITIALIZED_SEASON_INDEX;

    protected final Activity mActivity;
    protected final DetailPageActivity.DetailPageLauncher mLauncher;
    protected final ActivityLoadtimeTracker mActivityLoadtimeTracker;
    /**
     * At most one fetch is tracked. A request for a different ASIN cancels it, and a request for
     * the same ASIN reuses it.
     */
    private FetchSeasonListDataTask mFetchSeriesDataTask;
    private final DataConnection mDataConnection;
    private final AsyncTaskExecutor mAsyncTaskExecutor;
    protected final SeriesDataManager mSeasonListDataManager;

    /**
     * A background task to fetch the Series data for the given asin
     */
    private static class FetchSeasonListDataTask extends AsyncTask<Void, Void, SeriesDataManager.SeriesData> {
        private final String mSeriesAsin;
        private final SeriesDataManager mDataManager;
        private final SeasonSelectorController mController;

        public FetchSeasonListDataTask(@Nonnull final String seriesAsin,
                                       @Nonnull final SeriesDataManager dataManager,
                                       @Nonnull final SeasonSelectorController controller) {
            mSeriesAsin = Preconditions.checkNotNull(seriesAsin,
                    "No ASIN provided for the FetchSeasonListDataTask");
            mDataManager = Preconditions.checkNotNull(dataManager,
                    "No SeriesDataManager provided for the FetchSeasonListDataTask");
            mController = Preconditions.checkNotNull(controller,
                    "No SeasonSelectorController provided for the FetchSeasonListDataTask");
        }

        /**
         * Checks to see if this task fetches data for the given series' asin. Helps ensure that we do
         * not launch out duplicate requests
         *
         * @param asinToCheck
         *            The asin to check against
         * @return true if for the given asin
         */
        public boolean isFor(@Nonnull final String asinToCheck) {
            // Objects.equal accepts null on either side without throwing.
            return Objects.equal(mSeriesAsin, asinToCheck);
        }

        @Override
        protected SeriesDataManager.SeriesData doInBackground(final Void... inputs) {
            // Runs on a worker thread. A null return is how failure reaches onPostExecute.
            return mDataManager.fetchSeriesData(mSeriesAsin);
        }

        @Override
        protected void onPostExecute(final SeriesDataManager.SeriesData sortedSeasonList) {
            // Runs on the UI thread, so the controller's views can be touched here. AsyncTask
            // skips this method once the task is cancelled, so a superseded fetch never rebuilds
            // the selector.
            if (sortedSeasonList == null) {
                mController.showSeasonScrollerErrorDialog();
                mController.clearFetchSeriesTask();
            } else {
                mController.rebuildSeasonSelector(sortedSeasonList);
                // Dropping the reference lets a later request for the same ASIN start a new fetch
                // instead of returning early at isFor.
                mController.clearFetchSeriesTask();
            }
        }
    }

    /**
     * Constructs the SeasonSelectorController, which is responsible for orchestrating
     * the season spinner.
     */
    public SeasonSelectorController(
            @Nonnull final AsyncTaskExecutor asyncTaskExecutor,
            @Nonnull final ActivityLoadtimeTracker activityLoadtimeTracker,
            @Nonnull final ClientDownloadManager clientDownloadManager,
            @Nonnull final Activity activity,
            @Nonnull final BrowseServiceClient browseServiceClient,
            @Nonnull final DataConnection dataConnection,
            @Nonnull final DetailPageActivity.DetailPageLauncher launcher) {
        mActivity = Preconditions.checkNotNull(
                activity,
                "No Activity provided for the SeasonSelectorController");
        mLauncher = Preconditions.checkNotNull(
                launcher,
                "No DetailPageLauncher provided for the SeasonSelectorController");
        mActivityLoadtimeTracker = Preconditions.checkNotNull(
                activityLoadtimeTracker,
                "No ActivityLoadtimeTracker provided for the SeasonSelectorController");
        // This client and the download manager are not stored. They are only checked here and
        // passed into the SeriesDataManager below.
        Preconditions.checkNotNull(browseServiceClient, "No BrowseServiceClient provided for the SeasonSelectorController");
        Preconditions.checkNotNull(clientDownloadManager, "clientDownloadManager");
        mDataConnection = Preconditions.checkNotNull(dataConnection,
                "No DataConnection provided for the SeasonSelectorController");

        mAsyncTaskExecutor = Preconditions.checkNotNull(
                asyncTaskExecutor,
                "No AsyncTaskExecutor provided for the SeasonSelectorController");
        // This manager holds the season lists that updateModel puts and that
        // fetchSeasonListBySeries reads back.
        mSeasonListDataManager = new SeriesDataManager(clientDownloadManager, browseServiceClient, dataConnection);
    }

    /**
     * Sets the views that this controller depends on. The DetailPageActivity will recreate all of
     * its views at various times. It will make this call whenever the season selector views have
     * to be inflated again.
     *
     * @param spinnerStub
     *            The stub holding the season Spinner.
     * @param dividerStub
     *            The stub holding the divider below the list header.
     */
    public void setView(@Nonnull final ViewStub spinnerStub, @Nonnull final ViewStub dividerStub) {
        Preconditions.checkNotNull(spinnerStub);
        Preconditions.checkNotNull(dividerStub);

        final View spinnerInflatedView = ProfiledLayoutInflater.inflate(spinnerStub);
        mSpinner = ViewUtils.findViewById(spinnerInflatedView, R.id.SeasonSelectorSpinner, Spinner.class);

        final View dividerInflatedView = ProfiledLayoutInflater.inflate(dividerStub);
        mDivider = ViewUtils.findViewById(dividerInflatedView, R.id.DetailPageListHeaderBottomDivider, View.class);

        // Attached on every setView call, because each call yields a newly inflated Spinner.
        addListenerOnSpinnerItemSelection();
    }

    /**
     * Clears the existing season selector view. When the activity destroys the view it owns, it needs to call
     * this to prevent memory leaks.
     */
    public void resetSeasonSelectorView() {
        // The adapter and selection state are kept. The next rebuild after setView reattaches the
        // adapter to the new spinner.
        mSpinner = null;
        mDivider = null;
    }

    public void updateModel(@Nullable final String seriesAsin,
                            final int seasonNumber,
                            @Nonnull final ContentType parentContentType,
                            @Nullable final ImmutableList<DetailPageItemFetcher.DetailPageItem> seasonItems) {
        Preconditions.checkNotNull(parentContentType,
                "SeasonSelectorController needs a ContentType to know how to display its View");
        // Only season content is accepted. Any other type throws IllegalArgumentException.
        Preconditions.checkArgument(ContentType.isSeason(parentContentType));

        final TraceKey trace = Profiler.beginTrace(Profiler.TraceLevel.INFO, CONTROLLER_PREFIX + "updateModel");
        try {
            // Stored before any rebuild so getSeasonPosition picks this season, including when the
            // rebuild happens later after a background fetch.
            mSeasonNumber = seasonNumber;

            // Lots of other behavior depends on us knowing if the Series has changed, because
            // we need to update the view if the series has changed.
            if (mSeriesAsin != null && mSeriesAsin.equals(seriesAsin)) {
                mSeriesHasChanged = false;
            } else {
                // This will only be true the when season selector is first populated or
                // when we have moved to a different series
                mSeriesHasChanged = true;
                // A null ASIN never matches, so every call with null counts as a series change.
                mSeriesAsin = seriesAsin;
            }

            if (seasonItems != null) {
                // The items are cached first and read back, so the selector is built from the
                // manager's SeriesData form rather than the raw items.
                mSeasonListDataManager.put(seriesAsin, seasonItems);
                final SeriesDataManager.SeriesData seasonList = mSeasonListDataManager.getCachedSeriesDataOrNull(seriesAsin);
                rebuildSeasonSelector(seasonList);
            } else {
                // Without items, either cached data or a background fetch supplies the list.
                fetchSeasonListBySeries(seriesAsin);
            }
        } finally {
            Profiler.endTrace(trace);
        }
    }

    /**
     * Responsible for populating, or re-populating, the spinner of season names and selecting
     * the current season.
     *
     * @param seriesData
     *            The list of seasons for a series.
     */
    protected final void rebuildSeasonSelector(final SeriesDataManager.SeriesData seriesData) {
        final TraceKey trace = Profiler.beginTrace(Profiler.TraceLevel.INFO, CONTROLLER_PREFIX + "rebuildSeasonSelector");

        // Requires a spinner set through setView since the last reset, and non-null seriesData;
        // both are dereferenced here.
        final List<SeriesDataManager.LaunchableSeason> seasonList = seriesData.getLaunchableSeasons();

        if (mDataAdapter == null) {
            mDataAdapter = new SeasonSpinnerAdapter(mActivity);
            mDataAdapter.addAll(seasonList);
            mSpinner.setAdapter(mDataAdapter);
        } else {
            // Same series and same count keep the current entries. Example: 3 entries shown and 4
            // seasons now launchable causes a refill.
            if (mSeriesHasChanged || mDataAdapter.getCount() != seasonList.size()) {
                // Pausing notifications makes clear and addAll reach the spinner as one change.
                // notifyDataSetChanged sends it and turns auto-notify back on.
                mDataAdapter.setNotifyOnChange(false);
                mDataAdapter.clear();
                mDataAdapter.addAll(seasonList);
                mDataAdapter.notifyDataSetChanged();
            }
        }

        // A newly inflated spinner has no adapter yet
        if (mSpinner.getAdapter() == null) {
            mSpinner.setAdapter(mDataAdapter);
        }

        // Falls back to position 0 when the season number is not in the list.
        mCurrentAdapterPosition = getSeasonPosition(mSeasonNumber, seriesData);
        // The field is updated before setSelection, so the listener sees the same position and
        // does not launch a new page.
        mSpinner.setSelection(mCurrentAdapterPosition);
        // Marks the season list as shown for load-time tracking.
        mActivityLoadtimeTracker.trigger("SEASON_LIST");
        Profiler.endTrace(trace);
    }

    /**
     * This method pulls up the season list for a given series. If we have not yet stored the season list,
     * we need to go out to the network. If we have already received the season list, we can just use that instead.
     * @param seriesASIN
     *            The series ASIN to use to retrieve the season list
     */
    protected void fetchSeasonListBySeries(final String seriesASIN) {
        final TraceKey trace = Profiler.beginTrace(Profiler.TraceLevel.DEBUG, CONTROLLER_PREFIX + "fetchSeasonListBySeries");
        try {
            // Let's check to see if there is any SeasonList data.
            final SeriesDataManager.SeriesData seriesData = mSeasonListDataManager.getCachedSeriesDataOrNull(seriesASIN);
            final boolean anySeasonListAcquired = seriesData != null;

            // Most cases, prefer online,so let's check to see if we have already
            // received that.
            final boolean onlineSeasonListAcquired = anySeasonListAcquired && !seriesData.isFromLocalSource();

            // Let's check to see if we have received offline data yet (no BrowseService)
            final boolean offlineSeasonListAcquired = anySeasonListAcquired && seriesData.isFromLocalSource();

            // Offline data is only used when there is no network connection.
            final boolean hasNetworkConnection = mDataConnection.hasDataConnection();
            // Online data is used whenever present. Local data is used only without a connection.
            // Local data while connected, or no data at all, triggers a fetch.
            if (onlineSeasonListAcquired || (offlineSeasonListAcquired && !hasNetworkConnection)) {
                // Online or cached season list is available
                rebuildSeasonSelector(seriesData);
            } else {
                // Online or cached season list is missing so we need to fetch it
                fetchSeasonListBySeriesAsync(seriesASIN);
            }
        } finally {
            Profiler.endTrace(trace);
        }
    }

    /**
     * This method shows an error dialog if a the season list data load was unsuccessful.
     */
    private void showSeasonScrollerErrorDialog() {
        // No dialog is shown once the activity is finishing.
        if (!mActivity.isFinishing()) {
            DLog.error("Failed to acquire season list");
            ErrorCodeHandlerBuilder.create(mActivity)
                    .build(ServiceResponseStatus.UNKNOWN_ERROR)
                    .show();
        }
    }

    /**
     * Starts the {@code FetchSeasonListDataTask} using the provided arguments in a new thread
     * @param seriesASIN
     *            Series ASIN
     **/
    private void fetchSeasonListBySeriesAsync(final String seriesASIN) {
        if (mFetchSeriesDataTask != null) {
            if (mFetchSeriesDataTask.isFor(seriesASIN)) {
                // If there is already an on-going async task for this particular seriesAsin,
                // short-circuit the fetching of the Series
                return;
            }
            // In the case there is an ongoing async task for a different Asin, cancel it
            // before kicking off the next
            mFetchSeriesDataTask.cancel(true);
        }

        // Get a new task and execute it
        mFetchSeriesDataTask = new FetchSeasonListDataTask(seriesASIN, mSeasonListDataManager, this);
        // Runs through the injected executor, so threading is decided there rather than by
        // AsyncTask defaults.
        mAsyncTaskExecutor.execute(mFetchSeriesDataTask, new Void[] {});
    }

    /**
     * Method to clear out the reference to the fetch series task, so it can be garbage collected.
     */
    private void clearFetchSeriesTask() {
        mFetchSeriesDataTask = null;
    }

    /**
     * Cancels the pending season list fetch when the activity stops.
     */
    @ListensTo(OnStop.class)
    public void cancelSeasonListDataTask(@Nonnull final LifecycleEvent event) {
        if (mFetchSeriesDataTask != null) {
            // A cancelled task skips onPostExecute, so no rebuild or error dialog follows a stop.
            mFetchSeriesDataTask.cancel(true);
            clearFetchSeriesTask();
        }
    }

    /**
     * @param selectedSeasonSeasonNumber
     *            The season number to select in the spinner view. If that season does not exist,
     *            we go to the first one.
     * @param seasonList
     *            The series data holding the seasons.
     * @return
     *            The array position of the Spinner which corresponds to the new Season. But if the season
     *            is not found, return index of First SeasonModel.
     */
    private int getSeasonPosition(final int selectedSeasonSeasonNumber, final SeriesDataManager.SeriesData seasonList)
            throws IllegalArgumentException {

        final ImmutableList<SeriesDataManager.LaunchableSeason> seasons = seasonList.getLaunchableSeasons();
        // Linear scan where the first matching season number wins.
        for (int seasonPosition = 0; seasonPosition < seasons.size(); seasonPosition++) {
            final SeriesDataManager.LaunchableSeason season = seasons.get(seasonPosition);
            if (season.getSeasonNumber() == selectedSeasonSeasonNumber) {
                // If we find the expected season return its position in the list.
                return seasonPosition;
            }
        }

        // We didn't find the season we were looking for, so default to first position.
        DLog.errorf("SeasonNumber %s not found in season list, defaulting to first season.", selectedSeasonSeasonNumber);
        // Example: for seasons numbered 1, 2, 4 and a request for 3, this returns 0, which is
        // season 1.
        return 0;
    }

    /**
     * Attach a selection listener to the season Spinner.
     */
    private void addListenerOnSpinnerItemSelection() {
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int pos, final long id) {

                // The selected season might be the same one, in which case we do not take action.
                if (mCurrentAdapterPosition >= 0 && mCurrentAdapterPosition != pos) {
                    final SeriesDataManager.LaunchableSeason selectedSeason = (SeriesDataManager.LaunchableSeason) parent.getItemAtPosition(pos);
                    final String spinnerItemRefTag = RefMarkerUtils.getRefMarker(view);

                    // Opens the chosen season's page. mCurrentAdapterPosition is not changed here.
                    mLauncher.launchNewAsin(selectedSeason.getSeasonAsin(), spinnerItemRefTag);
                }
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
                // do nothing
            }
        });
    }
}
