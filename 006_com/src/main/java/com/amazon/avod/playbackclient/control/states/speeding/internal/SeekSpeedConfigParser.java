package com.amazon.avod.playbackclient.control.states.speeding.internal;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Parses the "seekSpeedSettings" server value into a {@link SeekSpeedConfigEntry}. The value is a
 * JSON object:
 * <pre>
 * {
 *   "seekPositionRefreshRateMillis": 16,
 *   "enableSpeedCycling": true,
 *   "availableSpeeds": [
 *     {"type": "FIXED", "multiplier": 10, "reactionTimeAdjustment": 0},
 *     {"type": "CONTENT_LENGTH_BASED", "totalTraversalTime": 30000, "reactionTimeAdjustment": 100}
 *   ],
 *   "beginningSpeedBump": {...},
 *   "endingSpeedBump": {"decelerationType": "DECAYING", "locationPercent": 90,
 *                       "decelerationFactor": 8, "decelerationDurationMillis": 1000}
 * }
 * </pre>
 * The speed bumps and "enableSpeedCycling" (default true) may be left out.
 */
class SeekSpeedConfigParser {
    private static final String REFRESH_RATE = "seekPositionRefreshRateMillis";
    private static final String SPEED_CYCLING = "enableSpeedCycling";
    private static final String AVAILABLE_SPEEDS = "availableSpeeds";
    private static final String BEGINNING_SPEED_BUMP = "beginningSpeedBump";
    private static final String ENDING_SPEED_BUMP = "endingSpeedBump";

    private static final String SPEED_TYPE = "type";
    private static final String MULTIPLIER = "multiplier";
    private static final String TOTAL_TRAVERSAL_TIME = "totalTraversalTime";
    private static final String REACTION_TIME_ADJUSTMENT = "reactionTimeAdjustment";

    private static final String DECELERATION_TYPE = "decelerationType";
    private static final String LOCATION_PERCENT = "locationPercent";
    private static final String DECELERATION_FACTOR = "decelerationFactor";
    private static final String DECELERATION_DURATION = "decelerationDurationMillis";

    /**
     * @param value The configured value.
     * @return The entry it describes.
     * @throws IllegalArgumentException if the value is not a valid config.
     */
    @Nonnull
    public SeekSpeedConfigEntry parse(@Nonnull final String value) {
        Preconditions.checkNotNull(value, "value");
        try {
            final JSONObject json = new JSONObject(value);

            final JSONArray speedsJson = json.getJSONArray(AVAILABLE_SPEEDS);
            final ImmutableList.Builder<SeekSpeed> speeds = ImmutableList.builder();
            for (int i = 0; i < speedsJson.length(); i++) {
                speeds.add(parseSeekSpeed(speedsJson.getJSONObject(i)));
            }

            return SeekSpeedConfigEntry.newBuilder()
                    .setSeekPositionRefreshRateMillis(json.getInt(REFRESH_RATE))
                    .setAvailableSpeeds(speeds.build())
                    .setBeginningSpeedBump(parseSpeedBump(json.optJSONObject(BEGINNING_SPEED_BUMP)))
                    .setEndingSpeedBump(parseSpeedBump(json.optJSONObject(ENDING_SPEED_BUMP)))
                    .enableSpeedCycling(json.optBoolean(SPEED_CYCLING, true))
                    .build();
        } catch (final JSONException | IllegalStateException e) {
            throw new IllegalArgumentException("Invalid seek speed config: " + value, e);
        }
    }

    @Nonnull
    private static SeekSpeed parseSeekSpeed(@Nonnull final JSONObject json) throws JSONException {
        final SeekSpeed.Type type = SeekSpeed.Type.valueOf(json.getString(SPEED_TYPE).toUpperCase(Locale.US));
        final SeekSpeed.Builder builder = SeekSpeed.newBuilder()
                .setSpeedType(type)
                .setReactionTimeAdjustment(json.optInt(REACTION_TIME_ADJUSTMENT, 0));
        if (type == SeekSpeed.Type.FIXED) {
            builder.setMultiplier(json.getInt(MULTIPLIER));
        } else {
            builder.setTotalTraversalTime(json.getInt(TOTAL_TRAVERSAL_TIME));
        }
        return builder.build();
    }

    @Nullable
    private static SpeedBump parseSpeedBump(@Nullable final JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        return SpeedBump.newBuilder()
                .setDecelerationType(SpeedBump.DecelerationType.valueOf(
                        json.getString(DECELERATION_TYPE).toUpperCase(Locale.US)))
                .setLocationPercent((float) json.getDouble(LOCATION_PERCENT))
                .setDecelerationFactor((float) json.getDouble(DECELERATION_FACTOR))
                .setDecelerationDurationMillis(json.optInt(DECELERATION_DURATION, 0))
                .build();
    }
}
