package com.amazon.avod.client.controller;

import android.app.Activity;
import android.view.View;
import android.view.ViewStub;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.amazon.avod.R;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.util.ViewUtils;

/**
 * Implementation of content type view controller using Switch toggle.
 */
public class SwitchContentTypeViewController implements ContentTypeViewController {

    private View mRootView;
    private Switch mSwitch;

    /**
     * Initialize the view controller.
     *
     * @param activity Current scope of the activity.
     */
    @Override
    public void initialize(final Activity activity) {
        // On compact devices the switch goes into the header stub. Otherwise it goes into the
        // embedded stub.
        final boolean isCompactDevice = activity.getResources().getBoolean(R.bool.is_sw360dp_device);
        final int stub = isCompactDevice ? R.id.ContentTypeSwitchHeaderStub : R.id.ContentTypeSwitchEmbeddedStub;
        final ViewStub switchStub = ViewUtils.findViewById(activity, stub, ViewStub.class);
        // A ViewStub can be inflated only once and then leaves the layout, so this method must run
        // only once per inflated activity layout.
        mRootView = switchStub.inflate();
        mSwitch = ViewUtils.findViewById(mRootView, R.id.ContentTypeView, Switch.class);
        // Checked means movies and unchecked means TV. setContentType and the listener below rely
        // on this same mapping.
        mSwitch.setTextOn(activity.getResources().getString(R.string.movies).toUpperCase());
        mSwitch.setTextOff(activity.getResources().getString(R.string.tv).toUpperCase());
    }

    /**
     * Set visibility of the content type switch.
     *
     * @param visibility one of {@link View#VISIBLE}, {@link View#INVISIBLE} or {@link View#GONE}
     */

    @Override
    public void setViewVisibility(final int visibility) {
        // Only the switch is hidden. mRootView stays in the layout with its rules and padding.
        mSwitch.setVisibility(visibility);
    }

    /**
     * Set current type of the content.
     *
     * @param contentType Content type of the page.
     */
    @Override
    public void setContentType(final ContentType contentType) {
        // Any type that isn't a movie unchecks the switch. If a listener is already set, a change
        // of state here also calls it.
        if (ContentType.isMovie(contentType)) {
            mSwitch.setChecked(true);
        } else {
            mSwitch.setChecked(false);
        }
    }

    /**
     * Set callback for content type selection.
     *
     * @param onContentTypeSelected Callback to fire for content type selection.
     */
    @Override
    public void setContentTypeSelectedListener(final OnContentTypeSelectedListener onContentTypeSelected) {
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton toggleView, final boolean transition) {
                // The unchecked state always reports SEASON. It never reports any other non-movie
                // type.
                final ContentType selectedContentType = transition ? ContentType.MOVIE : ContentType.SEASON;
                onContentTypeSelected.onSelection(selectedContentType);
            }
        });
    }

    /**
     * Callback to be invoked for change in network connectivity.
     *
     * @param inOnlineMode Flag to determine if the app is in normal operation mode or
     *            offline mode.
     */
    @Override
    public void onConnectivityStatusChange(final boolean inOnlineMode) {
        // The inflated root must sit directly inside a RelativeLayout, or this cast throws
        // ClassCastException.
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRootView.getLayoutParams();

        if (inOnlineMode) {
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            // Passing 0 removes the rule. Centering and right alignment are never left on
            // together.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);

            mRootView.setPadding(
                    mRootView.getPaddingLeft(),
                    mRootView.getPaddingTop(),
                    0,
                    mRootView.getPaddingBottom());
        } else {
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            // When offline, the switch is pinned to the right edge, with medium spacing so it
            // doesn't touch the edge.
            final int paddingRight = mRootView.getResources().getDimensionPixelSize(R.dimen.avod_spacing_medium);
            mRootView.setPadding(
                    mRootView.getPaddingLeft(),
                    mRootView.getPaddingTop(),
                    paddingRight,
                    mRootView.getPaddingBottom());
        }
    }

}
