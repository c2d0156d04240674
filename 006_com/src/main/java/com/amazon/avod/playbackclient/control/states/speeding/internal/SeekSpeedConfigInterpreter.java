/*
 * Builds a SpeedingConfig for one video duration from the current seek speed entry. Each
 * configured speed becomes a FixedSpeedState with a multiplier that is either fixed or derived
 * from the duration, plus its reaction time and a one-based level. The last (fastest) speed may
 * also get a left and a right bump state. Bump locations are turned from percent into
 * milliseconds, with the out-of-range sentinel bumps used when a bump is absent, and the
 * SpeedingConfig builder then links all the states together. The entry is read once per call, so
 * every value in one result comes from the same settings.
 */
package com.amazon.avod.playbackclient.control.states.speeding.internal;

import com.amazon.avod.util.DLog;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Interprets the internal config (provided by {@link SeekSpeedConfig}) to generate state objects.
 */
public class SeekSpeedConfigInterpreter {
    /**
     * getCurrentEntry reparses whenever the configured string changes, so separate createFor calls
     * can see different settings.
     */
    private final SeekSpeedConfig mConfig;

    public SeekSpeedConfigInterpreter() {
        this(SeekSpeedConfig.getInstance());
    }

    SeekSpeedConfigInterpreter(@Nonnull final SeekSpeedConfig config) {
        this.mConfig = Preconditions.checkNotNull(config);
    }

    @Nonnull
    public SpeedingConfig createFor(final int videoDuration) {
        // Compute the internal speed bump representation
        final SeekSpeedConfigEntry configEntry = mConfig.getCurrentEntry();
        // Never empty, because the entry's builder rejects an empty list.
        final List<SeekSpeed> seekSpeeds = configEntry.getAvailableSpeeds();

        final SpeedingConfig.Builder configBuilder = new SpeedingConfig.Builder();

        // Create a state for each speed option
        for (int i = 0; i < seekSpeeds.size(); i++) {
            final int currentLevel = i + 1; // convert from zero-based to one-based
            final SeekSpeed seekSpeed = seekSpeeds.get(i);
            // With the default entry and a 7,200,000 ms video, the three speeds come out as 10x,
            // 240x (7,200,000 / 30,000) and 720x (7,200,000 / 10,000).
            final int speedMultiplier = findSpeedMultiplier(seekSpeed, videoDuration);
            final InternalSpeedingStateBase speedState = new FixedSpeedState(speedMultiplier);
            speedState.setReactionTimeMillis(seekSpeed.getReactionTimeAdjustment());
            speedState.setSpeedLevel(currentLevel);

            // create speed bumps if they're the last (highest) speed
            if (i == seekSpeeds.size() - 1) {
                final InternalSpeedingStateBase leftSpeedBump =
                        createSpeedBumpIfNecessary(configEntry, currentLevel, speedMultiplier, videoDuration, configEntry.getBeginningSpeedBump());
                final InternalSpeedingStateBase rightSpeedBump =
                        createSpeedBumpIfNecessary(configEntry, currentLevel, speedMultiplier, videoDuration, configEntry.getEndingSpeedBump());

                // This must happen before build, because link only forwards neighbours to bumps
                // that are already set.
                speedState.setSpeedbumpStates(leftSpeedBump, rightSpeedBump);
            }
            configBuilder.appendState(speedState);
        }
        // When a bump is absent, the sentinels sit at -1% and 101%, which places them before the
        // start and past the end of the video: for 100,000 ms that is -1,000 and 101,000.
        configBuilder.setSpeedBumpLocations(
                convertToLocation(
                    configEntry.getBeginningSpeedBump().or(SpeedBump.NO_BEGINNING_SPEED_BUMP),
                    videoDuration),
                convertToLocation(
                    configEntry.getEndingSpeedBump().or(SpeedBump.NO_ENDING_SPEED_BUMP),
                    videoDuration));

        configBuilder.enableSpeedCycling(configEntry.isSpeedCyclingEnabled());

        return configBuilder.build(configEntry.getSeekPositionRefreshRateMillis());
    }

    private int convertToLocation(@Nonnull final SpeedBump speedBump, final int videoDuration) {
        // The math is done in float and truncated to int: 90% of 100,000 ms gives 90,000.
        return (int) (speedBump.getLocationPercent() * videoDuration / 100f);
    }

    /**
     * Returns null when the option is absent or the deceleration type is not handled; otherwise
     * the bump state takes the level of the speed it is attached to.
     */
    @Nullable
    private InternalSpeedingStateBase createSpeedBumpIfNecessary(final SeekSpeedConfigEntry configEntry,
                                                                 final int entrySpeedLevel,
                                                                 final int entrySpeed,
                                                                 final int videoDuration,
                                                                 final Optional<SpeedBump> speedBumpOption) {
        final InternalSpeedingStateBase speed;
        if (!speedBumpOption.isPresent()) {
            speed = null;
        } else {
            final SpeedBump speedBump = speedBumpOption.get();
            switch (speedBump.getDecelerationType()) {
                case DECAYING:
                    speed = new SpeedChangingSpeedState(
                            createDecayingSpeedChangeFunction(configEntry, entrySpeed, speedBump));
                    break;
                case IMMEDIATE:
                    // A single constant speed, truncated: 48x with factor 8 gives 6x.
                    final int finalSpeed = (int) (entrySpeed / speedBump.getDecelerationFactor());
                    speed = new SpeedChangingSpeedState(new ArrayBasedSpeedChangeFunction(new int[] {finalSpeed}));
                    break;
                default:
                    DLog.warnf("Unexpected deceleration type %s. Speed bump ignored.", speedBump.getDecelerationType());
                    speed = null;
            }

            // speed bump assumes the level of entering speed
            if (speed != null) {
                speed.setSpeedLevel(entrySpeedLevel);
            }
        }
        return speed;
    }

    private SpeedChangeFunction createDecayingSpeedChangeFunction(final SeekSpeedConfigEntry configEntry,
                                                                  final int entrySpeed,
                                                                  final SpeedBump bump) {
        // The refresh interval is the spacing between samples, so the array holds one speed per
        // tick.
        final int speedingTickMillis = configEntry.getSeekPositionRefreshRateMillis();
        final int timeOfFinalDeceleration = bump.getDecelerationDurationMillis();
        // The rate is chosen so that exp(-k * duration) equals 1/factor, meaning the speed has
        // dropped by exactly the factor at the end of the duration.
        final double decayConstant = Math.log(bump.getDecelerationFactor()) /  timeOfFinalDeceleration;
        // Integer division drops any partial tick: 1000 ms at 16 ms gives 62 + 1 = 63 samples,
        // taken at 0, 16, ... 992 ms.
        final int numRightSpeedBumpSpeeds = (timeOfFinalDeceleration / speedingTickMillis) + 1; // include time 0

        final int [] decelerationSpeeds = new int[numRightSpeedBumpSpeeds];
        for (int i = 0; i < numRightSpeedBumpSpeeds; i++) {
            final int elapsedTime = i * speedingTickMillis;
            // Truncated toward zero: an entry speed of 240 with factor 8 starts at 240 and reaches
            // 30 at 992 ms (240 / 7.87 = 30.5).
            final int decelerationSpeed = (int) (entrySpeed * Math.exp(-decayConstant * elapsedTime));
            decelerationSpeeds[i] = decelerationSpeed;
        }

        return new ArrayBasedSpeedChangeFunction(decelerationSpeeds);
    }

    /**
     * Throws IllegalArgumentException for a type other than FIXED or CONTENT_LENGTH_BASED.
     */
    private int findSpeedMultiplier(final SeekSpeed seekSpeed,
                                    final long videoDuration) {
        final int multiplier;
        final SeekSpeed.Type seekSpeedType = seekSpeed.getType();

        if (seekSpeedType == SeekSpeed.Type.FIXED) {
            multiplier = seekSpeed.getMultiplier();
        } else if (seekSpeedType == SeekSpeed.Type.CONTENT_LENGTH_BASED) {
            // Long division that truncates, so the whole video is crossed in about the traversal
            // time: 7,200,000 / 30,000 gives 240.
            multiplier = (int) (videoDuration / seekSpeed.getTotalTraversalTime());
        } else {
            throw new IllegalArgumentException("Unexpected seek speed type: " + seekSpeedType);
        }

        return multiplier;
    }
}
