package com.amazon.avod.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The subtitle options of a title, for its main content, its preview and its trailer. Built from
 * the "subtitles" object of a title: {@code {"content": [...], "preview": [...], "trailer": [...]}},
 * each entry being {@code {"displayName": ..., "languageCode": ..., "url": ...}}. Missing lists are
 * empty.
 */
public class Subtitles implements Parcelable {

    private static final String CONTENT = "content";
    private static final String PREVIEW = "preview";
    private static final String TRAILER = "trailer";

    private final ImmutableList<Subtitle> mContentSubtitles;
    private final ImmutableList<Subtitle> mPreviewSubtitles;
    private final ImmutableList<Subtitle> mTrailerSubtitles;

    /**
     * @param subtitlesJson the "subtitles" object of a title; null for a title without subtitles.
     */
    public Subtitles(@Nullable final JSONObject subtitlesJson) {
        if (subtitlesJson == null) {
            mContentSubtitles = ImmutableList.of();
            mPreviewSubtitles = ImmutableList.of();
            mTrailerSubtitles = ImmutableList.of();
        } else {
            mContentSubtitles = parseList(subtitlesJson.optJSONArray(CONTENT));
            mPreviewSubtitles = parseList(subtitlesJson.optJSONArray(PREVIEW));
            mTrailerSubtitles = parseList(subtitlesJson.optJSONArray(TRAILER));
        }
    }

    private Subtitles(@Nonnull final Parcel in) {
        mContentSubtitles = readList(in);
        mPreviewSubtitles = readList(in);
        mTrailerSubtitles = readList(in);
    }

    @Nonnull
    private static ImmutableList<Subtitle> parseList(@Nullable final JSONArray subtitleArray) {
        if (subtitleArray == null) {
            return ImmutableList.of();
        }
        final ImmutableList.Builder<Subtitle> builder = ImmutableList.builder();
        for (int i = 0; i < subtitleArray.length(); i++) {
            final JSONObject subtitle = subtitleArray.optJSONObject(i);
            // Entries without a URL cannot be shown, so they are left out.
            if (subtitle != null && subtitle.has("url")) {
                builder.add(new Subtitle(subtitle.optString("displayName"),
                        subtitle.optString("languageCode"),
                        subtitle.optString("url")));
            }
        }
        return builder.build();
    }

    @Nonnull
    private static ImmutableList<Subtitle> readList(@Nonnull final Parcel in) {
        final List<Subtitle> subtitles = new ArrayList<>();
        in.readTypedList(subtitles, Subtitle.CREATOR);
        return ImmutableList.copyOf(subtitles);
    }

    /**
     * @return the subtitles of the title itself.
     */
    @Nonnull
    public List<Subtitle> getContentSubtitles() {
        return mContentSubtitles;
    }

    /**
     * @return the subtitles of the title's preview.
     */
    @Nonnull
    public List<Subtitle> getPreviewSubtitles() {
        return mPreviewSubtitles;
    }

    /**
     * @return the subtitles of the title's trailer.
     */
    @Nonnull
    public List<Subtitle> getTrailerSubtitles() {
        return mTrailerSubtitles;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("content", mContentSubtitles)
                .add("preview", mPreviewSubtitles)
                .add("trailer", mTrailerSubtitles)
                .toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        // Read back in the same order by the Parcel constructor.
        out.writeTypedList(mContentSubtitles);
        out.writeTypedList(mPreviewSubtitles);
        out.writeTypedList(mTrailerSubtitles);
    }

    public static final Parcelable.Creator<Subtitles> CREATOR = new Parcelable.Creator<Subtitles>() {
        @Override
        public Subtitles createFromParcel(final Parcel in) {
            return new Subtitles(in);
        }

        @Override
        public Subtitles[] newArray(final int size) {
            return new Subtitles[size];
        }
    };
}
