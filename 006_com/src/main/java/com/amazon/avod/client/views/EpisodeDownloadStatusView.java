/*
 * Shows the download state of one episode as a status line, an optional icon and a progress bar,
 * and hides itself when there is nothing to show. initializeLayout must run first, because it
 * inflates the child views that the other methods use. initDownloadInfo stores the single job's
 * ASIN, status, progress and episode number. Later status and progress callbacks update that
 * state, and updateDownloadJobAndUi turns it into visibilities, text and an accessibility
 * description. Visibility changes go through the overridden setVisibility, so a registered
 * listener sees both the old and the new value.
 */
package com.amazon.avod.client.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.client.views.models.DownloadStatusMessage;
import com.amazon.avod.controls.base.util.AccessibilityUtils;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.download.ClientDownloadInfo;
import com.amazon.avod.media.download.DownloadStatus;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.GeneralUtils;
import com.amazon.avod.util.ProfiledLayoutInflater;
import com.amazon.avod.util.ViewListeners;
import com.amazon.avod.widget.DownloadAwareView;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;

public class EpisodeDownloadStatusView extends LinearLayout implements DownloadAwareView {
    private ProgressBar mProgress;
    private TextView mStatusTextView;
    private ImageView mStatusImageView;
    /**
     * Non-null only while the view holds data for one download; hasDownloadStatusData and
     * isRelevantDownloadAsin both key off it, and invalidateDownloadInfo resets it to null.
     */
    private String mActiveDownloadAsin;
    /**
     * Only DOWNLOADING and QUEUED make the view visible; a null status makes updateStatusMessage
     * hide the view and drop its data.
     */
    private DownloadStatus mActiveDownloadStatus;
    /**
     * A percent from 0 to 100, rescaled against the progress bar's max in setProgressPercentage.
     */
    private float mActiveDownloadProgress;
    private int mEpisodeNumber;
    /**
     * Set once by initializeLayout; until then the child view fields are null, so the invalidate
     * paths check it first.
     */
    private boolean mIsInitialized;
    private ViewListeners.OnVisibilityChangeListener mOnVisibilityChangeListener;

    public EpisodeDownloadStatusView(final Context context) {
        this(context, null);
    }

    public EpisodeDownloadStatusView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnVisibilityChangeListener(final ViewListeners.OnVisibilityChangeListener onVisibilityChangeListener) {
        mOnVisibilityChangeListener = onVisibilityChangeListener;
    }

    @Override
    public void setVisibility(final int visibility) {
        // Read before calling super so the listener receives the previous value; the listener is
        // notified even when the new value equals the old one.
        int oldVisibility = getVisibility();
        super.setVisibility(visibility);

        if (mOnVisibilityChangeListener != null) {
            mOnVisibilityChangeListener.onVisibilityChange(oldVisibility, visibility);
        }
    }

    /**
     * Inflates into this view only on the first call; methods that touch mProgress or the status
     * views depend on it having run.
     */
    public void initializeLayout() {
        if (!mIsInitialized) {
            View downloadSnippetView = ProfiledLayoutInflater.from(getContext()).inflate(R.layout.download_status_snippet, this);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            downloadSnippetView.setLayoutParams(params);

            ViewGroup downloadStatusMessage = (ViewGroup) findViewById(R.id.DownloadStatusMessage);
            mProgress = (ProgressBar) this.findViewById(R.id.ProgressBar);

            mStatusTextView = (TextView) downloadStatusMessage.findViewById(R.id.StatusText);
            mStatusImageView = (ImageView) downloadStatusMessage.findViewById(R.id.StatusImage);
            mIsInitialized = true;

            // Default visibility for this view is Gone,
            // this is the easiest way to change the visibility
            // so that the listener picks it up
            this.setVisibility(GONE);
        }
    }

    @Override
    public boolean isInitDownloadInfoComplete() {
        return hasDownloadStatusData();
    }

    @Override
    public void invalidateDownloadInfo() {
        // Skip any invalidation if we're not initialized
        if (mIsInitialized) {
            // Clearing the ASIN makes hasDownloadStatusData false, so later status and progress
            // callbacks are ignored until initDownloadInfo runs again.
            mActiveDownloadAsin = null;
            mActiveDownloadStatus = null;
            this.setProgressPercentage(0f);
        }
    }

    @Override
    public void initDownloadInfo(final ImmutableList<ClientDownloadInfo> downloadJobs, final String downloadableAsin, final ContentType contentType) {
        // Throws IllegalArgumentException for a non-episode content type before the other inputs
        // are checked.
        Preconditions.checkArgument(ContentType.isEpisode(contentType),
            "content type provided must be for EPISODE. This view doesn't support data for anything other than an episode");

        // Validate data provided
        if (GeneralUtils.isAnyNull(downloadableAsin, contentType, downloadJobs)) {
            DLog.error("Cannot configure for null or empty download info");
            this.hideAndInvalidateDownloadInfo();
        } else if (downloadJobs.isEmpty()) {
            DLog.devf("No download info to show for this %s: %s", contentType, downloadableAsin);
            this.hideAndInvalidateDownloadInfo();
        } else if (downloadJobs.size() > 1) {
            DLog.devf("More download info than expected to show for this %s: %s", contentType, downloadableAsin);
            this.hideAndInvalidateDownloadInfo();
        } else {
            ClientDownloadInfo download = downloadJobs.get(0);

            // Set the episode number
            mEpisodeNumber = download.getLibraryItem().getEpisodeNumber();

            // Set other data
            mActiveDownloadAsin = downloadableAsin;
            // The ASIN was stored just above, so updateDownloadJobAndUi below matches it and draws
            // this job rather than hiding; the stored progress reaches the bar only through
            // updateStatusMessage.
            mActiveDownloadStatus = download.getDownloadInfo().getStatus();
            mActiveDownloadProgress = download.getDownloadInfo().getPercentage();

            // Update the UI now that we have the data
            updateDownloadJobAndUi(downloadableAsin);
        }
    }

    @Override
    public void onDownloadStatusChanged(final String downloadableAsin, final DownloadStatus downloadStatus) {
        // Before initDownloadInfo has stored an ASIN, the event is only logged.
        if (!hasDownloadStatusData()) {
            DLog.errorf("Cannot process status changed before view is initialized, status: \"%s\" and asin: \"%s\"",
                downloadStatus, downloadableAsin);
        } else {
            // The status is stored before the ASIN check, and an event whose ASIN differs from the
            // stored one hides the view and clears all data; the progress callback instead ignores
            // a foreign ASIN.
            mActiveDownloadStatus = downloadStatus;
            updateDownloadJobAndUi(downloadableAsin);
        }
    }

    @Override
    public void onDownloadProgressChanged(final String downloadableAsin, final float progressPercentage) {
        // Only the bar and the accessibility text change here; visibility stays as the last status
        // update set it.
        if (hasDownloadStatusData() && isRelevantDownloadAsin(downloadableAsin)) {
            setProgressPercentage(progressPercentage);
        }
    }

    public void reset() {
        hideAndInvalidateDownloadInfo();
    }

    private void updateDownloadJobAndUi(final String downloadableAsin) {
        if (downloadableAsin != null && downloadableAsin.equals(mActiveDownloadAsin)) {
            // Everything is hidden first so the next steps re-show only what the current status
            // needs; the description is rebuilt last because it reads the visibilities they leave.
            hideDetails();
            updateStatusMessage();
            updateAccessibilityDescription();
        } else {
            this.hideAndInvalidateDownloadInfo();
        }
    }

    private void updateAccessibilityDescription() {
        final List<String> descriptionPhrases = Lists.newArrayListWithCapacity(3);

        if (mStatusTextView.getVisibility() == View.VISIBLE) {
            descriptionPhrases.add(mStatusTextView.getText().toString());
        }

        if (mProgress.getVisibility() == View.VISIBLE) {
            // Turns the bar position back into a whole percent, truncating: progress 425 of max
            // 1000 gives 42.
            final int percentage = (int) ((100f * mProgress.getProgress()) / mProgress.getMax());
            descriptionPhrases.add(getResources().getString(R.string.description_at_x_percent, percentage));
        }

        AccessibilityUtils.setDescription(this, descriptionPhrases.toArray(new String[0]));
        AccessibilityUtils.setDescriptionToNotRead(mStatusTextView);
    }

    private void updateStatusMessage() {
        // Only an active or queued download is shown; its message is built for a count of 1 with
        // the stored episode number.
        if (mActiveDownloadStatus == DownloadStatus.DOWNLOADING || mActiveDownloadStatus == DownloadStatus.QUEUED) {
            final boolean isDownloading = mActiveDownloadStatus == DownloadStatus.DOWNLOADING;
            final DownloadStatusMessage dlStatusMsg = new DownloadStatusMessage(getContext(), isDownloading
                    ? DownloadStatusMessage.Status.DOWNLOADING : DownloadStatusMessage.Status.QUEUED, 1, mEpisodeNumber, ContentType.EPISODE);
            setStatusText(dlStatusMsg);

            setProgressPercentage(mActiveDownloadProgress);
            mProgress.setVisibility(View.VISIBLE);
            setVisibility(View.VISIBLE);
        } else if (null == mActiveDownloadStatus) {
            this.hideAndInvalidateDownloadInfo();
        } else {
            // Any other status hides the view and zeroes the bar but keeps the ASIN, so later
            // callbacks for the same download are still processed.
            this.setProgressPercentage(0f);
            this.setVisibility(View.GONE);
        }
    }

    private void setStatusText(final DownloadStatusMessage statusMessage) {

        // On an empty message the icon stays hidden, as hideDetails left it.
        if (TextUtils.isEmpty(statusMessage.getMessage())) {
            mStatusTextView.setVisibility(View.GONE);
        } else {
            mStatusTextView.setText(statusMessage.getMessage());
            mStatusTextView.setVisibility(View.VISIBLE);

            if (statusMessage.hasIcon()) {
                mStatusImageView.setImageResource(statusMessage.getStatus().getIconRefId());
                ViewGroup.LayoutParams lp = mStatusImageView.getLayoutParams();
                // The icon is resized to the message's dimension resource on each update; the
                // changed layout params are set back so the new size takes effect.
                final int iconSize = this.getContext().getResources().getDimensionPixelSize(statusMessage.getIconSize());
                lp.width = iconSize;
                lp.height = iconSize;
                mStatusImageView.setLayoutParams(lp);
                mStatusImageView.setVisibility(View.VISIBLE);
            } else {
                mStatusImageView.setVisibility(View.GONE);
            }
        }
    }

    private void hideDetails() {
        this.mStatusTextView.setVisibility(View.GONE);
        this.mStatusImageView.setVisibility(View.GONE);
        this.mProgress.setVisibility(View.GONE);
    }

    private void setProgressPercentage(final float percentage) {
        mActiveDownloadProgress = percentage;

        // Maps the 0 to 100 percent onto the bar's range with truncation: 42.5 gives 425 with max
        // 1000 and 42 with max 100.
        int currentProgress = (int) (mProgress.getMax() * percentage / 100f);
        mProgress.setProgress(currentProgress);
        this.updateAccessibilityDescription();
    }

    protected void hideAndInvalidateDownloadInfo() {
        // Before initializeLayout the child views do not exist, so hiding details and clearing
        // data are skipped, but the view is still set to GONE.
        if (mIsInitialized) {
            this.hideDetails();
            this.invalidateDownloadInfo();
        }

        // Default visibility for this view is Gone,
        // this is the easiest way to change the visibility
        // so that the listener picks it up
        this.setVisibility(GONE);
    }

    private boolean isRelevantDownloadAsin(final String downloadableAsin) {
        // A cleared ASIN never matches, and a null argument never equals a stored ASIN.
        return mActiveDownloadAsin != null && mActiveDownloadAsin.equals(downloadableAsin);
    }

    private boolean hasDownloadStatusData() {
        return !GeneralUtils.isAnyNull(mActiveDownloadAsin);
    }
}
