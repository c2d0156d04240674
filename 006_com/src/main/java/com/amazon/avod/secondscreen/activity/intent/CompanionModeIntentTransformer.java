package com.amazon.avod.secondscreen.activity.intent;

import android.content.Intent;

import com.amazon.avod.secondscreen.exception.InvalidIntentException;

import javax.annotation.Nonnull;

/**
 * An interface for transforming an intent to one that can be used to start companion mode
 */
public interface CompanionModeIntentTransformer {
    /**
     * Transforms an intent to another one that can be used to start a companion mode session
     * @param intentToTransform the {@link Intent} to transform
     * @return an {@link Intent} that can be used to launch companion mode
     */
    Intent transformIntent(@Nonnull Intent intentToTransform) throws InvalidIntentException;
}
