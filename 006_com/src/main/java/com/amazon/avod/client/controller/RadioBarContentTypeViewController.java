/*
 * Embeds a content type picker with two buttons, TV and movies, into an activity, and passes each
 * tap to one registered listener as a ContentType. initialize must run before setContentType or
 * setViewVisibility, because those methods use the bar and button fields that initialize fills in.
 */
package com.amazon.avod.client.controller;

import amazon.widget.RadioBar;
import amazon.widget.RadioBarButton;

import android.app.Activity;
import android.view.View;
import android.view.ViewStub;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.annotate.SuppressClickstreamReason;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.util.ViewUtils;

import javax.annotation.Nonnull;

/**
 * A controller to handle events between the user and the ContentType picker RadioBar.
 */
public class RadioBarContentTypeViewController implements ContentTypeViewController {
    /**
     * Stays null until initialize runs.
     */
    private RadioBar mRadioBar;
    private RadioBarButton mTVFilter;
    private RadioBarButton mMovieFilter;
    /**
     * Holds a single listener, so a later set call replaces the earlier one; while it is null,
     * selections are dropped.
     */
    private ContentTypeViewController.OnContentTypeSelectedListener mContentTypeSelectedListener;

    /**
     * The onClickListener for the Movies ContentType RadioBarButton
     */
    private final View.OnClickListener mMoviesRadioButtonOnClickListener = new View.OnClickListener() {
        @Override
        @SuppressClickstreamReason("Reporting is done directly in the activity")
        public void onClick(final View view) {
            onContentTypeSelected(ContentType.MOVIE);
        }
    };

    /**
     * The onClickListener for the TV ContentType RadioBarButton
     */
    private final View.OnClickListener mTVRadioButtonOnClickListener = new View.OnClickListener() {
        @Override
        @SuppressClickstreamReason("Reporting is done directly in the activity")
        public void onClick(final View view) {
            // A tap on the TV button reports SEASON, not a separate TV or series type.
            onContentTypeSelected(ContentType.SEASON);
        }
    };

    /**
     * Notify clients of a content type being selected.
     * @param contentType the content type selected by the ContentTypeView
     */
    private void onContentTypeSelected(@Nonnull final ContentType contentType) {
        // Clicks that arrive before any listener is registered are ignored.
        if (mContentTypeSelectedListener != null) {
            mContentTypeSelectedListener.onSelection(contentType);
        }
    }

    @Override
    public void initialize(@Nonnull final Activity activity) {
        final ViewStub contentTypeViewStub = ViewUtils.findViewById(activity,
                R.id.ContentTypeSwitchEmbeddedStub, ViewStub.class);
        // The stub must be inflated before ContentTypeView is looked up, because the bar only
        // exists in the activity after inflation.
        contentTypeViewStub.inflate();
        mRadioBar = ViewUtils.findViewById(activity,
                R.id.ContentTypeView, RadioBar.class);
        // Both buttons are searched inside the bar rather than the whole activity.
        mTVFilter = ViewUtils.findViewById(mRadioBar,
                R.id.content_tv_radiobar_button,
                RadioBarButton.class);
        mMovieFilter = ViewUtils.findViewById(mRadioBar,
                R.id.content_movies_radiobar_button,
                RadioBarButton.class);
        mTVFilter.setOnClickListener(mTVRadioButtonOnClickListener);
        mMovieFilter.setOnClickListener(mMoviesRadioButtonOnClickListener);
    }

    @Override
    public void setContentType(@Nonnull final ContentType contentType) {
        // Any type that isMovie rejects, such as SEASON, checks the TV button.
        if (ContentType.isMovie(contentType)) {
            mMovieFilter.setChecked(true);
        } else {
            mTVFilter.setChecked(true);
        }
    }

    @Override
    public void setContentTypeSelectedListener(@Nonnull final OnContentTypeSelectedListener onContentTypeSelectedListener) {
        mContentTypeSelectedListener = onContentTypeSelectedListener;
    }

    @Override
    public void setViewVisibility(final int visibility) {
        // Expects a View visibility constant such as View.VISIBLE or View.GONE.
        mRadioBar.setVisibility(visibility);
    }

    @Override
    public void onConnectivityStatusChange(final boolean isNetworkConnected) {
        // Intentionally empty.
    }
}
