package com.amazon.avod.settings.page;

import android.app.Activity;
import android.os.Bundle;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.PageAction;
import com.amazon.avod.clickstream.ui.ClickstreamUILogger;
import com.amazon.avod.settings.DownloadQuality;
import com.amazon.avod.settings.SDDownloadQualityPref;
import com.amazon.avod.settings.SingleChoiceOption;

import java.util.LinkedList;
import java.util.List;

/**
 * PreferenceActivity for setting the SD download quality.
 * The Activity
 * <ol>
 *  <li>Displays a list of {@link SDDownloadQualityPref} options</li>
 *  <li>Saves the user's selected download quality to the user config, reports it via a Clickstream event
 *  and finishes with {@link Activity#RESULT_OK}</li>
 * </ol>
 */
public class SDDownloadQualitySettings extends SingleChoiceSettings {

    private final ClickstreamUILogger mClickstreamLogger = ClickstreamUILogger.getInstance();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.string.preference_sd_download_quality);
    }

    @Override
    protected List<SingleChoiceOption> getOptionList() {
        List<SingleChoiceOption> optionList = new LinkedList<SingleChoiceOption>();

        // Options appear in the declaration order of SDDownloadQualityPref.
        for (SDDownloadQualityPref optionPref : SDDownloadQualityPref.values()) {
            optionList.add(optionPref);
        }

        return optionList;
    }

    @Override
    protected SingleChoiceOption getCurrentOption() {
        return SDDownloadQualityPref.getPrefByConfig(getUserConfig().getSDDownloadQuality());
    }

    @Override
    protected void onOptionSelected(final SingleChoiceOption option) {
        SDDownloadQualityPref selectedOption = (SDDownloadQualityPref)option;
        DownloadQuality configQuality = selectedOption.getConfigQuality();

        // An option with no config quality leaves the stored quality unchanged. The click is still
        // logged and the activity still finishes.
        if (configQuality != null) {
            getUserConfig().setSDDownloadQuality(configQuality);
        }

        mClickstreamLogger.reportEvent(selectedOption.getRefMarker(getBaseContext()), getPageInfo(), PageAction.CLICK);

        // The caller gets RESULT_OK for any selection, including one that changed nothing.
        setResult(Activity.RESULT_OK);
        finish();
    }
}
