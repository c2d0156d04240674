package com.amazon.avod.playbackclient.activity.dispatch;

import com.amazon.avod.core.Item;
import com.amazon.avod.playbackclient.stage.PlaybackChainContext;

import javax.annotation.Nonnull;

/**
 * A Fetcher which obtains the online item from the playback context.
 */
public class OnlineItemFetcher implements ItemFetcher {
    
    /**
     * Same lookup as ContextItemFetcher. The result is null when the context has no item.
     */
    @Override
    public Item getItem(@Nonnull final PlaybackChainContext context) {
        //TODO: return an optional instead of relying on null.
        return context.getItem();
    }

}
