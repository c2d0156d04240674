package com.amazon.avod.client.views;

import com.amazon.avod.core.Item;

/**
 * Base interface for a class that will inflate a "title unavailable" overlay dialog over the cover art.
 */
public interface TitleUnavailableViewCreator extends ViewCreatorFromStub<Item> {
}
