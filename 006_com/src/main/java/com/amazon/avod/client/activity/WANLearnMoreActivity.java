/*
 * Help page on mobile data use. One button opens the mobile settings activity supplied by the
 * injected provider and closes this page, and a link opens the system wireless settings. Three
 * text views show about how long video can play on 5 GB, 3 GB and 250 MB plans, all based on one
 * estimated bitrate for LOW quality. setPlaybackTime converts each plan size into minutes and
 * shows minutes under two hours, or else rounded hours.
 */
package com.amazon.avod.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.Clickstream;
import com.amazon.avod.clickstream.PageInfo;
import com.amazon.avod.clickstream.PageType;
import com.amazon.avod.clickstream.page.PageInfoBuilder;
import com.amazon.avod.clickstream.page.SubPageTypeHelp;
import com.amazon.avod.client.activity.clickstream.ActivityPageHitReporter;
import com.amazon.avod.client.activity.clickstream.ActivityRefMarkerTracker;
import com.amazon.avod.media.MediaConsumptionEstimator;
import com.amazon.avod.media.MediaQuality;
import com.amazon.avod.playbackclient.activity.MobileVideoInfoActivityProvider;
import com.amazon.avod.playbackclient.utils.PlaybackActivityUtils;
import com.amazon.avod.util.UnitUtils;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

/**
 * Shows WAN learn more content for the user
 */
public class WANLearnMoreActivity extends BaseClientActivity {
    private static final PageInfo PAGE_INFO = PageInfoBuilder.newBuilder(PageType.HELP)
                                                             .withSubPageType(SubPageTypeHelp.WAN_LEARN_MORE).build();
    
    // Data plan sizes shown in layout/activity_wan_learn_more.xml.
    private static int DATA_PLAN_5GB_IN_MB = 5 * 1024;
    /**
     * 3 * 1024 = 3072 MB, counting 1024 MB per GB as the 5 GB entry does.
     */
    private static int DATA_PLAN_3GB_IN_MB = 3 * 1024;
    private static int DATA_PLAN_250MB_IN_MB = 250;

    private final ActivityPageHitReporter mPageHitReporter = new ActivityPageHitReporter(PAGE_INFO);
    /**
     * The shared estimator, read once in onCreateAfterInject for the bitrate.
     */
    private final MediaConsumptionEstimator mEstimator = MediaConsumptionEstimator.getInstance();

    /**
     * Set by WANLearnMoreActivity$$InjectAdapter; supplies the class of the mobile settings
     * screen.
     */
    @Inject MobileVideoInfoActivityProvider mMobileVideoInfoProvider;

    @Override
    protected void configureRefMarkerTracker(@Nonnull final ActivityRefMarkerTracker refMarkerTracker) {
        // "hp_wan" serves both as the fallback incoming suffix and as the prefix used when Back is
        // pressed.
        refMarkerTracker.configureIncomingFallbackSuffix("hp_wan");
        refMarkerTracker.configureOutgoingBackPressPagePrefix("hp_wan");
    }

    @Override
    protected void onBeforeInject(@Nullable final Bundle savedInstanceState) {
        super.onBeforeInject(savedInstanceState);
        // Registered before injection so the reporter gets the lifecycle callbacks that follow.
        registerBeforeInjectLifecycleListener(mPageHitReporter);
    }

    @SuppressWarnings("boxing")
    @Override
    public void onCreateAfterInject(@Nullable final Bundle savedInstanceState) {
        super.onCreateAfterInject(savedInstanceState);
        setContentView(R.layout.activity_wan_learn_more);

        getLoadingSpinner().hide();

        final Button WANLearnMoreButton = (Button) findViewById(R.id.WANLearnMoreButton);
        WANLearnMoreButton.setOnClickListener(Clickstream.newOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Starts the settings screen as a new task and then finishes, so Back from
                // settings does not return here.
                PlaybackActivityUtils.startActivityWithClass(mActivity, mMobileVideoInfoProvider.getMobileSettingsActivity(), Intent.FLAG_ACTIVITY_NEW_TASK);
                finish();
            }
        }));

        final TextView mWANManageDataPlanTextView = (TextView) findViewById(R.id.WANManageDataPlan);
        mWANManageDataPlanTextView.setOnClickListener(Clickstream.newOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                PlaybackActivityUtils.startWirelessSettingsActivity(mActivity);
            }
        }));

        // One LOW-quality bitrate estimate feeds all three plan rows, so they stay in proportion
        // to plan size.
        final long goodBitrateBPS = mEstimator.getEstimatedStreamingBitrate(MediaQuality.LOW, false);
        setPlaybackTime(R.id.WANDataPlan5GB, goodBitrateBPS, DATA_PLAN_5GB_IN_MB);
        setPlaybackTime(R.id.WANDataPlan3GB, goodBitrateBPS, DATA_PLAN_3GB_IN_MB);
        setPlaybackTime(R.id.WANDataPlan250MB, goodBitrateBPS, DATA_PLAN_250MB_IN_MB);
    }

    @Override
    protected void onResumeAfterInject() {
        super.onResumeAfterInject();
        mPageHitReporter.transition(getRefMarkerTracker().getRefMarkerOrThrow(), PAGE_INFO);
    }

    // Estimates playback time in minutes or hours for a given data plan in mb.
    private void setPlaybackTime(final int textViewId, final long goodBitrateBPS, final int dataPlanInMB) {
        final TextView textView = (TextView) findViewById(textViewId);

        // Playback length in whole minutes for the plan size at the given bitrate.
        final int playbackMinutes = UnitUtils.getPlaybackMinutesFromBitrate(goodBitrateBPS, dataPlanInMB);
        // Under 120 minutes the value is shown as minutes, so 119 reads as 119 minutes.
        if (playbackMinutes < 120) {
            textView.setText(String.format(getString(R.string.wan_learn_more_settings_playback_minutes), playbackMinutes));
        } else {
            // 150 minutes gives 150 / 60.0 = 2.5, which Math.round turns into 3 hours; dividing by
            // 60.0 keeps the fraction so it rounds rather than truncates.
            final long playbackHours = Math.round(playbackMinutes / 60.0);
            textView.setText(String.format(getString(R.string.wan_learn_more_settings_playback_hours), playbackHours));
        }
    }

    @Override
    public PageInfo getPageInfo() {
        return mPageHitReporter.getPageInfo();
    }
}
