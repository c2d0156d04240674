package com.amazon.avod.playbackclient.activity.dispatch;

import com.amazon.avod.core.Item;
import com.amazon.avod.playbackclient.stage.PlaybackChainContext;

import javax.annotation.Nullable;

/**
 * Interface to allow retrieving an Item from the playback context, a cache, or otherwise.
 */
@Deprecated
public interface ItemFetcher {

    /**
     * Null means no item is available. Callers must check before use.
     */
    @Nullable
    Item getItem(final PlaybackChainContext context);

}
