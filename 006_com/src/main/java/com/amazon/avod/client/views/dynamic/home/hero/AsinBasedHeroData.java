package com.amazon.avod.client.views.dynamic.home.hero;

import com.amazon.avod.core.Item;

import javax.annotation.Nullable;

/**
 * Contains the {@link Item} and the {@link AsinBasedHeroDataRequest request} according to which it has been loaded.
 */
public interface AsinBasedHeroData {

    /**
     * Returns a timestamp of the creation of this instance in UTC (milliseconds).
     */
    long getTimestamp();

    /**
     * Returns the {@link Item} for this instance.
     */
    @Nullable
    Item getItem();

    /**
     * The original request leading to the {@link Item} of this instance.
     */
    AsinBasedHeroDataRequest getRequest();
}
