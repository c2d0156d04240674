package com.amazon.avod.graphics.threading;

import android.content.Context;
import android.content.res.Resources;

import com.amazon.avod.R;
import com.amazon.sics.ISicsThreadingModel;

import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nonnull;

/**
 * Threading models for caches that work in the background, outside any activity (downloads of
 * images to disk). They follow the same start and stop rules as {@link SicsActivityThreadingModel}.
 */
public final class SicsBackgroundThreadingModel {
    /**
     * Counts the models made, so their threads are named uniquely.
     */
    private static final AtomicInteger THREADING_MODEL_COUNT = new AtomicInteger(0);

    private SicsBackgroundThreadingModel() {
    }

    /**
     * Creates a threading model with thread counts read from resources.
     *
     * @param context any context of the app.
     */
    @Nonnull
    public static ISicsThreadingModel newThreadingModel(@Nonnull final Context context) {
        final Resources resources = context.getResources();
        final String modelName = String.format("Background_%d", THREADING_MODEL_COUNT.incrementAndGet());
        return new SicsActivityThreadingModel(modelName,
                resources.getInteger(R.integer.sics_num_network_threads),
                resources.getInteger(R.integer.sics_num_cpu_threads),
                resources.getInteger(R.integer.sics_num_disk_threads),
                resources.getInteger(R.integer.sics_num_mmf_threads));
    }
}
