/*
 * Shows the mobile video settings: a toggle plus two dependent entries, streaming quality and a
 * download notice checkbox. Each is looked up by its UserConfig key. The toggle and checkbox start
 * from user config values. Entries the device does not support are removed from the screen, and
 * their fields are set to null, which the summary updaters check before touching them. Dependent
 * summaries are recomputed on resume from the toggle's shown state and on each toggle change from
 * the new value, and are cleared while mobile video is off. A toggle change also logs a click
 * event whose ref marker depends on the new state.
 */
package com.amazon.avod.settings.page;

import android.content.Context;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.text.TextUtils;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.PageAction;
import com.amazon.avod.clickstream.ui.ClickstreamUILogger;
import com.amazon.avod.config.DeviceCapabilityConfig;
import com.amazon.avod.config.UserConfig;
import com.amazon.avod.settings.MobileStreamingQualityPref;
import com.amazon.avod.settings.MobileStreamingQualityPreferenceCreator;
import com.amazon.avod.settings.preference.TogglePreference;

public class MobileSettings extends BaseSettings implements Preference.OnPreferenceChangeListener {

    private final DeviceCapabilityConfig mDeviceCapabilityConfig = DeviceCapabilityConfig.getInstance();

    private TogglePreference mMobileVideoPreference;
    private Preference mMobileStreamingQualityPreference;
    private CheckBoxPreference mMobileDownloadNoticePreference;

    private final ClickstreamUILogger mClickstreamLogger = ClickstreamUILogger.getInstance();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.string.preference_mobile_video_title);

        // The casts throw ClassCastException if the preference under a key is of a different type.
        mMobileVideoPreference = (TogglePreference) findPreference(UserConfig.Key.MOBILE_VIDEO.getLookupKey());
        mMobileStreamingQualityPreference = findPreference(UserConfig.Key.MOBILE_STREAMING_QUALITY.getLookupKey());
        mMobileDownloadNoticePreference =
            (CheckBoxPreference) findPreference(UserConfig.Key.MOBILE_DOWNLOAD_NOTICE.getLookupKey());

        mMobileVideoPreference.setChecked(getUserConfig().isMobileVideoEnabled());
        mMobileDownloadNoticePreference.setChecked(getUserConfig().isMobileDownloadNoticeDisabled());

        checkMobileStreamingQualitySupport();
        checkMobileDownloadNoticeSupport();

        // Only the toggle gets this listener; onPreferenceChange still checks the key before
        // acting.
        mMobileVideoPreference.setOnPreferenceChangeListener(this);
    }

    private void checkMobileStreamingQualitySupport() {
        if (!mDeviceCapabilityConfig.supportsWANStreamingQualityInSettings()) {
            getPreferenceScreen().removePreference(mMobileStreamingQualityPreference);
            // Nulling the field marks the entry as removed; updateMobileStreamingQualitySummary
            // tests for null and skips it.
            mMobileStreamingQualityPreference = null;
        }
    }

    private void checkMobileDownloadNoticeSupport() {
        if (!mDeviceCapabilityConfig.supportsWANDownloading()) {
            getPreferenceScreen().removePreference(mMobileDownloadNoticePreference);
            // Same null marker, tested by updateMobileDownloadNoticeSummary.
            mMobileDownloadNoticePreference = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reads the toggle widget's state rather than user config, so summaries match what the
        // screen shows.
        boolean isMobileVideoEnabled = mMobileVideoPreference.isChecked();

        updateMobileStreamingQualitySummary(isMobileVideoEnabled);
        updateMobileDownloadNoticeSummary(isMobileVideoEnabled);
    }

    private void updateMobileStreamingQualitySummary(final boolean isMobileVideoEnabled) {
        if (mMobileStreamingQualityPreference != null) {
            if (!isMobileVideoEnabled) {
                mMobileStreamingQualityPreference.setSummary(null);
            } else {
                // Matches the stored quality against a freshly built option list; if nothing
                // matches, the result is null and the previous summary is left in place.
                MobileStreamingQualityPref currentStreamingQuality =
                    MobileStreamingQualityPref.getPreferenceByQuality(
                            MobileStreamingQualityPreferenceCreator.build(getApplicationContext()),
                            getUserConfig().getMobileStreamingQuality());

                Context context = getBaseContext();
                if (currentStreamingQuality != null) {
                    CharSequence qualityDescription = currentStreamingQuality.getDescription(context);
                    String mobileStreamingSummary;

                    // For example, a name of Good with a description of 1 GB/hr gives "Good (1
                    // GB/hr)"; an empty or null description gives just "Good".
                    if (TextUtils.isEmpty(qualityDescription)) {
                        mobileStreamingSummary = currentStreamingQuality.getName(context);
                    } else {
                        mobileStreamingSummary =
                            String.format("%s (%s)", currentStreamingQuality.getName(context), qualityDescription);
                    }
                    mMobileStreamingQualityPreference.setSummary(mobileStreamingSummary);
                }
            }
        }
    }

    private void updateMobileDownloadNoticeSummary(final boolean isMobileVideoEnabled) {
        if (mMobileDownloadNoticePreference != null) {
            if (!isMobileVideoEnabled) {
                mMobileDownloadNoticePreference.setSummary(null);
            } else {
                String mobileDownloadNoticeSummary =
                    getBaseContext().getString(R.string.preference_mobile_download_notice_summary);
                mMobileDownloadNoticePreference.setSummary(mobileDownloadNoticeSummary);
            }
        }
    }

    @Override
    public boolean onPreferenceChange(final Preference preference, final Object newValue) {
        String prefKey = preference.getKey();
        if (UserConfig.Key.MOBILE_VIDEO.getLookupKey().equals(prefKey)) {
            // The change callback runs before the new value is stored, so summaries are driven by
            // newValue rather than by isChecked().
            Boolean isMobileVideoEnabled = (Boolean)newValue;
            updateMobileStreamingQualitySummary(isMobileVideoEnabled);
            updateMobileDownloadNoticeSummary(isMobileVideoEnabled);

            String refMarker;
            if (isMobileVideoEnabled) {
                refMarker = getBaseContext().getString(R.string.ref_mobile_streaming_enabled);
            } else {
                refMarker = getBaseContext().getString(R.string.ref_mobile_streaming_disabled);
            }

            // Logged only for the mobile video key, as a click on this page.
            mClickstreamLogger.reportEvent(refMarker, getPageInfo(), PageAction.CLICK);
        }
        return true; // Update state of Preference
    }

}
