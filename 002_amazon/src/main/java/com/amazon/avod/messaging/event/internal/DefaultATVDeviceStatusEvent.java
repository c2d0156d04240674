/*
 * Holds one snapshot of the device player's state in mutable fields set one by one through
 * setters, then turns it into JSON for sending. serializeToJSONObject reads every value back
 * through the getters and delegates nested values to three private helpers: resolutions become
 * width/height objects, and sub events serialize themselves. Any JSONException anywhere in that
 * chain is logged and collapses the whole result to null, which serializeToJSONString then turns
 * into an empty string. Equality and hashing cover the scalar fields. The sub event list is left
 * out of both, and the resolutions only count for equals.
 */
package com.amazon.avod.messaging.event.internal;

import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.messaging.event.ATVDeviceStatusEvent;
import com.amazon.avod.messaging.event.PlaybackSubEvent;
import com.amazon.avod.util.DLog;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents the current state of the player on the ATV device.
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings(justification = "Using resolution array to "
        + "be consistent with playback events", value = "EI_EXPOSE_REP")
public class DefaultATVDeviceStatusEvent implements ATVDeviceStatusEvent {
    /**
     * Sentinel held by mSequenceNumber until setSequenceNumber is called, so a serialized event
     * that was never numbered carries -1.
     */
    public static final long UNINITIALIZED_SEQUENCE_NUMBER = -1;
    private String mName;
    private int mTimecode;
    private int mVideoDuration;
    private String mAsin;
    private int mAudioBitrate;
    private boolean mClosedCaptionEnabled;
    private VideoResolution mCurrentResolution;
    private VideoResolution[] mAvailableResolutions;
    private boolean mSurroundSoundEnabled;
    private int mVideoBitrate;
    private String mVideoTitle;
    /**
     * Starts at the sentinel rather than 0, so an unset sequence number can be told apart from a
     * real first number.
     */
    private long mSequenceNumber = UNINITIALIZED_SEQUENCE_NUMBER;
    private String mSubtitleLanguage;
    private List<PlaybackSubEvent> mSubEventList;

    @Override
    public String getEventName() {
        return mName;
    }

    @Override
    public int getTimecode() {
        return mTimecode;
    }

    @Override
    public int getVideoDuration() {
        return mVideoDuration;
    }

    @Override
    public boolean getIsClosedCaptioningEnabled() {
        return mClosedCaptionEnabled;
    }

    @Override
    public int getAudioBitrate() {
        return mAudioBitrate;
    }

    @Override
    public int getVideoBitrate() {
        return mVideoBitrate;
    }

    /**
     * Returns the subtitle language of the device player.
     *
     * @return The subtitle preference for the device player.
     */
    @Override
    public String getSubtitleLanguage() {
        return mSubtitleLanguage;
    }

    @Override
    public boolean getIsSurroundSound() {
        return mSurroundSoundEnabled;
    }

    @Override
    public String getAsin() {
        return mAsin;
    }

    @Override
    public String getVideoTitle() {
        return mVideoTitle;
    }

    @Override
    public long getSequenceNumber() {
        return mSequenceNumber;
    }

    @Override
    public VideoResolution getCurrentResolution() {
        return mCurrentResolution;
    }

    @Override
    public VideoResolution[] getAvailableResolution() {
        // The stored array instance itself is returned, so writes to it by a caller change this
        // event's state and its equals result.
        return mAvailableResolutions;
    }

    @Override
    public ImmutableList<PlaybackSubEvent> getSubEventList() {
        // Each call builds a fresh immutable copy, so callers cannot alter the stored list.
        // Returns null when no list was set. Guava's copyOf throws a NullPointerException if the
        // list holds a null element.
        return mSubEventList == null ? null : ImmutableList.copyOf(mSubEventList);
    }

    public void setTimecode(final int timecode) {
        mTimecode = timecode;
    }

    public void setVideoDuration(final int videoDuration) {
        mVideoDuration = videoDuration;
    }

    public void setIsClosedCaptioningEnabled(final boolean isClosedCaptionEnabled) {
        mClosedCaptionEnabled = isClosedCaptionEnabled;
    }

    public void setAudioBitrate(final int bitrate) {
        mAudioBitrate = bitrate;
    }

    /**
     * Set the device player preferred subtitle language
     *
     * @param subtitleLanguage The preferred subtitle language.
     */
    public void setSubtitleLanguage(final String subtitleLanguage) {
        mSubtitleLanguage = subtitleLanguage;
    }

    public void setVideoBitrate(final int bitrate) {
        mVideoBitrate = bitrate;
    }

    @Override
    public void setEventName(final String name) {
        mName = name;
    }

    public void setCurrentResolution(final VideoResolution currentResolution) {
        mCurrentResolution = currentResolution;
    }

    public void setAvailableResolutions(final VideoResolution[] availableResolutions) {
        // The caller's array is kept as is, without a copy, so later changes to it show up in
        // serialization and equals.
        mAvailableResolutions = availableResolutions;
    }

    public void setIsSurroundSoundEnabled(final boolean isSurroundSoundEnabled) {
        mSurroundSoundEnabled = isSurroundSoundEnabled;
    }

    public void setAsin(final String asin) {
        mAsin = asin;
    }

    public void setVideoTitle(final String videoTitle) {
        mVideoTitle = videoTitle;
    }

    public void setSequenceNumber(final long sequenceNumber) {
        mSequenceNumber = sequenceNumber;
    }

    public void setSubEventList(final List<PlaybackSubEvent> subEventList) {
        mSubEventList = subEventList;
    }

    /**
     * <p>Serializes the current status of the PlaybackEvent into a JSON readable format.</p>
     *
     * <h4>Available fields</h4>
     *  <ul>
     *      <li>name</li>
     *      <li>asin</li>
     *      <li>timeCode</li>
     *      <li>videoDuration</li>
     *      <li>isClosedCaptioningEnabled</li>
     *      <li>isSurroundSound</li>
     *      <li>currentResolution</li>
     *      <li>availableResolutions</li>
     *      <li>subtitleLanguage</li>
     *      <li>sequenceNumber</li>
     *      <li>subEventList</li>
     *  </ul>
     *
     * @return A nullable {@code JSONObject} representing the serialized data.
     */
    @Nullable
    @Override
    public JSONObject serializeToJSONObject() {
        // Values are read through the getters rather than the fields, so a subclass that overrides
        // a getter changes what gets serialized.
        JSONObject jsonPlaybackEvent = new JSONObject();

        try {
            // Under org.json, putting a null value removes the key, so a null name, asin, subtitle
            // language, resolution, resolution array or sub event list just leaves that key out of
            // the output.
            jsonPlaybackEvent.put("name", getEventName());
            jsonPlaybackEvent.put("asin", getAsin());
            jsonPlaybackEvent.put("timeCode", getTimecode());
            jsonPlaybackEvent.put("videoDuration", getVideoDuration());
            jsonPlaybackEvent.put("isClosedCaptioningEnabled",
                    getIsClosedCaptioningEnabled());
            jsonPlaybackEvent.put("isSurroundSound", getIsSurroundSound());
            jsonPlaybackEvent.put("currentResolution",
                    getVideoResolutionJSON(getCurrentResolution()));
            // A null array leaves the key out, while an empty array is written as an empty JSON
            // array, so the two cases stay distinct.
            jsonPlaybackEvent.put("availableResolutions",
                    getAvailableResolutionsArray());
            jsonPlaybackEvent.put("subtitleLanguage", getSubtitleLanguage());
            // Written as a long, and it is -1 when no sequence number was ever set.
            jsonPlaybackEvent.put("sequenceNumber", getSequenceNumber());
            // The copy from getSubEventList is iterated here, so serialization never walks the
            // caller's mutable list directly.
            jsonPlaybackEvent.put("subEventList",
                    getSubEventArray(getSubEventList()));
        } catch (final JSONException JSONEx) {
            DLog.error("An exception was encountered while attempting to generate JSON object",
                    JSONEx);
            // Partial output is thrown away rather than returned half-built, so a caller sees
            // either a complete object or null.
            jsonPlaybackEvent = null;
        }

        return jsonPlaybackEvent;
    }

    /**
     * <p>Calls {@code this.serializeToJSONObject()} and returns the string representation
     * of the {@code JSONObject}.</p>
     *
     * @return The stringified {@code JSONObject} returned from this.serializeToJSONObject()
     */
    @Override
    public String serializeToJSONString() {
        final JSONObject serializedJson = serializeToJSONObject();
        // A failed serialization yields "" instead of null, so callers of the string form never
        // need a null check, but they cannot tell failure from empty content.
        return serializedJson != null ? serializedJson.toString() : "";
    }

    @Nullable
    private JSONArray getAvailableResolutionsArray() throws JSONException {
        final VideoResolution[] listResolutions = getAvailableResolution();
        JSONArray resolutionArray = null;

        // Positions are kept: element i of the array becomes entry i of the JSON array, and a null
        // element becomes a null entry because the helper returns null for it.
        if (listResolutions != null) {
            resolutionArray = new JSONArray();
            for (int i = 0; i < listResolutions.length; ++i) {
                resolutionArray.put(getVideoResolutionJSON(listResolutions[i]));
            }
        }

        return resolutionArray;
    }

    @Nullable
    private static JSONObject getVideoResolutionJSON(final VideoResolution videoRes)
            throws JSONException {

        JSONObject resolutionJSON = null;

        // A null resolution gives null rather than an empty object, which makes the
        // "currentResolution" key vanish from the parent object.
        if (videoRes != null) {
            resolutionJSON = new JSONObject();
            // For example, a 1920 by 1080 resolution becomes
            // {"videoWidth":1920,"videoHeight":1080}.
            resolutionJSON.put("videoWidth", videoRes.getWidth());
            resolutionJSON.put("videoHeight", videoRes.getHeight());
        }
        return resolutionJSON;
    }

    /**
     * @return A {@code JSONArray} if {@code subEventList} is non-null.  {@code null}
     *  otherwise.
     * @throws JSONException
     */
    @Nullable
    private static JSONArray getSubEventArray(final List<PlaybackSubEvent> subEventList)
            throws JSONException {
        JSONArray subEventArray = null;

        // The list order is kept in the array, and each entry is whatever that sub event's
        // toJsonObject returns. A JSONException thrown there propagates up and nulls the whole
        // event.
        if (subEventList != null) {
            subEventArray = new JSONArray();
            for (final PlaybackSubEvent playbackSubEvent : subEventList) {
                subEventArray.put(playbackSubEvent.toJsonObject());
            }
        }

        return subEventArray;
    }

    @Override
    public int hashCode() {
        // The two resolution fields and the sub event list are left out, which keeps hashing
        // consistent with equals: equal events still hash alike. Events that differ only in
        // resolution can collide, and events that differ only in sub events compare equal.
        return Objects.hashCode(mAsin, mAudioBitrate, mClosedCaptionEnabled, mName,
                mSubtitleLanguage, mSurroundSoundEnabled, mSequenceNumber, mTimecode, mVideoBitrate,
                mVideoDuration, mVideoTitle);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof DefaultATVDeviceStatusEvent)) {
            return false;
        }

        final DefaultATVDeviceStatusEvent other = (DefaultATVDeviceStatusEvent) obj;
        // Fields are checked one at a time and the method returns false on the first mismatch.
        // Objects.equal treats two nulls as equal, so unset string and resolution fields match
        // each other.
        if (!Objects.equal(mAsin, other.mAsin)) {
            return false;
        } else if (mAudioBitrate != other.mAudioBitrate) {
            return false;
        } else if (mClosedCaptionEnabled != other.mClosedCaptionEnabled) {
            return false;
        } else if (!Objects.equal(mCurrentResolution, other.mCurrentResolution)) {
            return false;
        } else if (!Arrays.equals(mAvailableResolutions, other.mAvailableResolutions)) {
            return false;
        } else if (!Objects.equal(mName, other.mName)) {
            return false;
        } else if (!Objects.equal(mSubtitleLanguage, other.mSubtitleLanguage)) {
            return false;
        } else if (mSurroundSoundEnabled != other.mSurroundSoundEnabled) {
            return false;
        } else if (mSequenceNumber != other.mSequenceNumber) {
            return false;
        } else if (mTimecode != other.mTimecode) {
            return false;
        } else if (mVideoBitrate != other.mVideoBitrate) {
            return false;
        } else if (mVideoDuration != other.mVideoDuration) {
            return false;
        } else if (!Objects.equal(mVideoTitle, other.mVideoTitle)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the resolution elements instead of the array identity. The sub
        // event list appears here even though equals ignores it.
        return MoreObjects.toStringHelper(this)
                .add("Timecode", mTimecode)
                .add("VideoDuration", mVideoDuration)
                .add("ClosedCaptionEnabled", mClosedCaptionEnabled)
                .add("SubtitleLanguage", mSubtitleLanguage)
                .add("VideoBitrate", mVideoBitrate)
                .add("AudioBitrate", mAudioBitrate)
                .add("CurrentResolution", mCurrentResolution)
                .add("AvailableResolutions", Arrays.toString(mAvailableResolutions))
                .add("Name", mName)
                .add("SurroundSoundEnabled", mSurroundSoundEnabled)
                .add("Asin", mAsin)
                .add("VideoTitle", mVideoTitle)
                .add("SequenceNumber", mSequenceNumber)
                .add("SubEventList", mSubEventList)
                .toString();
    }
}
