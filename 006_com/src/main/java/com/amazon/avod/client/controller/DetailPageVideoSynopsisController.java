/*
 * Fills the synopsis text view for movies and seasons, inflating it from one of two view stubs on
 * first use. A call to updateModel inflates when no view is held, then either fills the text,
 * reference marker and accessibility description or hides the view when the synopsis or title is
 * empty. onOrientationChanged drops the view so the next update inflates again.
 */
package com.amazon.avod.client.controller;

import android.app.Activity;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.client.views.CollapsibleTextView;
import com.amazon.avod.controls.base.util.AccessibilityUtils;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.util.ProfiledLayoutInflater;
import com.amazon.avod.util.ViewUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Inflates and populates the Synopsis View for Movies and Seasons.
 */
public class DetailPageVideoSynopsisController {
    private static final String PAGE_PREFIX = "DetailPageVideoSynopsisController:";
    private static final String CONTROLLER_PREFIX = "DetailPageSynopsis:";
    private static final String UPDATE_MODEL_FORMAT = CONTROLLER_PREFIX + "updateModel:%s";
    private final Activity mActivityContext;
    private TextView mHeader;
    private CollapsibleTextView mSynopsisView;
    /**
     * Stub ids supplied by the caller; inflateSynopsisStub picks one according to device size and
     * content type.
     */
    private final int mATFViewStubID;
    private final int mBTFViewStubID;

    public DetailPageVideoSynopsisController(final Activity activityContext, final int atfViewStubID, final int btfViewStubID) {
        mActivityContext = activityContext;
        mATFViewStubID = atfViewStubID;
        mBTFViewStubID = btfViewStubID;
    }

    @VisibleForTesting
    void setView(final CollapsibleTextView synopsisView) {
        mSynopsisView = synopsisView;
    }

    /**
     * Nulls the view on orientation change to force a view re-inflation.
     */
    public void onOrientationChanged() {
        // The layout is rebuilt on orientation change, so the old view reference would be stale.
        mSynopsisView = null;
    }

    /**
     * Update synopsis view for a Video.
     *
     * @param contentType Must be ContentType.MOVIE or ContentType.SEASON
     * @param synopsis The view is hidden when this is empty.
     * @param title The view is hidden when this is empty.
     */
    public void updateModel(final ContentType contentType, final String synopsis, final String title) {
        final String traceString = String.format(UPDATE_MODEL_FORMAT, getClass().getSimpleName());
        Profiler.beginTrace(traceString, 2);

        Preconditions.checkNotNull(contentType, "ContentType cannot be null");
        // Rejects every other content type before any view is touched.
        Preconditions.checkArgument((contentType == ContentType.MOVIE || contentType == ContentType.SEASON),
                "Synopsis view is only valid for Movies or Seasons");

        // Inflate the Synopsis View if it's not already there
        if (mSynopsisView == null) {
            inflateSynopsisStub(contentType);
        }

        // Both strings must be non-empty. For example, synopsis "abc" with title "" hides the
        // view.
        if (!TextUtils.isEmpty(synopsis) && !TextUtils.isEmpty(title)) {
            populateAIVSynopsis(title, synopsis, mSynopsisView);
            Profiler.endTrace(traceString, 2);
        } else {
            mSynopsisView.setVisibility(View.GONE);
        }
    }

    private void populateAIVSynopsis(final String title, final String synopsis, final CollapsibleTextView synopsisView) {
        Profiler.beginTrace(PAGE_PREFIX + "populateAIVSynopsis", 3);
        final Resources resources = mActivityContext.getResources();
        RefMarkerUtils.setRefMarker(synopsisView, resources.getString(R.string.ref_detail_info_synopsis));
        synopsisView.setText(synopsis);

        // The accessibility description combines the title with the synopsis rather than reading
        // the synopsis alone.
        AccessibilityUtils.setDescription(synopsisView, title, synopsis);
        synopsisView.setVisibility(View.VISIBLE);

        Profiler.endTrace(PAGE_PREFIX + "populateAIVSynopsis", 3);
    }

    private void inflateSynopsisStub(@Nonnull final ContentType contentType) {
        final boolean isCompactDevice = mActivityContext.getResources().getBoolean(R.bool.is_sw360dp_device);
        // Example: a compact season uses the BTF stub, while a compact movie or any title on a
        // larger device uses the ATF stub.
        final int viewStubID = (isCompactDevice && !ContentType.isMovie(contentType)) ? mBTFViewStubID : mATFViewStubID;
        // Inflation replaces the stub, so this runs once per held view; after
        // onOrientationChanged, the new layout's stub is inflated.
        final LinearLayout container = (LinearLayout) ProfiledLayoutInflater.inflate((ViewStub) mActivityContext.findViewById(viewStubID));

        mSynopsisView = ViewUtils.findViewById(container, R.id.SynopsisView, CollapsibleTextView.class);

        // Only compact devices show a header above a season synopsis.
        if (isCompactDevice && ContentType.isSeason(contentType)) {
            mHeader = ViewUtils.findViewById(container, R.id.SynopsisHeader, TextView.class);
            // The header text comes from a fixed resource, not from the title.
            mHeader.setText(mHeader.getContext().getString(R.string.tv_synopsis_header));
            mHeader.setVisibility(View.VISIBLE);
            AccessibilityUtils.setDescriptionToText(mHeader);
        }
    }
}
