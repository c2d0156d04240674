package com.amazon.avod.core;

/**
 * An item identified by an id and carrying a score.
 */
public class CacheableItem {

    private final String mItemId;
    private final int mScore;

    /**
     * @param itemId Id of cacheable item.
     * @param score Score of the item.
     */
    public CacheableItem(final String itemId, final int score) {
        // No checks: itemId may be null and score may be any int, negative included.
        mItemId = itemId;
        mScore = score;
    }

    public String getItemId() {
        return mItemId;
    }

    public int getScore() {
        return mScore;
    }

}
