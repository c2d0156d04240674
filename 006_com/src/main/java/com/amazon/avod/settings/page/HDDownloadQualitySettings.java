/*
 * Lets the user choose the HD download quality from every HDDownloadQualityPref value. It marks
 * the option matching the stored quality, and on a selection it saves the mapped DownloadQuality,
 * logs a click, returns RESULT_OK to the caller and closes the page.
 */
package com.amazon.avod.settings.page;

import android.os.Bundle;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.PageAction;
import com.amazon.avod.clickstream.ui.ClickstreamUILogger;
import com.amazon.avod.settings.DownloadQuality;
import com.amazon.avod.settings.HDDownloadQualityPref;
import com.amazon.avod.settings.SingleChoiceOption;

import java.util.LinkedList;
import java.util.List;

/** The settings activity for choosing the HD download quality */
public class HDDownloadQualitySettings extends SingleChoiceSettings {

    private final ClickstreamUILogger mClickstreamLogger = ClickstreamUILogger.getInstance();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.string.preference_hd_download_quality);
    }

    @Override
    protected List<SingleChoiceOption> getOptionList() {
        // Options follow the enum's declaration order, one entry per constant.
        final List<SingleChoiceOption> qualityList = new LinkedList<>();
        for (final HDDownloadQualityPref quality : HDDownloadQualityPref.values()){
            qualityList.add(quality);
        }
        return qualityList;
    }

    @Override
    protected SingleChoiceOption getCurrentOption() {
        return HDDownloadQualityPref.getPrefByConfig(getUserConfig().getHDDownloadQuality());
    }

    @Override
    protected void onOptionSelected(final SingleChoiceOption option) {
        HDDownloadQualityPref qualityPref = ((HDDownloadQualityPref)option);
        DownloadQuality selectedQuality = qualityPref.getConfigQuality();
        // An option with no matching DownloadQuality leaves the stored setting unchanged, but the
        // click is still logged and the page still closes.
        if (selectedQuality != null) {
            getUserConfig().setHDDownloadQuality(selectedQuality);
        }

        mClickstreamLogger.reportEvent(qualityPref.getRefMarker(getBaseContext()), getPageInfo(), PageAction.CLICK);

        // Report the change to the caller
        setResult(RESULT_OK);
        // We're done here
        finish();
    }
}
