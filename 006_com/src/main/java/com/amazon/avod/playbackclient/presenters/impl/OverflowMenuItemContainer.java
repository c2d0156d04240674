/*
 * Looks up the known overflow menu items inside a given menu view and collects those it finds, in
 * a fixed order: subtitles, zoom, exit, watch from beginning, next up. Items missing from the
 * layout are skipped. The subtitle item is shown and collected only when subtitles or more than
 * one audio track are expected, and its label says which. Subtitles, zoom and exit are made
 * visible and exit gets a back-press click handler; the last two are collected with their
 * visibility unchanged. Callers read the result through getMenuItems.
 */
package com.amazon.avod.playbackclient.presenters.impl;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.amazon.avod.clickstream.Clickstream;
import com.amazon.avod.config.AudioTrackConfig;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.constants.UrlType;
import com.amazon.avod.core.parser.AudioTrackJSONParser;
import com.amazon.avod.playbackclient.MediaPlayerContext;
import com.amazon.avod.playbackclient.R;
import com.amazon.avod.playbackclient.activity.feature.PlaybackSubtitleFeature;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Centralizes the decisions around which overflow menu items are shown and collected.
 */
public class OverflowMenuItemContainer {
    private final AudioTrackConfig mAudioConfig;

    /**
     * Set in prepareOverflowMenuItems and read by getSubtitleItemString to resolve the label.
     */
    private Activity mActivity;
    private Optional<View> mSubtitlesButton;
    private Optional<View> mZoomButton;
    private Optional<View> mExitPlayback;
    private Optional<View> mWatchFromBeginningButton;
    private Optional<View> mNextUpButton;

    /**
     * Never cleared, so a second call to prepareOverflowMenuItems appends the found views again.
     */
    private List<View> mMenuItemList = Lists.newArrayList();

    public OverflowMenuItemContainer() {
        this(AudioTrackConfig.getInstance());
    }

    @VisibleForTesting
    OverflowMenuItemContainer(@Nonnull final AudioTrackConfig audioConfig) {
        mAudioConfig = Preconditions.checkNotNull(audioConfig);
    }

    /**
     * Sets the overflow menu items depending on data present.
     */
    public void prepareOverflowMenuItems(@Nonnull final Activity activity, @Nonnull final View overflowMenu, @Nonnull final MediaPlayerContext mediaPlayerContext) {
        Preconditions.checkNotNull(overflowMenu, "Overflow menu cannot be null");
        // Must be assigned before getSubtitleItemString runs, since that method reads mActivity
        // for resources.
        mActivity = Preconditions.checkNotNull(activity, "Activity cannot be null");

        mSubtitlesButton = Optional.fromNullable((View) overflowMenu.findViewById(R.id.SubtitleOptions));
        if (mSubtitlesButton.isPresent()) {
            Optional<String> subtitleItemString = getSubtitleItemString(mediaPlayerContext);
            // When no label applies, the button keeps its current visibility and is left out of
            // the list.
            if (subtitleItemString.isPresent()) {
                View subtitlesButtonView = mSubtitlesButton.get();
                subtitlesButtonView.setVisibility(View.VISIBLE);
                // Only a TextView can take the label; any other view is shown and collected
                // without text.
                if (subtitlesButtonView instanceof TextView) {
                    ((TextView) subtitlesButtonView).setText(subtitleItemString.get());
                }
                mMenuItemList.add(mSubtitlesButton.get());
            }
        }
        mZoomButton = Optional.fromNullable((View) overflowMenu.findViewById(R.id.VideoZoom));
        if (mZoomButton.isPresent()) {
            mZoomButton.get().setVisibility(View.VISIBLE);
            mMenuItemList.add(mZoomButton.get());
        }

        mExitPlayback = Optional.fromNullable((View) overflowMenu.findViewById(R.id.ExitPlayback));
        if (mExitPlayback.isPresent()) {
            mExitPlayback.get().setOnClickListener(Clickstream.newOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Uses the activity passed to this call, so exiting goes through the
                    // activity's normal back handling.
                    activity.onBackPressed();
                }
            }));
            mExitPlayback.get().setVisibility(View.VISIBLE);
            mMenuItemList.add(mExitPlayback.get());
        }

        // These two items are only collected; their visibility is left unchanged.
        mWatchFromBeginningButton = Optional.fromNullable((View) overflowMenu.findViewById(R.id.WatchFromBeginning));
        if (mWatchFromBeginningButton.isPresent()) {
            mMenuItemList.add(mWatchFromBeginningButton.get());
        }
        mNextUpButton = Optional.fromNullable((View) overflowMenu.findViewById(R.id.Nextup));
        if (mNextUpButton.isPresent()) {
            mMenuItemList.add(mNextUpButton.get());
        }

    }

    /**
     * return list of menu items
     */
    public List<View> getMenuItems() {
        // Returns the live list, so changes by the caller affect later calls.
        return mMenuItemList;
    }

    private Optional<String> getSubtitleItemString(final MediaPlayerContext mediaPlayerContext) {
        final UrlType type = mediaPlayerContext.getContentUrlType();
        boolean areSubtitlesExpected = PlaybackSubtitleFeature.areSubtitlesExpected(mediaPlayerContext.getSubtitles(), type);
        boolean isMultiTrackAudioExpected = true;

        Item item = mediaPlayerContext.getItem();

        // The null check comes first so the audio map is never read from a null item; multi-track
        // audio also needs more than one audio asset for the item's ASIN, the config enabled, and
        // content that is not a trailer.
        if (item == null || AudioTrackJSONParser.audioAssetMapToList(item.getAudioLanguageAssetMap(item.getAsin())).size() <= 1 || !mAudioConfig
                .isMultiTrackAudioEnabled() || type == UrlType.TRAILER) {
            isMultiTrackAudioExpected = false;
        }

        int stringID;

        // For example, subtitles expected with two audio tracks gives the combined label,
        // subtitles with one track gives the subtitles label, and no subtitles with one track
        // gives absent.
        if (areSubtitlesExpected && isMultiTrackAudioExpected) {
            stringID = R.string.overflow_cc_audio;
        } else if (areSubtitlesExpected) {
            stringID = R.string.subtitles;
        } else if (isMultiTrackAudioExpected) {
            stringID = R.string.audio_language;
        } else {
            return Optional.absent();
        }

        return Optional.of(mActivity.getResources().getString(stringID));
    }
}
