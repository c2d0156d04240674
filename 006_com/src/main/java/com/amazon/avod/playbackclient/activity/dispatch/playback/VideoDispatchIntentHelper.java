package com.amazon.avod.playbackclient.activity.dispatch.playback;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.amazon.avod.util.Constants;
import com.amazon.avod.util.DLog;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Helper class for extracting data from Intents.
 */
public class VideoDispatchIntentHelper {
    /**
     * Extracts an asin from the supplied intent, if one is present. Returns null in the event
     * that there isn't an asin present.
     */
    @Nullable
    static String extractAsinFromIntent(final Intent intent) {
        String asin = null;
        if (intent != null) {
            final Bundle bundle = intent.getExtras();
            final Uri data = intent.getData();

            // An "asin" extra always wins over the URI, even when its value is null. The bundle is
            // non-null here because hasExtra was true.
            if (intent.hasExtra(
                "asin")) {
                asin = bundle.getString("asin");
            } else if (data != null) {
                asin = data.getLastPathSegment();
                // A trailing "online" segment means the ASIN is the segment before it.
                if ("online".equals(asin)) {
                    final List<String> segments = data.getPathSegments();
                    asin = segments.get(segments.size() - 2);
                }
            }
        }

        return asin;
    }

    /**
     * Extracts the URL type from the supplied intent. If the supplied value is not a known
     * type, this method will default to Constants.URLType.TYPE_CONTENT.
     */
    @Nonnull
    static Constants.URLType extractURLTypeFromIntent(@Nonnull final Intent intent) {
        // A missing extra falls back to TYPE_CONTENT's value, so it yields TYPE_CONTENT without
        // logging. Only a value that forValue maps to TYPE_UNKNOWN is logged and replaced.
        final int value = intent.getIntExtra(
            "url_type", Constants.URLType.TYPE_CONTENT.getValue());
        Constants.URLType type = Constants.URLType.forValue(value);
        if (type == Constants.URLType.TYPE_UNKNOWN) {
            DLog.errorf("Incorrect URL type id %d passed in. Defaulting to attempting playback of full content "
                    + "(as opposed to trailer)", value);
            type = Constants.URLType.TYPE_CONTENT;
        }
        return type;
    }
}
