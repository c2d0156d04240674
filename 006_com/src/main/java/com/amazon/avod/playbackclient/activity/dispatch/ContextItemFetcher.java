package com.amazon.avod.playbackclient.activity.dispatch;

import com.amazon.avod.core.Item;
import com.amazon.avod.playbackclient.stage.PlaybackChainContext;

import javax.annotation.Nonnull;

/**
 * A Fetcher which directly obtains the item from the playback context.
 */
public class ContextItemFetcher implements ItemFetcher {
    
    /**
     * Returns whatever item the context holds, which may be null when none was set.
     */
    @Override
    public Item getItem(@Nonnull final PlaybackChainContext context) {
        //TODO: return an optional instead of relying on null.
        return context.getItem();
    }
    
}
