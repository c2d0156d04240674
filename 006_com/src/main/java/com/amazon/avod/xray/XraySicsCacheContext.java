/*
 * Holds a threading model, a cache server config and an optional disk path so they can be passed
 * around together as one unchanging value.
 */
package com.amazon.avod.xray;

import com.amazon.avod.config.SicsCacheServerConfig;
import com.amazon.sics.ISicsThreadingModel;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class XraySicsCacheContext {
    private final ISicsThreadingModel mISicsThreadingModel;
    private final SicsCacheServerConfig mSicsCacheServerConfig;
    private final String mSicsDiskPath;

    public XraySicsCacheContext(@Nonnull final ISicsThreadingModel threadingModel,
            @Nonnull final SicsCacheServerConfig sicsCacheServerConfig,
            @Nullable final String sicsDiskPath) {
        // The message string names the missing argument in the NullPointerException that
        // checkNotNull throws.
        mISicsThreadingModel = Preconditions.checkNotNull(threadingModel, "ISicsThreadingModel");
        mSicsCacheServerConfig = Preconditions.checkNotNull(sicsCacheServerConfig, "SicsCacheServerConfig");
        // The disk path is the only value stored without a null check, so callers of getDiskPath
        // must handle null.
        mSicsDiskPath = sicsDiskPath;
    }

    @Nonnull
    public ISicsThreadingModel getThreadingModel() {
        return mISicsThreadingModel;
    }

    @Nonnull
    public SicsCacheServerConfig getSicsServerConfig() {
        return mSicsCacheServerConfig;
    }

    @Nullable
    public String getDiskPath() {
        return mSicsDiskPath;
    }
}
