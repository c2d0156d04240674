/*
 * Fills a ViewStub with the learn-more link layout, pads its text, tags it with the given ref
 * marker and attaches the click listener, then returns the inflated view.
 */
package com.amazon.avod.client.views;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.util.ProfiledLayoutInflater;

/**
 * Creates the "learn more" link view to be inflated in a provided ViewStub.
 */
public class LearnMoreLinkViewCreator {
    /**
     * Returned when no stub is given, so callers must handle a null view.
     */
    private static final View NULL_INFLATED_VIEW = null;

    public View createViewForStub(final ViewStub stubForTheView,
            final View.OnClickListener learnMoreClickListener,
            final String refMarkerString) {

        if (stubForTheView == null) {
            return NULL_INFLATED_VIEW;
        }

        // Set before inflating so the stub inflates this layout rather than the one it declared.
        stubForTheView.setLayoutResource(R.layout.learn_more_link);

        final View learnMoreView = ProfiledLayoutInflater.inflate(stubForTheView);

        final TextView learnMoreTextView = (TextView) learnMoreView.findViewById(R.id.learn_more_textview);

        final int padding = learnMoreTextView.getResources()
                .getDimensionPixelSize(R.dimen.avod_spacing_micro);

        // No padding on the left edge; the other three sides use the micro spacing.
        learnMoreTextView.setPadding(0, padding, padding, padding);

        RefMarkerUtils.setRefMarker(learnMoreTextView, refMarkerString);

        learnMoreTextView.setOnClickListener(learnMoreClickListener);

        return learnMoreView;
    }

}
