package com.amazon.avod.xray.download;

import com.amazon.avod.imdb.xray.XrayIndex;
import com.amazon.avod.media.download.plugin.PluginLoadStatus;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This interface encapsulates the result of loading an {@link XrayIndex}.
 *
 */
public interface XrayIndexLoadStatus {

    /**
     * Gets a potentially null reference to the loaded {@link XrayIndex}.
     *
     * @return {@link XrayIndex} or null if none was loaded.
     */
    @Nullable
    XrayIndex getIndex();

    /**
     * Tells the caller what the {@link PluginLoadStatus} was for the X-Ray data load.
     *
     * @return A non-null {@link PluginLoadStatus} object.
     */
    @Nonnull
    PluginLoadStatus getLoadingStatus();

}
