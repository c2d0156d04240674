/*
 * Keeps subtitle collections keyed by language and turns the cues at the current video position
 * into one string for SubtitleTextController. Each renderSubtitles call reads the playback
 * position, searches the current language's collection, joins the matching cue texts with line
 * separators, then sets the text and shows it. The first language added becomes current until
 * updateCurrentLanguage changes it. stopRenderingSubtitles hides the text and clears the render
 * flag, and clear also drops all stored data.
 */
package com.amazon.avod.playbackclient.presenters.impl;

import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.playbackclient.control.PlaybackController;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleCollection;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleTextElement;
import com.amazon.avod.playbackclient.views.subtitle.SubtitleTextController;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Responsible for storing and translating subtitle data into strings which are then fed into
 * {@link SubtitleTextController} for rendering.
 */
class SubtitleRenderer {

    private final PlaybackController mPlaybackController;
    private final SubtitleTextController mSubtitleTextController;

    private final Map<String, SubtitleCollection> mSubtitleDataByLanguage;
    private final StringBuilder mSubtitleBuilder;
    private String mCurrentLanguage;
    /**
     * Set by renderSubtitles and cleared by stopRenderingSubtitles. Callers read it through
     * shouldRenderSubtitles.
     */
    private boolean mShouldRenderSubtitles;

    SubtitleRenderer(final @Nonnull PlaybackController playbackController,
                     final @Nonnull SubtitleTextController subtitleTextController) {
        mPlaybackController = Preconditions.checkNotNull(playbackController, "playbackController");
        mSubtitleTextController = Preconditions.checkNotNull(subtitleTextController, "subtitleTextController");;
        mSubtitleDataByLanguage = Maps.newHashMap();
        mSubtitleBuilder = new StringBuilder();
    }

    void addLanguage(final @Nonnull String language, final @Nonnull SubtitleCollection subtitleCollection) {
        Preconditions.checkNotNull(language, "languageCode");
        Preconditions.checkNotNull(subtitleCollection, "subtitleCollection");
        // A repeated language replaces its earlier collection.
        mSubtitleDataByLanguage.put(language, subtitleCollection);

        // Only the first language added becomes current; later ones need updateCurrentLanguage.
        if (mCurrentLanguage == null) {
            updateCurrentLanguage(language);
        }
    }

    void updateCurrentLanguage(final @Nonnull String language) {
        // Does not check that the language was added. An unknown language makes findSubtitleText
        // return "".
        mCurrentLanguage = Preconditions.checkNotNull(language, "languageCode");
    }

    void renderSubtitles() {
        mShouldRenderSubtitles = true;
        // The trace covers the lookup, the text update and show.
        final TraceKey tracekey = Profiler.beginTrace(Profiler.TraceLevel.VERBOSE, "SUBTITLE_UPDATE");

        final String subtitle = findSubtitleText();
        mSubtitleTextController.setSubtitle(subtitle);
        // Shows the text even when it is empty, such as between cues or when no collection exists
        // for the current language.
        mSubtitleTextController.show();

        Profiler.endTrace(tracekey);
    }

    void stopRenderingSubtitles() {
        mShouldRenderSubtitles = false;
        mSubtitleTextController.hide();
    }

    boolean shouldRenderSubtitles() {
        return mShouldRenderSubtitles;
    }

    void clear() {
        stopRenderingSubtitles();
        // mCurrentLanguage is kept, so after clear the old language stays current until
        // updateCurrentLanguage is called.
        mSubtitleDataByLanguage.clear();
        mSubtitleBuilder.setLength(0);
    }

    @Nonnull
    private String findSubtitleText() {
        final String newSubtitle;

        if (!mSubtitleDataByLanguage.containsKey(mCurrentLanguage)) {
            return "";
        }

        // Positions are whatever unit getVideoPosition returns, passed straight to subtitleSearch.
        final int position = mPlaybackController.getVideoPosition();

        final SubtitleCollection collection = mSubtitleDataByLanguage.get(mCurrentLanguage);
        final ImmutableList<SubtitleTextElement> listOfNewSubtitles = collection.subtitleSearch(position);

        newSubtitle = concatenateSubtitles(listOfNewSubtitles);

        return newSubtitle;
    }

    @Nonnull
    private String concatenateSubtitles(final ImmutableList<SubtitleTextElement> subtitles) {
        if (subtitles.isEmpty()) {
            return "";
        }

        // The builder is shared between calls, so it is emptied before each join.
        mSubtitleBuilder.setLength(0); // reset previous subtitle string
        for (final SubtitleTextElement subtitle : subtitles) {
            mSubtitleBuilder.append(subtitle.getSubtitleText());
            mSubtitleBuilder.append(System.getProperty("line.separator"));
            subtitle.getRegionId();
        }
        // Each text gets a trailing line separator, which trim removes along with any edge
        // whitespace. For example, "Hi" and "There" give "Hi", a line separator, then "There".
        return mSubtitleBuilder.toString().trim();
    }

}
