/*
 * Turns a Playback SDK content URI into an Android Intent for each supported column name. Each
 * enum constant is one column: its build method increments a profiler counter, then copies
 * selected URI query parameters into intent extras. The playback column targets the playback
 * activity. The whisper caching columns create a service-client action intent whose "call" extra
 * is the column name, which is the key the SDK broadcast receiver maps to a caching command.
 * INTENT_COLUMNS gathers every constant so the provider can look one up by name.
 */
package com.amazon.avod.playbackclient.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playbackclient.PlaybackInitiator;
import com.amazon.avod.playbackclient.activity.dispatch.playback.VideoDispatchData;
import com.amazon.avod.sdk.intent.IntentColumn;
import com.amazon.avod.util.Constants;
import com.amazon.avod.util.DLog;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Helper class used to construct intents for use with the Playback SDK.
 */
public class PlaybackIntentBuilder {

    public static final String ITEM = "item";
    /**
     * Path pattern registered with the provider's URI mapper; the wildcard segment is the ASIN
     * later read back with getLastPathSegment.
     */
    public static final String PATH = "item/*";

    static final VideoDispatchData.PlaybackFeatureProfile DEFAULT_PROFILE = VideoDispatchData.PlaybackFeatureProfile.FULL;

    static final String DEFAULT_REF_MARKER = "sdk";

    /**
     * Used both as the URI query parameter name and as the extra key, so the two stay identical.
     */
    public static final String EXTRA_SUB_ENTRY_POINT = "subEntryPoint";

    /**
     * Playback columns come first, then whisper caching columns; the provider takes the first
     * column whose name matches, and all names here are distinct.
     */
    private static final ImmutableList<IntentColumn> INTENT_COLUMNS =
            ImmutableList.<IntentColumn>builder()
                    .add(PlaybackIntentBuilder.PlaybackIntentColumn.values())
                    .add(PlaybackIntentBuilder.WhisperCachingIntentColumn.values())
                    .build();

    /**
     * Returns the possible intent columns for use with Playback SDK.
     * @return the intent columns.
     */
    public List<IntentColumn> getIntentColumns() {
        return INTENT_COLUMNS;
    }


    /**
     * Provide Playback specific column implementations for intent generation.
     */
    public enum PlaybackIntentColumn implements IntentColumn {
        PLAY_VIDEO("playVideo");

        private final String mCall;
        private final String mMetricCounter;

        PlaybackIntentColumn(final String call) {
            mCall = call;
            // For PLAY_VIDEO this yields the counter "PlaybackSdk-Intent-playVideo".
            mMetricCounter = String.format("PlaybackSdk-Intent-%s", call);
        }

        @Override
        public Intent build(final Context context, final Uri uri) {
            // Counted on every build, before any query parameter is read, so URIs with malformed
            // parameters are still counted.
            Profiler.incrementCounter(mMetricCounter);

            final Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClass(context, PlaybackInitiator.getPlaybackActivity());

            // Play trailer if specified in URI.
            if ("T".equals(uri.getQueryParameter("playTrailer"))) {
                // Only the exact value "T" switches to preview playback; "t" or "true" leave the
                // extra unset.
                intent.putExtra("url_type", Constants.URLType.TYPE_PREVIEW.getValue());
            }

            final String playbackFeatureProfileKey = uri.getQueryParameter("playbackProfile");

            // Only keys that fromString recognises are forwarded, and the raw string is stored
            // rather than the enum value.
            if (VideoDispatchData.PlaybackFeatureProfile.fromString(playbackFeatureProfileKey) != null) {
                intent.putExtra("playbackProfile", playbackFeatureProfileKey);
            }

            // Set timecode from URI if present.
            setTimecodeIfSpecified(uri, intent);

            // Set unconditionally; no URI parameter can turn user activity reporting on.
            intent.putExtra("enableUserActivityReporting", false);

            final String clientSessionId = uri.getQueryParameter("clientSessionId");
            if (!Strings.isNullOrEmpty(clientSessionId)) {
                intent.putExtra("clientSessionId", clientSessionId);
            }

            // add ASIN from URI path, which should be the last segment
            final String asin = uri.getLastPathSegment();
            intent.putExtra("asin", asin);

            return intent;
        }

        @Override
        public String columnName() {
            return mCall;
        }

        private void setTimecodeIfSpecified(final Uri uri, final Intent intent) {
            final String timecodeString = uri.getQueryParameter("playbackTimecode");

            if (timecodeString != null) {
                try {
                    // "90000" becomes 90000L; "1.5" or "" throw, get logged, and the intent is
                    // still returned without a "Timecode" extra.
                    final long timecode = Long.parseLong(timecodeString);
                    intent.putExtra("Timecode", timecode);
                } catch (final NumberFormatException e) {
                    DLog.errorf("Invalid number passed as resume timecode: %s", timecodeString);
                }
            }

        }
    }

    /**
     * Columns used for Whisper Caching support.
     */
    public enum WhisperCachingIntentColumn implements IntentColumn {
        WHISPER_CACHE_CONTENT("whisperCacheContent"),
        PREPARE_PLAYER("preparePlayer"),
        TEARDOWN_PLAYER("teardownPlayer");

        private final String mCall;
        private final String mMetricCounter;

        WhisperCachingIntentColumn(final String call) {
            mCall = call;
            mMetricCounter = String.format("PlaybackSdk-Intent-%s", call);
        }

        @Override
        public Intent build(final Context context, final Uri uri) {
            Profiler.incrementCounter(mMetricCounter);

            // Every whisper caching column builds the same action and differs only in the "call"
            // extra, which carries the column name.
            final Intent intent = new Intent("com.amazon.avod.action.SERVICE_CLIENT").putExtra("call", mCall);

            final String asinList = uri.getQueryParameter("asinList");

            // This field may hold multiple ASINs; it is passed on as a single string.
            if (!Strings.isNullOrEmpty(asinList)) {
                // A missing or empty asinList adds no extra, so the receiving service sees no
                // asinList at all rather than an empty one.
                intent.putExtra("asinList", asinList);
            }

            final String cacheLevel = uri.getQueryParameter("whisperCacheLevel");

            if (!Strings.isNullOrEmpty(cacheLevel)) {
                intent.putExtra("whisperCacheLevel", cacheLevel);
            }

            final String entryPoint = uri.getQueryParameter("entryPoint");

            if (!Strings.isNullOrEmpty(entryPoint)) {
                intent.putExtra("entryPoint", entryPoint);
            }

            final String subEntryPoint = uri.getQueryParameter("subEntryPoint");

            if (!Strings.isNullOrEmpty(subEntryPoint)) {
                intent.putExtra(EXTRA_SUB_ENTRY_POINT, subEntryPoint);
            }

            return intent;
        }

        @Override
        public String columnName() {
            return mCall;
        }
    }

}
