package com.amazon.avod.client.views.ads;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.Clickstream;
import com.amazon.avod.controls.base.util.AccessibilityUtils;
import com.amazon.avod.util.ActivityUtils;
import com.amazon.avod.util.ProfiledLayoutInflater;

/**
 * Utility class to provide method to manage creation, view handling for the privacy policy view of AVOD titles.
 */
public class AVODPrivacyPolicyViewUtils {

    /**
     * Show the AVOD privacy policy notice view if the title qualifies for AVOD.
     * 
     * @param avodPrivacyPolicyViewStub The AVOD privacy policy notice {@link ViewStub} that will be converted into a view and shown.
     * @param privacyNoticeURL The privacy policy notice URL, not null for AVOD titles.
     * @return The inflated view containing the AVOD privacy policy notice if the title qualifies for AVOD. Returns {@code null} otherwise.
     */
    public static View createAVODPrivacyPolicyViewFromStub(final ViewStub avodPrivacyPolicyViewStub, final String privacyNoticeURL) {
        // Stays null when either the stub or the URL is null, so nothing is inflated and callers
        // must handle a null result.
        View avodPrivacyPolicyView = null;
        if (avodPrivacyPolicyViewStub != null && privacyNoticeURL != null) {
            // Prepare the view stub and inflate it into an actual View
            avodPrivacyPolicyViewStub.setLayoutResource(R.layout.title_episode_detail_avod_privacy_policy);
            // The layout resource is set on the line above first, so the stub inflates the privacy
            // policy layout rather than whatever layout it held before.
            avodPrivacyPolicyView = ProfiledLayoutInflater.inflate(avodPrivacyPolicyViewStub);
            final TextView avodPrivacyPolicyNotice = (TextView) avodPrivacyPolicyView.findViewById(R.id.EpisodeDetailAVODMessage);
            avodPrivacyPolicyNotice.setText(R.string.episode_detail_avod_message);
            AccessibilityUtils.setDescriptionToText(avodPrivacyPolicyNotice);

            // Set privacy policy link
            final TextView avodPrivacyPolicyLink = (TextView) avodPrivacyPolicyView.findViewById(R.id.EpisodeDetailAVODPrivacyPolicyLink);
            avodPrivacyPolicyLink.setText(R.string.episode_detail_avod_privacy_policy);
            // The click goes through the clickstream wrapper and then opens the privacy notice
            // URL.
            avodPrivacyPolicyLink.setOnClickListener(new PrivacyPolicyLinkOnClickListener(privacyNoticeURL).getClickListener());
        }
        return avodPrivacyPolicyView;
    }

    /**
     * Creates a clickstream-enhanced {@link View.OnClickListener} for the privacy policy link text view.
     */
    private static class PrivacyPolicyLinkOnClickListener {

        /* The URL that contains the privacy policy notice for this AVOD title. */
        final String mPrivacyNoticeURL;

        private final View.OnClickListener mOnClickListener;

        /**
         * The listener is built once here, so getClickListener returns the same instance on every
         * call.
         */
        PrivacyPolicyLinkOnClickListener(final String privacyNoticeURL) {
            mPrivacyNoticeURL = privacyNoticeURL;
            
            mOnClickListener = Clickstream.newOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // Uses the clicked view's context, so this listener keeps no reference
                            // to an Activity of its own.
                            ActivityUtils.launchURIHandlerActivity(v.getContext(), mPrivacyNoticeURL);
                        }
            });
        }
        
        private View.OnClickListener getClickListener() {
            return mOnClickListener;
        }
    }
}
