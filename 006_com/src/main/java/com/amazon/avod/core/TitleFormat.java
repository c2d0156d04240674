/*
 * Holds one video format of a title, built either from a JSON object or from a Parcel, and written
 * back to a Parcel in a matching field order. The JSON constructor reads the format type, two
 * encode flags, a filtered list of audio format types, the original audio language and a
 * language-keyed multimap of audio assets. The preferred image never comes from JSON and is only
 * set afterwards through its setter. For the Parcel, the audio asset multimap is flattened to a
 * list and then rebuilt into a map, both through AudioTrackJSONParser.
 */
package com.amazon.avod.core;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.amazon.avod.core.parser.AudioTrackJSONParser;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONObject;

public class TitleFormat implements Parcelable {
    private String mFormatType;
    private boolean mContentHasEncode;
    private boolean mTrailerHasEncode;
    private final List<String> mAudioFormatTypes;
    private ImageLink mPreferredImage;
    private ImmutableListMultimap<String, AudioLanguageAsset> mAudioLanguageMap;
    private String mOriginalAudioLanguage;

    // Initialize all optional objects
    {
        mFormatType = "";
        mContentHasEncode = false;
        mTrailerHasEncode = false;
        // Runs before either constructor, so the parcel constructor can fill this final list in
        // place with readStringList and the field is never null.
        mAudioFormatTypes = new ArrayList<>();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so changing one order without
     * the other breaks unparcelling. Booleans travel as ints, where 1 means true.
     */
    private TitleFormat(@Nonnull final Parcel in) {
        mFormatType = in.readString();
        mContentHasEncode = in.readInt() == 1;
        mTrailerHasEncode = in.readInt() == 1;
        in.readStringList(mAudioFormatTypes);
        mPreferredImage = in.readParcelable(ImageLink.class.getClassLoader());
        mOriginalAudioLanguage = in.readString();
        List<AudioLanguageAsset> assetList = Lists.newArrayList();
        in.readTypedList(assetList, AudioLanguageAsset.CREATOR);
        mAudioLanguageMap = AudioTrackJSONParser.audioAssetListToMap(assetList);
    }

    public TitleFormat(@Nonnull final JSONObject titleFormatObj) {
        // optString gives an empty string when the key is missing, so mFormatType stays non-null
        // as getFormatType declares.
        mFormatType = titleFormatObj.optString("videoFormatType");
        mContentHasEncode = titleFormatObj.optBoolean("hasEncode", false);
        mTrailerHasEncode = titleFormatObj.optBoolean("hasTrailerEncode", false);
        final JSONArray audioFormatObj = titleFormatObj.optJSONArray("audioFormatTypes");
        if (audioFormatObj != null) {
            for (int i = 0; i < audioFormatObj.length(); i++) {
                final String audioFormat = audioFormatObj.optString(i);
                // Empty or missing entries are dropped, so for ["AC_3_5_1", ""] only one type is
                // kept.
                if (!TextUtils.isEmpty(audioFormat)) {
                    mAudioFormatTypes.add(audioFormat);
                }
            }
        }

        final JSONObject mainLanguage = titleFormatObj.optJSONObject("mainLanguage");
        // Without a mainLanguage object the original language stays null, which the nullable
        // getAudioLanguageOriginal allows.
        if (mainLanguage != null) {
            mOriginalAudioLanguage = mainLanguage.optString("languageCode");
        }

        final JSONObject trackListHolder = titleFormatObj.optJSONObject("audioTrackLanguageList");
        if (trackListHolder != null) {
            final JSONArray audioTrackLanguageArray = trackListHolder.optJSONArray("audioTrackLanguage");
            mAudioLanguageMap = AudioTrackJSONParser.parseAudioLanguages(audioTrackLanguageArray);
        } else {
            mAudioLanguageMap = AudioTrackJSONParser.EMPTY_MAP;
        }
    }

    public void setPreferredImage(@Nullable final ImageLink preferredImage) {
        mPreferredImage = preferredImage;
    }

    @Nullable
    public ImageLink getPreferredImage() {
        return mPreferredImage;
    }

    @Nonnull
    public String getFormatType() {
        return mFormatType;
    }

    @Nonnull
    public List<String> getAudioFormatTypes() {
        // Returns the internal list itself, so changes made through it alter this format.
        return mAudioFormatTypes;
    }

    public boolean getContentHasEncode() {
        return mContentHasEncode;
    }

    public boolean getTrailerHasEncode() {
        return mTrailerHasEncode;
    }

    @Nonnull
    public ImmutableListMultimap<String, AudioLanguageAsset> getAudioLanguageAssetMap() {
        return mAudioLanguageMap;
    }

    @Nullable
    public String getAudioLanguageOriginal() {
        return mOriginalAudioLanguage;
    }

    public static final Parcelable.Creator<TitleFormat> CREATOR = new Parcelable.Creator<TitleFormat>() {
        @Override
        public TitleFormat createFromParcel(final Parcel in) {
            return new TitleFormat(in);
        }

        @Override
        public TitleFormat[] newArray(final int size) {
            return new TitleFormat[size];
        }
    };

    @Override
    @Nonnegative
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@Nonnull final Parcel out, @Nonnegative final int flags) {
        out.writeString(mFormatType);
        out.writeInt(mContentHasEncode ? 1 : 0);
        out.writeInt(mTrailerHasEncode ? 1 : 0);
        out.writeStringList(mAudioFormatTypes);
        out.writeParcelable(mPreferredImage, flags);
        out.writeString(mOriginalAudioLanguage);
        // The multimap is written as a flat list of assets, and the parcel constructor rebuilds
        // the map from that list.
        out.writeTypedList(AudioTrackJSONParser.audioAssetMapToList(mAudioLanguageMap));
    }
}
