/*
 * Plays movies from the user's list one after another, with a countdown before each title.
 * FetchYVLTask loads movies sorted by title off the main thread and stores them in mDataList, then
 * starts the first ContinuousPlaybackCountdown. When a countdown finishes, it asks the details
 * service about its title, and playItemHandler either starts the playback activity or skips to the
 * next countdown. mCurrentItemIndex is the shared cursor into mDataList. The timer, the skip
 * buttons and the handler all move it, and it wraps at both ends. Pausing the activity discards
 * the timer, and resuming starts a fresh full countdown.
 */
package com.amazon.avod.client.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.PageInfo;
import com.amazon.avod.clickstream.PageType;
import com.amazon.avod.clickstream.page.UnmodifiablePageInfo;
import com.amazon.avod.client.activity.clickstream.ActivityRefMarkerTracker;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.ItemContainer;
import com.amazon.avod.core.TitleOwnershipModel;
import com.amazon.avod.core.YVLCoverArtTitleModel;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.playbackclient.PlaybackInitiator;
import com.amazon.avod.service.GetAsinDetailsServiceClient;
import com.amazon.avod.util.ActivityUtils;
import com.amazon.avod.util.Constants;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.DataManagerListKey;
import com.amazon.avod.util.GeneralUtils;
import com.amazon.avod.util.GetASINDetailsParamBuilder;
import com.amazon.avod.util.YVLDataManager;
import com.amazon.avod.util.compare.OrderBy;
import com.amazon.avod.util.yvl.YVLPagedResponse;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.Nonnull;
import javax.inject.Inject;

/**
 * Test activity that plays the movies of the YVL one after another, with a countdown between titles.
 */
public class ContinuousPlaybackTestActivity extends BaseClientActivity {
    /**
     * Used as the length in seconds of every fresh countdown and as the starting pause value.
     */
    private static final int COUNTDOWN_SECONDS                = 11;

    @Inject  YVLDataManager                    mYVLDataManager;
    @Inject  GetAsinDetailsServiceClient       mGetAsinDetailsServiceClient;

    private List<YVLCoverArtTitleModel>        mDataList;
    /**
     * Stays within 0 to size-1 through the wrapping increment and decrement helpers.
     */
    private int                                mCurrentItemIndex     = 0;

    private TextView                           mCountdownText;
    private TextView                           mCountdownTextTitle;
    private ContinuousPlaybackCountdown        mCountdown;
    private RadioGroup                         mPlayOptions;

    private boolean                            mIsCountdownPaused    = false;
    /**
     * Holds the seconds the paused timer had left, so that resuming continues from that point.
     */
    private int                                mCountdownPauseSeconds = COUNTDOWN_SECONDS;

    @Override
    protected void configureRefMarkerTracker(@Nonnull final ActivityRefMarkerTracker activityRefMarkerTracker) {
        activityRefMarkerTracker.configureIncomingFallbackSuffix("test");
        activityRefMarkerTracker.configureOutgoingBackPressPagePrefix("test");
    }

    @Override
    public void onCreateAfterInject(final Bundle savedInstanceState) {
        super.onCreateAfterInject(savedInstanceState);
        setContentView(R.layout.activity_continuous_playback_test);
        onScrollableBodyChanged(findViewById(R.id.continuous_playback_scroll));
        getLoadingSpinner().hide();
        mCountdownText = (TextView) findViewById(R.id.continuousPlaybackCountdown);
        mCountdownTextTitle = (TextView) findViewById(R.id.continuousPlaybackCountdownTitle);
        mPlayOptions = (RadioGroup) findViewById(R.id.continuousPlaybackOptions);
        final FetchYVLTask task = new FetchYVLTask();
        task.execute();
    }

    private class FetchYVLTask extends AsyncTask<Void, Void, Iterable<YVLCoverArtTitleModel>> {
        /**
         * Only this single page is ever fetched, so the playlist holds only what that one response
         * returns.
         */
        private static final int YVL_PAGE_SIZE = 200;

        @Override
        protected Iterable<YVLCoverArtTitleModel> doInBackground(final Void... params) {
            // The text "title" used here must literally be "title".  This is the category to sort on.
            final DataManagerListKey lastRequestKey =
                new DataManagerListKey(ContentType.MOVIE, new OrderBy("title", OrderBy.Direction.ASC));

            final YVLPagedResponse model =
                mYVLDataManager.fetchPagedItems(0, YVL_PAGE_SIZE, lastRequestKey);

            final boolean isErrorResponse = model.hasError();

            if (isErrorResponse) {
                DLog.warn("Tried loading data from YVL before YVL was ready");
                // Returning null tells onPostExecute that the fetch failed, so mDataList stays
                // null and no countdown starts.
                return null;
            }

            return model.getResults().getList();
        }

        @Override
        protected void onPostExecute(final Iterable<YVLCoverArtTitleModel> result) {
            if (result != null) {
                // The result is copied into a list so titles can be reached by index.
                mDataList = Lists.newArrayList(result);
                // The previous and next buttons are enabled only after mDataList is set, because
                // the index helpers read its size.
                findViewById(R.id.continuousPlaybackPrevious).setEnabled(true);
                findViewById(R.id.continuousPlaybackNext).setEnabled(true);
                startCountdownForNextPlayback(COUNTDOWN_SECONDS);
            }
        }
    }

    /**
     * Wraps past the end, so with 3 titles the index goes from 2 to 3 and is then reset to 0.
     */
    private void incrementItemCount() {
        mCurrentItemIndex++;
        if (mCurrentItemIndex >= mDataList.size()) {
            mCurrentItemIndex = 0;
        }
    }

    /**
     * Wraps before the start, so with 3 titles the index goes from 0 to -1 and is then set to 2.
     */
    private void decrementItemCount() {
        mCurrentItemIndex--;
        if (mCurrentItemIndex < 0) {
            mCurrentItemIndex = mDataList.size() - 1;
        }
    }

    private class ContinuousPlaybackCountdown extends CountDownTimer {
        private final YVLCoverArtTitleModel mData;
        private int mSecondsRemaining;

        public ContinuousPlaybackCountdown(final YVLCoverArtTitleModel data, final int countdownTime) {
            // Converts seconds to milliseconds, ticking once per second, so a value of 11 gives an
            // 11000 ms timer.
            super(countdownTime * DateUtils.SECOND_IN_MILLIS, DateUtils.SECOND_IN_MILLIS);
            mSecondsRemaining = countdownTime;
            mData = data;
        }

        /*
         * Halts the counter and returns the seconds remaining until the original countdown would have expired.
         */
        public int cancelAndReturnSecondsRemaining() {
            cancel();
            // Returns the counter that onTick keeps, not a value derived from the timer's own
            // clock.
            return mSecondsRemaining;
        }

        @Override
        public void onTick(final long millisUntilFinished) {
            // Integer division truncates the display, so 10400 ms left shows as "10".
            mCountdownText.setText(String.valueOf(millisUntilFinished / DateUtils.SECOND_IN_MILLIS));
            // Each tick lowers the counter by one, so after three ticks of an 11-second countdown
            // a pause stores 8.
            mSecondsRemaining--;
        }

        @Override
        public void onFinish() {
            mCountdownText.setText(getResources().getString(R.string.continuous_playback_starting));
            // The index moves forward before playback, so the next countdown, whether after a skip
            // or after returning to this activity, targets the following title, while this timer
            // plays its own captured item.
            incrementItemCount();
            playItem(mData);
        }
    }

    private void startPlayback(final Item item) {
        // If Trailer is checked then play the trailer.
        final Bundle startBundle = new Bundle();
        startBundle.putParcelable("Item", item);

        // With the trailer option chosen, the bundle gets the PREVIEW url_type; otherwise no
        // url_type is set.
        if (mPlayOptions.getCheckedRadioButtonId() == R.id.continuousPlaybackTrailer) {
            if (!item.getIsTrailerAvailable()) {
                Toast.makeText(getApplicationContext(),
                    String.format(getString(R.string.continuous_playback_no_trailer_available_format), item.getTitle()),
                    Toast.LENGTH_LONG).show();
                // The index was already advanced in onFinish, so this restarts the countdown for
                // the title after the skipped one.
                startCountdownForNextPlayback(COUNTDOWN_SECONDS);
                return; // Trailer not available - skip this item
            }
            startBundle.putInt("url_type", Constants.URLType.PREVIEW);
        } else {
            // Titles the user is entitled to only via a rental are not played.
            if (new TitleOwnershipModel(item).isEntitledViaRental()) {
                Toast.makeText(getApplicationContext(),
                    String.format(getString(R.string.continuous_playback_skipping_rental), item.getTitle()),
                    Toast.LENGTH_LONG).show();
                startCountdownForNextPlayback(COUNTDOWN_SECONDS);
                return;  // Rental - skip this item
            }
        }

        DLog.logf("Continuous playback for %s", item.getAsin());

        ActivityUtils.startActivity(
            ContinuousPlaybackTestActivity.this,
            PlaybackInitiator.getPlaybackActivity(),
            Intent.ACTION_VIEW,
            startBundle,
            0);
    }

    private void playItem(final YVLCoverArtTitleModel data) {
        final GetASINDetailsParamBuilder paramBuilder = GetASINDetailsParamBuilder.buildForAsin(data.getAsin())
            .setIncludeCustomerReviews(true)
            .setIncludeImdbURL(true);

        // Asks for the title's full details, including reviews and IMDb URL, and the reply arrives
        // at playItemHandler.
        mGetAsinDetailsServiceClient.getASINDetails(paramBuilder, playItemHandler);
    }

    /*
     * Starts a new CountDownTimer, and updates the title according to which item is being played.
     */
    void startCountdownForNextPlayback(final int countdownTime) {
        // With no titles this only shows a toast and leaves mCountdown unchanged, for example when
        // onResume runs before the fetch has finished.
        if (mDataList == null || mDataList.isEmpty()) {
            Toast.makeText(this, "Could not start playback - no titles to play.", Toast.LENGTH_LONG).show();
        }
        else {
            // Each new timer captures the title at the current index, and the previous mCountdown
            // reference is replaced.
            mCountdown = new ContinuousPlaybackCountdown(mDataList.get(mCurrentItemIndex), countdownTime);
            mCountdownTextTitle.setText(mDataList.get(mCurrentItemIndex).getTitle());
            mCountdown.start();
        }
    }

    private final Handler playItemHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            // Any reply that does not carry an ItemContainer skips this title and counts down to
            // the next one.
            if (!(msg.obj instanceof ItemContainer)) {
                startCountdownForNextPlayback(COUNTDOWN_SECONDS);
            }
            else {
                final Item full = GeneralUtils.getFirstItemFromMessageObject(msg);
                startPlayback(full);
            }
        }
    };

	@Override
	public PageInfo getPageInfo() {
        // Reports a fixed page type of PLAYER for clickstream tracking.
        return new UnmodifiablePageInfo(PageType.PLAYER);
	}

    /*
     * Callback from single "next episode" button.  Cancels pending countdowns.  Increments the pointer to the
     * playlist, which wraps around if necessary.  Starts the countdown.
     */
    public void skipForward(final View view) {
        if (mCountdown != null) {
            mCountdown.cancel();
        }
        incrementItemCount();
        startCountdownForNextPlayback(COUNTDOWN_SECONDS);
    }

    /*
     * Callback from single "previous episode" button.  Cancels pending countdowns.  Decrements the pointer to the
     * playlist, which wraps around if necessary.  Starts the countdown.
     */
    public void skipBack(final View view) {
        if (mCountdown != null) {
            mCountdown.cancel();
        }
        decrementItemCount();
        startCountdownForNextPlayback(COUNTDOWN_SECONDS);
    }

    /*
     * Callback from "pause/resume" button.  Pauses or resumes the countdown.  Checks the state of mIsCountdownPaused,
     * and restarts the interrupted countdown or cancels the CountDownTimer as appropriate. Grabs the number of
     * mSecondsRemaining from ContinuousPlaybackCountdown and passes the value to a new countdown when necessary.
     */
    public void pauseOrResumeCountdown(final View view) {
        final Button pauseOrResumeButton = (Button) findViewById(R.id.continuousPlaybackPauseOrResume);
        // Does nothing when no timer exists, such as before the fetch completes or after onPause
        // cleared it.
        if (mCountdown != null) {
            if (mIsCountdownPaused) {
                pauseOrResumeButton.setText(getResources().getString(R.string.continuous_playback_pause));
                mIsCountdownPaused = false;
                // Resuming builds a new timer with the stored seconds for the same index, because
                // pausing does not move the index.
                startCountdownForNextPlayback(mCountdownPauseSeconds);
            } else {
                pauseOrResumeButton.setText(getResources().getString(R.string.continuous_playback_resume));
                mIsCountdownPaused = true;
                mCountdownPauseSeconds = mCountdown.cancelAndReturnSecondsRemaining();
            }
        }
    }

    @Override
    public void onPauseAfterInject() {
        super.onPauseAfterInject();
        if (mCountdown != null) {
            // Clearing the reference makes the skip and pause handlers skip their cancel step
            // until onResume creates a new timer.
            mCountdown.cancel();
            mCountdown = null;
        }
    }

    @Override
    public void onResumeAfterInject() {
        super.onResumeAfterInject();
        // The old timer was discarded in onPause, so the pause state is reset and a full 11-second
        // countdown starts, dropping any stored paused time.
        mIsCountdownPaused = false;
        ((Button) findViewById(R.id.continuousPlaybackPauseOrResume))
            .setText(getResources().getString(R.string.continuous_playback_pause));
        startCountdownForNextPlayback(COUNTDOWN_SECONDS);
    }
}
