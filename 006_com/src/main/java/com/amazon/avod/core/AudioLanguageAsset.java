/*
 * Holds an immutable description of one audio track (language code, format, asset key, display
 * name, track type and track name) that can be built through Builder or passed between Android
 * components as a Parcelable. The Builder collects values, and build() hands them to the checking
 * constructor, which rejects any null with a NullPointerException. writeToParcel writes the six
 * strings in a fixed order, and the Parcel constructor reads them back in that same order, turning
 * the track-type wire string back into the enum. DisplayNameComparator orders instances by display
 * name for sorting.
 */
package com.amazon.avod.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import java.util.Comparator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class AudioLanguageAsset implements Parcelable {

    /**
     * Compare the display names of AudioLanguageAssets
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(
            value = "SE_COMPARATOR_SHOULD_BE_SERIALIZABLE",
            justification = "We currently don't need to serialize the static util comparator")
    public static class DisplayNameComparator implements Comparator<AudioLanguageAsset> {
        private DisplayNameComparator() {}

        @Override
        public int compare(@Nonnull final AudioLanguageAsset asset1,
                           @Nonnull final AudioLanguageAsset asset2) {
            // A null argument fails here with a NullPointerException carrying this message, before
            // getDisplayName is reached.
            Preconditions.checkNotNull(asset1, "First comparated asset cannot be null");
            Preconditions.checkNotNull(asset2, "Second comparated asset cannot be null");

            return asset1.getDisplayName().compareTo(asset2.getDisplayName());
        }
    }
    public static final DisplayNameComparator ASSET_DISPLAY_NAME_COMPARATOR
        = new DisplayNameComparator();

    /**
     * Each constant carries the string used on the wire and in parcels, and COMMENTARY maps to
     * "DIRECTOR_COMMENTARY" rather than its own name.
     */
    public enum TrackType {
        CONTENT("CONTENT"),
        COMMENTARY("DIRECTOR_COMMENTARY");

        private final String mTrackType;

        @Nullable
        public static TrackType findTrackTypeByString(final String trackType) {
            if (!Objects.equal(trackType, null)) {
                for (TrackType type : values()) {
                    if (type.getTrackType().equals(trackType)) {
                        return type;
                    }
                }
            }
            return null;
        }

        private TrackType(final String trackType) {
            mTrackType = trackType;
        }

        public String getTrackType() {
            return mTrackType;
        }
    }

    public static final Creator<AudioLanguageAsset> CREATOR = new Creator<AudioLanguageAsset>() {
        @Override
        public AudioLanguageAsset createFromParcel(final Parcel in) {
            return new AudioLanguageAsset(in);
        }

        @Override
        public AudioLanguageAsset[] newArray(final int size) {
            return new AudioLanguageAsset[size];
        }
    };

    private final String mLanguageCode;
    private final String mAudioFormat;
    private final String mAssetKey;
    private final String mDisplayName;
    private final TrackType mTrackType;
    private final String mTrackName;

    /**
     * All six values are required, and any null throws a NullPointerException, including a track
     * type the Builder could not resolve from a string.
     */
    private AudioLanguageAsset(
        @Nonnull final String languageCode,
        @Nonnull final String audioFormat,
        @Nonnull final String audioAssetKey,
        @Nonnull final String displayName,
        @Nonnull final TrackType trackType,
        @Nonnull final String trackName) {
        mLanguageCode = Preconditions.checkNotNull(languageCode, "Language code cannot be null");
        mAudioFormat = Preconditions.checkNotNull(audioFormat, "Audio format cannot be null");
        mAssetKey = Preconditions.checkNotNull(audioAssetKey, "Asset key cannot be null");
        mDisplayName = Preconditions.checkNotNull(displayName, "Display name cannot be null");
        mTrackType = Preconditions.checkNotNull(trackType, "Track type cannot be null");
        mTrackName = Preconditions.checkNotNull(trackName, "Track name cannot be null");
    }

    @Nonnull
    public String getLanguageCode() {
        return mLanguageCode;
    }

    @Nonnull
    public String getAudioFormat() {
        return mAudioFormat;
    }

    @Nonnull
    public String getAssetKey() {
        return mAssetKey;
    }

    @Nonnull
    public String getDisplayName() {
        return mDisplayName;
    }

    @Nonnull
    public TrackType getTrackType() {
        return mTrackType;
    }

    @Nonnull
    public String getTrackName() {
        return mTrackName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match the Parcel constructor exactly, and the track type travels
     * as its wire string rather than the enum name.
     */
    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeString(mLanguageCode);
        out.writeString(mAudioFormat);
        out.writeString(mAssetKey);
        out.writeString(mDisplayName);
        out.writeString(mTrackType.getTrackType());
        out.writeString(mTrackName);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("trackType", mTrackType.getTrackType())
            .add("trackName", mTrackName)
            .add("displayName", mDisplayName)
            .add("languageCode", mLanguageCode)
            .add("audioFormat", mAudioFormat)
            .add("assetKey", mAssetKey)
            .toString();
    }

    /**
     * Reads the fields in the same order writeToParcel writes them and resolves the track type
     * from its wire string through findTrackTypeByString.
     */
    private AudioLanguageAsset(final Parcel in) {
        mLanguageCode = in.readString();
        mAudioFormat = in.readString();
        mAssetKey = in.readString();
        mDisplayName = in.readString();
        mTrackType = TrackType.findTrackTypeByString(in.readString());
        mTrackName = in.readString();
    }

    /**
     * All fields start as null, and build() throws a NullPointerException unless all six were set.
     * Each setter returns this so calls can be chained.
     */
    public static class Builder {
        private String mLanguageCode;
        private String mAudioFormat;
        private String mAssetKey;
        private String mDisplayName;
        private TrackType mTrackType;
        private String mTrackName;

        private Builder() { }

        public Builder setLanguageCode(final String languageCode) {
            mLanguageCode = languageCode;
            return this;
        }

        public Builder setAudioFormat(final String audioFormat) {
            mAudioFormat = audioFormat;
            return this;
        }

        public Builder setAssetKey(final String assetKey) {
            mAssetKey = assetKey;
            return this;
        }

        public Builder setDisplayName(final String displayName) {
            mDisplayName = displayName;
            return this;
        }

        /**
         * An unrecognised or null string leaves the track type null, which then makes build()
         * throw.
         */
        public Builder setTrackType(final String trackTypeString) {
            mTrackType = TrackType.findTrackTypeByString(trackTypeString);
            return this;
        }

        public Builder setTrackType(final TrackType trackType) {
            mTrackType = trackType;
            return this;
        }

        public Builder setTrackName(final String displayName) {
            mTrackName = displayName;
            return this;
        }

        public AudioLanguageAsset build() {
            return new AudioLanguageAsset(
                mLanguageCode,
                mAudioFormat,
                mAssetKey,
                mDisplayName,
                mTrackType,
                mTrackName);
        }
    }

    /**
     * This is the only way to obtain a Builder, because its constructor is private.
     */
    public static Builder getBuilder() {
        return new Builder();
    }
}
