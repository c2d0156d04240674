package com.amazon.avod.playbackclient.control.states.speeding.internal;

import amazon.android.config.ConfigurationValue;
import amazon.android.config.ServerConfigBase;

import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * Defines the speeds used when seeking: the available seek speeds and the optional speed bumps.
 *
 * An implementation of {@link ServerConfigBase} where the speed config is parsed from the "seekSpeedSettings"
 * string value, falling back to a built-in default when no value is configured.
 */
public class SeekSpeedConfig extends ServerConfigBase {
    /**
     * Built eagerly, so the default entry exists before the first lookup.
     */
    private static final SeekSpeedConfig INSTANCE = new SeekSpeedConfig();

    private final SeekSpeedConfigParser mParser = new SeekSpeedConfigParser();
    private final ConfigurationValue<String> mSeekSpeedSettings;

    private String mLastServerValue;
    private SeekSpeedConfigEntry mConfigEntry;

    public static final SeekSpeedConfig getInstance() {
        return INSTANCE;
    }

    private SeekSpeedConfig() {
        // Assigned before any server value is read, so getCurrentEntry never returns null.
        mConfigEntry = createDefaultConfig();
        mSeekSpeedSettings = newStringConfigValue("seekSpeedSettings", "");
    }

    /**
     * @return The entry parsed from the latest non-empty configured value, or the default entry if none was configured.
     */
    @Nonnull
    public SeekSpeedConfigEntry getCurrentEntry() {
        // The value is read outside the lock, and only the compare-and-parse is synchronized, so
        // the entry and the string it came from change together.
        final String newServerValue = mSeekSpeedSettings.getValue();
        synchronized (this) {
            // A null or empty value keeps whatever entry is current (default or last parsed)
            // rather than reverting. Parsing runs only when the string changes. If parse throws,
            // neither field changes and the next call tries again.
            if (!Strings.isNullOrEmpty(newServerValue) && !Objects.equal(newServerValue, mLastServerValue)) {
                mConfigEntry = mParser.parse(newServerValue);
                mLastServerValue = newServerValue;
            }

            return mConfigEntry;
        }
    }

    /**
     * Three levels: a fixed 10x, then speeds crossing the whole video in 30 s and in 10 s. A
     * 7,200,000 ms video gives 240x and 720x. The ending bump at 90% decays by 8 over one second,
     * and there is no beginning bump.
     */
    private static SeekSpeedConfigEntry createDefaultConfig() {
        final SeekSpeed seekSpeed1 = SeekSpeed.newBuilder()
                .setSpeedType(SeekSpeed.Type.FIXED)
                .setMultiplier(10)
                .setReactionTimeAdjustment(0)
                .build();

        final SeekSpeed seekSpeed2 = SeekSpeed.newBuilder()
                .setSpeedType(SeekSpeed.Type.CONTENT_LENGTH_BASED)
                .setTotalTraversalTime((int) TimeUnit.SECONDS.toMillis(30))
                .setReactionTimeAdjustment(100)
                .build();

        final SeekSpeed seekSpeed3 = SeekSpeed.newBuilder()
                .setSpeedType(SeekSpeed.Type.CONTENT_LENGTH_BASED)
                .setTotalTraversalTime((int) TimeUnit.SECONDS.toMillis(10))
                .setReactionTimeAdjustment(100)
                .build();

        final SpeedBump endingSpeedBump = SpeedBump.newBuilder()
                .setDecelerationType(SpeedBump.DecelerationType.DECAYING)
                .setLocationPercent(90)                     // 90% point
                .setDecelerationFactor((float) 8)           // i.e. decay the speed by a factor of 8
                .setDecelerationDurationMillis(1000)        // one second to slowly decelerate
                .build();

        return SeekSpeedConfigEntry.newBuilder()
                .setSeekPositionRefreshRateMillis(16)
                .setAvailableSpeeds(ImmutableList.of(seekSpeed1, seekSpeed2, seekSpeed3))
                .setEndingSpeedBump(endingSpeedBump)
                .build();
    }

}
