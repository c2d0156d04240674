/*
 * Shows a feedback link for an item when its contract ID is in a configured comma-separated list.
 * The host calls setViewsFrom to bind a ViewStub and updateModel for each item, and both end in
 * showFeedbackLinkIfNeeded. That method resets to the stub for a non-matching item. For a matching
 * one it inflates the stub only if a stub is bound, no link is inflated yet and the configured URL
 * parses. The link text and button share one click listener that opens the URL using mActivity,
 * which is taken from the OnCreate lifecycle event.
 */
package com.amazon.avod.client.controller;

import amazon.android.di.events.LifecycleEvent;
import amazon.android.di.events.ListensTo;
import amazon.android.di.events.OnCreate;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.Clickstream;
import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.core.Item;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.util.ActivityUtils;
import com.amazon.avod.util.Config;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.ProfiledLayoutInflater;
import com.amazon.avod.util.ViewUtils;
import com.google.common.collect.Sets;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Controller for a special case feedback option for Amazon Studios items.  It surfaces a line of text with a link to
 * give feedback to Amazon Studios.
 */
public class AmazonStudiosFeedbackController {
    /**
     * Formatted with this class's simple name to name the profiler trace in updateModel.
     */
    private static final String UPDATE_MODEL_FORMAT = "HorizontalSeasonTabScrollView:updateModel:%s";
    /**
     * Null until the OnCreate event arrives. It is read only when the link is clicked.
     */
    private Activity mActivity;
    private final Context mContext;
    private final Config mConfig;

    private ViewStub mAmazonStudiosFeedbackLinkStub;
    /**
     * Non-null once the stub has been inflated. It serves both as the "already showing" marker and
     * as the view handed back when resetting.
     */
    private View mAmazonStudiosFeedbackLink;
    /**
     * Result of the last updateModel call; false until then.
     */
    private boolean mIsAmazonStudiosItem;

    public AmazonStudiosFeedbackController(final Context context, final Config config) {
        mContext = context;
        mConfig = config;
    }

    @ListensTo(OnCreate.class)
    public void onActivityCreate(@Nonnull final LifecycleEvent event) {
        mActivity = event.getTargetActivity();
    }

    /**
     * Binds the feedback link stub from the given container.
     *
     * @param scrollLayout the container holding the feedback link stub
     */
    public void setViewsFrom(final ViewGroup scrollLayout) {
        mAmazonStudiosFeedbackLinkStub = (ViewStub) scrollLayout.findViewById(R.id.AmazonStudiosFeedbackLinkStub);

        // Forgets any previous state and updates the visible feedback link
        mAmazonStudiosFeedbackLink = null;
        // Dropping the reference means the new stub is judged on its own. If updateModel already
        // ran for a matching item, the link is inflated right away.
        showFeedbackLinkIfNeeded();
    }

    public void updateModel(final Item item) {
        final String traceString = String.format(UPDATE_MODEL_FORMAT, getClass().getSimpleName());
        Profiler.beginTrace(traceString, 2);
        // Re-read from config on every call, so a changed list applies from the next item on.
        final Set<String> amazonStudiosContractIds = getAmazonStudioContractIds();

        final String itemContractId = item.getContractId();
        // Cleared first so that an item with no contract ID, or one not in the list, hides a link
        // left by a previous item.
        mIsAmazonStudiosItem = false;
        if (itemContractId != null) {
            // Exact string match. With the config "A, B", the entries are "A" and " B", so an item
            // with contract ID "B" does not match, because entries are not trimmed.
            for (final String amazonStudiosContractId : amazonStudiosContractIds) {
                if (itemContractId.equals(amazonStudiosContractId)) {
                    mIsAmazonStudiosItem = true;
                }
            }
        }
        showFeedbackLinkIfNeeded();
        Profiler.endTrace(traceString, 2);
    }

    private void showFeedbackLinkIfNeeded() {
        // Until setViewsFrom binds a stub, updateModel only records the flag.
        if (mAmazonStudiosFeedbackLinkStub == null) {
            return;
        }
        if (!mIsAmazonStudiosItem) {
            resetToStub();
            return;
        }

        // Avoids inflating again on repeated updateModel calls for matching items.
        if (mAmazonStudiosFeedbackLink != null) {
            // FeedbackLink is already showing
            return;
        }

        final String amazonOriginalsFeedbackLink = mConfig.getAmazonStudiosFeedbackURL();
        // A missing URL logs an error and inflates nothing, so a later call tries again.
        if (TextUtils.isEmpty(amazonOriginalsFeedbackLink)) {
            DLog.error("Null or empty feedback URL provided");
            return;
        }

        // Used to display the feedback link URL in a readable format
        final URL amazonOriginalsFeedbackUrl;
        try {
            // Parsed only to validate the link and to get its external form for the default text.
            // The raw string is what gets opened on click.
            amazonOriginalsFeedbackUrl = new URL(amazonOriginalsFeedbackLink);
        } catch (final MalformedURLException e) {
            DLog.errorf("Malformed feedback URL provided: %s", amazonOriginalsFeedbackLink);
            return;
        }

        final OnClickListener linkClickListener = Clickstream.newOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // mActivity is read when the click happens, not when the listener is built.
                ActivityUtils.launchURIHandlerActivity(mActivity, amazonOriginalsFeedbackLink);
            }
        });

        // Inflates the text feedback link, and sets up the onClickListener
        mAmazonStudiosFeedbackLink = ProfiledLayoutInflater.inflate(mAmazonStudiosFeedbackLinkStub);

        final TextView feedbackLinkText = (TextView) mAmazonStudiosFeedbackLink.findViewById(R.id.GiveFeedbackText);
        // The chosen text is parsed as HTML, so an anchor in it renders as a link.
        feedbackLinkText.setText(Html.fromHtml(getFeedbackLinkText(amazonOriginalsFeedbackLink, amazonOriginalsFeedbackUrl)));
        feedbackLinkText.setOnClickListener(linkClickListener);
        RefMarkerUtils.setRefMarker(
                feedbackLinkText,
                mContext.getString(R.string.ref_amazon_studios_feedback_text));

        // The button shares the text's listener but gets its own ref marker.
        final Button feedbackLinkButton = (Button) mAmazonStudiosFeedbackLink.findViewById(R.id.GiveFeedbackButton);
        feedbackLinkButton.setOnClickListener(linkClickListener);
        RefMarkerUtils.setRefMarker(
                feedbackLinkButton,
                mContext.getString(R.string.ref_amazon_studios_feedback_button));
    }

    /**
     * Either fetch the feedback link text provided as a config value, or construct the default user-facing text
     * string using the feedback URL (both raw and user-readable).
     */
    private String getFeedbackLinkText(final String amazonOriginalsFeedbackLink, final URL amazonOriginalsFeedbackUrl) {
        String feedbackLinkText;

        final String customFeedbackLinkText = mConfig.getAmazonStudiosFeedbackText();
        if (!TextUtils.isEmpty(customFeedbackLinkText)) {
            // The custom text is a format string whose placeholder receives the raw link. For
            // example, "Send feedback: %s" gets the URL appended.
            feedbackLinkText = String.format(customFeedbackLinkText, amazonOriginalsFeedbackLink);
        } else {
            // Provides the hyperlink (via anchor), and retains the URL in a readable form in the text
            final String amazonOriginalsFeedbackLinkReadable = amazonOriginalsFeedbackUrl.toExternalForm();
            // The string resource receives the raw link, for the anchor, and the readable form,
            // for display.
            feedbackLinkText = mContext.getString(
                    R.string.amazon_studios_feedback_description_text,
                    amazonOriginalsFeedbackLink,
                    amazonOriginalsFeedbackLinkReadable);
        }
        return feedbackLinkText;
    }

    /**
     * Clears any inflated feedback link view.
     */
    private void resetToStub() {
        if (mAmazonStudiosFeedbackLink == null) {
            // Already reset to the stub
            return;
        }

        // The helper receives both the inflated view and the stub. Clearing the field afterwards
        // lets the next matching item inflate again.
        ViewUtils.resetViewStub(mAmazonStudiosFeedbackLink, mAmazonStudiosFeedbackLinkStub);
        mAmazonStudiosFeedbackLink = null;
    }

    private Set<String> getAmazonStudioContractIds() {
        // A null or empty config gives an empty set, so no item matches.
        final String commaSeparateContractIds = mConfig.getAmazonStudiosContractIds();

        final Set<String> contractIdSet = Sets.newHashSet();
        if (!TextUtils.isEmpty(commaSeparateContractIds)) {
            // Entries are kept untrimmed, and duplicates collapse in the set.
            final String[] contractIds = commaSeparateContractIds.split(",");
            for (final String contractId : contractIds) {
                contractIdSet.add(contractId);
            }
        }
        return contractIdSet;
    }
}
