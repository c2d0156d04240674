/*
 * Starts playback of a title through the video SDK from a JSON playback template, and sets the
 * shared subtitle preferences that the player reads. initAndStart takes the resume position and
 * the first media item's asin, then launches either the trailer or the full content. It adds an
 * audio language when an audio track id is given. Both updateSubtitleConfig overloads replace the
 * SubtitleConfig singleton's preferences, and getPlayerLanguage reads the result back.
 */
package com.amazon.aiv.blast.modules.mvc.views;

import android.content.Context;
import android.util.Log;

import com.amazon.avod.playbackclient.subtitle.SubtitlePresetSource;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleConfig;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitlePreferences;
import com.amazon.avod.sdk.AmazonInstantVideo;
import com.amazon.avod.sdk.Constants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaybackStarter {
    public static final String CAPTIONS_LANGUAGE_OFF = "Off";
    public static final String SELECTED_CAPTIONS_LANGUAGE = "selectedCaptionsLanguage";
    /**
     * Maps caption language names to locale codes; it is used only by the String overload of
     * updateSubtitleConfig, where English is the fallback.
     */
    private static final Map<String, String> languageTolanguageCode = new HashMap<>();
    public static final Map<String, String> MAP_AUDIO_TRACK_TO_LANG_CODE;
    static {
        // Maps audio track ids to locale codes; an id missing from this map gives a null audio
        // language in initAndStart.
        MAP_AUDIO_TRACK_TO_LANG_CODE = new HashMap<String, String>() {
            {
                put("eng_dialog_0", "en-US");
                put("deu_dialog_0", "de-DE");
            }
        };
    }

    static {
        languageTolanguageCode.put("English", "en-US");
        languageTolanguageCode.put("German", "de-DE");
        languageTolanguageCode.put("Spanish", "es-ES");
        languageTolanguageCode.put("French", "fr-FR");
    }


    public static void initAndStart(JSONObject blastPlaybackTemplate, String playbackType, Context appCtx, String audioTrackId) throws JSONException {
        JSONObject mediaPlayerView = blastPlaybackTemplate.getJSONObject("mediaPlayerView");
        // Long.toString turns a position such as 125 into "125", which Long.parseLong later turns
        // back into the resume timecode.
        String playbackPos = Long.toString(mediaPlayerView.getLong("timeIndexSeconds"));
        if(null==playbackPos || playbackPos.isEmpty()){
            playbackPos="0";
        }
        // Only the first mediaItem entry is played; getJSONObject(0) throws JSONException when the
        // array is empty.
        JSONObject mediaItem = mediaPlayerView.getJSONObject("mediaItemsList").getJSONArray("mediaItem")
                .getJSONObject(0);

        AmazonInstantVideo aiv = new AmazonInstantVideo(appCtx);
        String asin = mediaItem.getString("asin");

        if(audioTrackId != null && !audioTrackId.isEmpty()) {
            // An unmapped id such as "fra_dialog_0" yields null here, and that null is passed to
            // withAudioLanguage.
            String audioLanguage = MAP_AUDIO_TRACK_TO_LANG_CODE.get(audioTrackId);
            // A playbackType equal to "trailer" in any case, such as "Trailer", plays the trailer;
            // any other value plays the content.
            aiv.play(asin, playbackType.equalsIgnoreCase("trailer") ? Constants.UrlType.TRAILER :
                    Constants.UrlType.CONTENT)
                    .withResumeTimecode(Long.parseLong(playbackPos))
                    .withAudioLanguage(audioLanguage)
                    .start();
        } else {
            aiv.play(asin, playbackType.equalsIgnoreCase("trailer") ? Constants.UrlType.TRAILER :
                    Constants.UrlType.CONTENT)
                    .withResumeTimecode(Long.parseLong(playbackPos))
                    .start();
        }
    }

    /**
     * Turns subtitles on and takes the language code of the first entry whose languageDisplayName
     * contains the selected language, so "English" matches "English [CC]". A null, empty or "off"
     * selection, in any case, turns subtitles off. Only this overload sets the preset source to
     * AIV_SERVICE.
     */
    public static void updateSubtitleConfig(JSONObject blastSubtitle, String blastSelectedLanguage) {
        SubtitlePreferences preferences = new SubtitlePreferences();
        preferences.setPresetSource(SubtitlePresetSource.AIV_SERVICE);

        String subtitle = blastSelectedLanguage;

        if (subtitle == null || subtitle.isEmpty() || subtitle.equalsIgnoreCase("off")) {
            preferences.setSubtitlesEnabled(false);
        } else {
            preferences.setSubtitlesEnabled(true);

            JSONArray subtitleInfoArray;
            // subtitleURLInfo may be a single object or an array; a single object is wrapped in a
            // one-element array so both shapes go through the same loop.
            JSONObject subtitleInfo = blastSubtitle.optJSONObject("subtitleURLInfo");
            if (subtitleInfo != null) {
                subtitleInfoArray = new JSONArray();
                subtitleInfoArray.put(subtitleInfo);
            } else {
                subtitleInfoArray = blastSubtitle.optJSONArray("subtitleURLInfo");
            }

            if (subtitleInfoArray != null) {
                for (int i = 0; i < subtitleInfoArray.length(); ++i) {
                    JSONObject si = subtitleInfoArray.optJSONObject(i);
                    String displayName = si.optString("languageDisplayName");
                    // The match is a case-sensitive substring test; if no entry matches, subtitles
                    // stay enabled and no language code is set on these preferences.
                    if (displayName != null && displayName.contains(subtitle)) {
                        preferences.setLanguageCode(si.optString("languageCode"));
                        break;
                    }
                }
            }
        }
        // A new SubtitlePreferences, holding only the fields set above, is handed to the shared
        // singleton.
        SubtitleConfig.getInstance().setSubtitlePreferences(preferences);
    }

    /**
     * Turns captions off for "Off" in any case; otherwise it maps the name through the table, so
     * "German" gives de-DE. An unknown name such as "Italian" logs a warning and falls back to
     * en-US. A null argument throws NullPointerException at equalsIgnoreCase.
     */
    public static void updateSubtitleConfig(String blastCaptionsLanguage) {
        SubtitlePreferences preferences = new SubtitlePreferences();

        if (blastCaptionsLanguage.equalsIgnoreCase(CAPTIONS_LANGUAGE_OFF)) {
            preferences.setSubtitlesEnabled(false);
        } else {
            String langCode = languageTolanguageCode.get(blastCaptionsLanguage);
            if(langCode == null)
            {
                Log.w("SubtitleConfig", "Unknown Language Provided defaulting to en-US");
                langCode = languageTolanguageCode.get("English");
            }
            preferences.setSubtitlesEnabled(true);
            preferences.setLanguageCode(langCode);
        }
        SubtitleConfig.getInstance().setSubtitlePreferences(preferences);
    }

    /**
     * Returns the stored language code only while subtitles are enabled, otherwise null,
     * reflecting the last preferences written to the singleton.
     */
    public static String getPlayerLanguage() {
        SubtitlePreferences preferences = SubtitleConfig.getInstance().getSubtitlePreferences();
        return preferences.areSubtitlesEnabled() ? preferences.getLanguageCode() : null;
    }
}
