package com.amazon.avod.settings.page;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.PageAction;
import com.amazon.avod.clickstream.ui.ClickstreamUILogger;
import com.amazon.avod.client.views.MobileStreamingQualityTableView;
import com.amazon.avod.settings.MobileStreamingQuality;
import com.amazon.avod.settings.MobileStreamingQualityPref;
import com.amazon.avod.settings.MobileStreamingQualityPreferenceCreator;
import com.amazon.avod.settings.SingleChoiceOption;

import java.util.List;

/**
 * PreferenceActivity for setting the mobile streaming quality.
 * The Activity
 * <ol>
 * <li>Displays a list of {@link MobileStreamingQualityPref} options</li>
 * <li>Saves the user's selected streaming quality to the user config and reports it via a Clickstream event</li>
 * </ol>
 */
public class MobileStreamingQualitySettings extends SingleChoiceSettings {

    private final ClickstreamUILogger mClickstreamLogger = ClickstreamUILogger.getInstance();

    /**
     * Table describing the selected quality, shown below the options
     */
    private MobileStreamingQualityTableView mQualityTableView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,
                R.string.preference_mobile_streaming_quality);

        /* display the table for the current quality */
        mQualityTableView.setQuality((MobileStreamingQualityPref) getCurrentOption());
    }

    @Override
    protected void addFooters() {
        final ListView lv = getListView();
        // Hidden, selectable footer placed ahead of the quality table.
        View hiddenView = new View(this);
        hiddenView.setVisibility(View.GONE);
        lv.addFooterView(hiddenView, null, true);

        mQualityTableView = new MobileStreamingQualityTableView(this);
        lv.addFooterView(mQualityTableView, null, false);
    }

    @Override
    protected List<SingleChoiceOption> getOptionList() {
        return MobileStreamingQualityPreferenceCreator.build(getApplicationContext());
    }

    @Override
    protected SingleChoiceOption getCurrentOption() {
        return MobileStreamingQualityPref.getPreferenceByQuality(
                MobileStreamingQualityPreferenceCreator.build(getBaseContext()),
                getUserConfig().getMobileStreamingQuality());
    }

    @Override
    protected void onOptionSelected(final SingleChoiceOption option) {

        // The cast assumes the options come from getOptionList, which only builds
        // MobileStreamingQualityPref entries.
        MobileStreamingQualityPref qualityPref = (MobileStreamingQualityPref) option;
        MobileStreamingQuality quality = qualityPref.getConfigQuality();
        getUserConfig().setMobileStreamingQuality(quality);
        // The table follows the new selection right away, without waiting for a resume.
        mQualityTableView.setQuality(qualityPref);
        mClickstreamLogger.reportEvent(qualityPref.getRefMarker(getBaseContext()), getPageInfo(), PageAction.CLICK);
    }
}
