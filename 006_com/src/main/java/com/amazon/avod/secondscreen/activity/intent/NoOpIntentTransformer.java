/*
 * Passes an intent through unchanged and only rejects null; the factory uses it for intents that
 * match neither other transformer.
 */
package com.amazon.avod.secondscreen.activity.intent;

import android.content.Intent;

import com.google.common.base.Preconditions;

public class NoOpIntentTransformer implements CompanionModeIntentTransformer {
    @Override
    public Intent transformIntent(final Intent intentToTransform) {
        return Preconditions.checkNotNull(intentToTransform);
    }
}
