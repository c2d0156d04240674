/*
 * Shows how long a viewer can stream on 5 GB, 3 GB and 250 MB data plans at the mobile streaming
 * quality chosen in Settings. setQuality drives everything: it highlights the chosen quality name
 * in the header, maps the preference to a MediaQuality and asks MediaConsumptionEstimator for SD
 * and HD bitrates. It then writes one playback-time string into each plan row.
 */
package com.amazon.avod.client.views;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.media.MediaConsumptionEstimator;
import com.amazon.avod.media.MediaQuality;
import com.amazon.avod.settings.MobileStreamingQuality;
import com.amazon.avod.settings.MobileStreamingQualityPref;
import com.amazon.avod.util.DateTimeUtils;
import com.amazon.avod.util.ProfiledLayoutInflater;
import com.amazon.avod.util.UnitUtils;

public class MobileStreamingQualityTableView extends LinearLayout {
    private static final boolean HD = true;
    /**
     * The header string marks the part to highlight by wrapping it in two of these anchors.
     */
    private static final String SPAN_ANCHOR = "##";

    /**
     * Plan sizes in megabytes, as passed to UnitUtils.getPlaybackMinutesFromBitrate: 5120, 3072
     * and 250.
     */
    private static int DATA_PLAN_5GB_IN_MB = 5 * 1024;
    private static int DATA_PLAN_3GB_IN_MB = 3 * 1024;
    private static int DATA_PLAN_250MB_IN_MB = 250;
    /**
     * In minutes; durations below this are shown as minutes and longer ones as whole hours.
     */
    private static int TWO_HOURS = 2 * 60;

    private final MediaConsumptionEstimator mEstimator = MediaConsumptionEstimator.getInstance();
    private final TextView mSelectedQuality;

    public MobileStreamingQualityTableView(final Context context) {
        super(context);
        this.setGravity(Gravity.CENTER);
        ProfiledLayoutInflater.from(context).inflate(R.layout.mobile_streaming_quality_table, this, true);
        mSelectedQuality = (TextView) this.findViewById(R.id.selected_quality);
    }

    public void setQuality(final MobileStreamingQualityPref quality) {
        final String qualityText = getResources().getString(
                (R.string.mobile_streaming_quality_table_header),
                quality.getName(getContext()));

        mSelectedQuality.setText(highlightQuality(qualityText));

        final long sdBitrate = getCappedStreamingBitrate(quality, false);
        final long hdBitrate = getCappedStreamingBitrate(quality, true);

        this.setPlaybackTime(R.id.WANDataPlan5GBSD, sdBitrate, hdBitrate, DATA_PLAN_5GB_IN_MB);
        this.setPlaybackTime(R.id.WANDataPlan3GBSD, sdBitrate, hdBitrate, DATA_PLAN_3GB_IN_MB);
        this.setPlaybackTime(R.id.WANDataPlan250MBSD, sdBitrate, hdBitrate, DATA_PLAN_250MB_IN_MB);
    }

    /*
     * Returns the bitrate that we expect to stream at for the quality the customer has chosen in Settings,
     * as estimated by MediaConsumptionEstimator.
     */
    private long getCappedStreamingBitrate(final MobileStreamingQualityPref quality, final boolean isHD) {
        return mEstimator.getEstimatedStreamingBitrate(getMediaQualityFromPref(quality), isHD);
    }

    private MediaQuality getMediaQualityFromPref(final MobileStreamingQualityPref quality) {
        final MobileStreamingQuality mobileStreamingQuality = quality.getConfigQuality();

        final MediaQuality mediaQuality;
        // BEST maps to HIGH and BETTER to MEDIUM; any other value, including null, falls back to
        // LOW.
        if (MobileStreamingQuality.BEST == mobileStreamingQuality) {
            mediaQuality = MediaQuality.HIGH;
        } else if (MobileStreamingQuality.BETTER == mobileStreamingQuality) {
            mediaQuality = MediaQuality.MEDIUM;
        } else {
            mediaQuality = MediaQuality.LOW;
        }

        return mediaQuality;
    }

    private void setPlaybackTime(final int resIdSD, final long bpsSD, final long bpsHD, final int mb) {
        final TextView playbackTextView = (TextView) this.findViewById(resIdSD);
        final String sdString = getPlaybackTime(bpsSD, mb);
        final String hdString = getPlaybackTime(bpsHD, mb);

        final String timeText;

        // When the estimator gives the same bitrate for SD and HD, the row shows a single SD time
        // instead of both.
        if (bpsSD != bpsHD) {
            timeText = getResources().getString(R.string.mobile_streaming_quality_table_times,
                    sdString,
                    hdString);
        } else {
            timeText = getResources().getString(R.string.mobile_streaming_quality_table_streaming_sd,
                    sdString);
        }

        playbackTextView.setText(timeText);
    }

    private String getPlaybackTime(final long bps, final int mb) {
        final long minutes = UnitUtils.getPlaybackMinutesFromBitrate(bps, mb);
        final DateTimeUtils dateTime = new DateTimeUtils(getContext());
        // Hours use integer division, so 150 minutes shows as 2 hours while 119 minutes shows as
        // 119 minutes.
        return (minutes < TWO_HOURS) ? dateTime.formatMins(minutes) : dateTime.formatHours(minutes / 60);
    }

    /*
     * Removes the two span anchors from the text and highlights the part between them.
     */
    private CharSequence highlightQuality(final String qualityText) {
        // Example: in ab##cd##e the first anchor is at 2; after it is removed the second sits at 4
        // in abcd##e, so both indices already fit the final abcde and the span covers cd. The
        // header text must contain both anchors, since a missing one yields -1 as a bound.
        final int startSpanIndex = qualityText.indexOf(SPAN_ANCHOR);
        final String textWithoutFirstAnchor = qualityText.replaceFirst(SPAN_ANCHOR, "");
        final int endSpanIndex = textWithoutFirstAnchor.indexOf(SPAN_ANCHOR);
        final String textWithoutAnchors = textWithoutFirstAnchor.replaceFirst(SPAN_ANCHOR, "");

        final ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.avod_orange));

        final SpannableStringBuilder qualitySpan = new SpannableStringBuilder(textWithoutAnchors);
        qualitySpan.setSpan(colorSpan, startSpanIndex, endSpanIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return qualitySpan;
    }
}
