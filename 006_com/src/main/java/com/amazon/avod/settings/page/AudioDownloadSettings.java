/*
 * Lets the user pick which audio language is downloaded, from the languages AudioTrackConfig
 * reports for the region, and saves the choice in the user config while logging a click event. On
 * Dolby 5.1 devices a header row links to SurroundSoundSettings and shows the surround sound
 * setting as On or Off. That row's summary view is captured when the header is built and refreshed
 * in onResume, so a change made on the surround sound page shows on return. On other devices the
 * summary view stays null and the refresh does nothing.
 */
package com.amazon.avod.settings.page;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.Clickstream;
import com.amazon.avod.clickstream.PageAction;
import com.amazon.avod.clickstream.ui.ClickstreamUILogger;
import com.amazon.avod.config.AudioTrackConfig;
import com.amazon.avod.config.DeviceCapabilityConfig;
import com.amazon.avod.settings.AudioDownloadsPref;
import com.amazon.avod.settings.SingleChoiceOption;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Set;

/**
 * The page for the audio download settings. Shows a list of languages, and shows a link to the surround sound
 * settings page for users on Dolby 5.1 capable devices.
 */
public class AudioDownloadSettings extends SingleChoiceSettings {
    private final ClickstreamUILogger mClickstreamLogger = ClickstreamUILogger.getInstance();
    private final AudioTrackConfig mAudioTrackConfig = AudioTrackConfig.getInstance();
    /**
     * Summary label inside the surround sound header row; it stays null unless addHeaders built
     * that row, so every use must check for null first.
     */
    private TextView mSummaryTextView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.string.preference_audio_downloads);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the surround sound setting each time the page comes back to the front, because
        // the user may have changed it on the page the header links to.
        setSurroundSoundSummaryText();
    }

    @Override
    protected void addHeaders() {
        if (DeviceCapabilityConfig.getInstance().supportsDolby51()) {
            View surroundSoundButton = createSurroundSoundLink();
            getListView().addHeaderView(surroundSoundButton);
        }

        View audioDownloadsInfo = createAudioDownloadInfoText();
        // Added with no data object and isSelectable false, so the info text cannot be picked as
        // an option; because headers stack in call order, the surround link sits above it on Dolby
        // devices.
        getListView().addHeaderView(audioDownloadsInfo, null, false);
    }

    @Override
    protected SingleChoiceOption getCurrentOption() {
        // Maps the stored language code back to its option so the current choice can be marked.
        return AudioDownloadsPref.getPrefByConfig(getUserConfig().getAudioLanguageToDownload());
    }

    @Override
    protected void onOptionSelected(final SingleChoiceOption option) {
        // The cast holds because getOptionList only builds AudioDownloadsPref values.
        String language = ((AudioDownloadsPref)option).getLanguageCode();
        getUserConfig().setAudioLanguageToDownload(language);

        mClickstreamLogger.reportEvent(((AudioDownloadsPref)option).getRefMarker(getBaseContext()), getPageInfo(), PageAction.CLICK);
    }

    @Override
    protected List<SingleChoiceOption> getOptionList() {
        // Options appear in the iteration order of this set, so the list order depends on the set
        // type that AudioTrackConfig returns.
        Set<String> codeList = mAudioTrackConfig.getAvailableLanguagesForRegion();
        List<SingleChoiceOption> languageList = Lists.newArrayList();
        for (String languageCode: codeList) {
            languageList.add(AudioDownloadsPref.getPrefByConfig(languageCode));
        }

        return languageList;
    }

    private View createSurroundSoundLink() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.surround_sound_link, null);

        mSummaryTextView = (TextView) view.findViewById(android.R.id.summary);
        // Fills the summary as soon as the view exists, so it is correct before the first
        // onResume.
        setSurroundSoundSummaryText();

        // Built once and reused by every click on the header row.
        final Intent intent = new Intent(getBaseContext(), SurroundSoundSettings.class);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View clickedView) {
                startActivity(intent);
            }
        };

        view.setOnClickListener(Clickstream.newOnClickListener(clickListener));

        return view;
    }

    private View createAudioDownloadInfoText() {

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.preference_audio_download_details, null);

        return view;
    }

    private void setSurroundSoundSummaryText() {
        // The surround sound link only exists on Dolby 5.1 capable devices
        if (mSummaryTextView == null) {
            return;
        }
        boolean isSurroundSoundEnabled = getUserConfig().isSurroundSoundEnabled();
        Resources resources = getBaseContext().getResources();
        // For example, with surround sound enabled the summary reads the R.string.on text;
        // otherwise it reads R.string.off.
        String summary = isSurroundSoundEnabled ? resources.getString(R.string.on)
                                                : resources.getString(R.string.off);
        mSummaryTextView.setText(summary);
    }
}
