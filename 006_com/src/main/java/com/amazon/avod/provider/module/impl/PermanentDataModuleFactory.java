package com.amazon.avod.provider.module.impl;

import com.google.common.base.Preconditions;

import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;
import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Creates the {@link PermanentDataModule} of each carousel view controller; all of them load on
 * the app's shared thread pool.
 */
@Singleton
public class PermanentDataModuleFactory {

    private final ExecutorService mExecutor;

    @Inject
    public PermanentDataModuleFactory(@Nonnull final ExecutorService executor) {
        mExecutor = Preconditions.checkNotNull(executor, "executor");
    }

    /**
     * @param dataModule the source of the carousel's titles.
     * @return a new module loading from that source.
     */
    @Nonnull
    public PermanentDataModule create(@Nonnull final PermanentDataModule.CoverArtCacheDataModule dataModule) {
        return new PermanentDataModule(dataModule, mExecutor);
    }
}
