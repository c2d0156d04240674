package com.amazon.avod.client.views.hero;

import com.amazon.avod.client.views.dynamic.home.hero.AsinBasedHeroData;
import com.amazon.avod.core.Item;
import com.amazon.avod.util.config.categories.AsinBasedHeroSection;
import com.amazon.avod.util.config.categories.LinkAction;
import com.amazon.avod.util.config.categories.LinkToAsinBasedAction;
import com.amazon.avod.widget.HeroGalleryAdapter;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/** The ASIN data for a hero tile.
 */
public final class AsinBasedHeroTileData {

    /** The title data. */
    private final AsinBasedHeroData mHeroData;

    private final int mTileWidth;
    private final int mTileHeight;
    /**
     * Null until setRefTag is called. The section's ref tag is used while it is unset.
     */
    private String mRefTag;
    private final AsinBasedHeroSection mSection;

    /**
     * A tile with an item always has enough data. Without an item, it needs a call-to-action that
     * is ASIN-based and a non-null section ASIN.
     */
    public static boolean hasEnoughDataForHeroTile(@Nonnull final AsinBasedHeroTileData tileData) {
        if (tileData.getItem() == null) {
            final LinkAction callToActionLinkAction = tileData.getSection().getCallToActionLinkAction();
            if (callToActionLinkAction == null) {
                return false;
            }

            if (!(callToActionLinkAction instanceof LinkToAsinBasedAction) || tileData.getSection().getAsin() == null) {
                return false;
            }
        }

        return true;
    }

    /** Constructor .
     *
     * @param section The section
     * @param heroData The hero data
     * @param displayData The hero tile display data
     */
    public AsinBasedHeroTileData(@Nonnull final AsinBasedHeroSection section,
                                 @Nonnull final AsinBasedHeroData heroData,
                                 @Nonnull final HeroGalleryAdapter.HeroDisplayData displayData
    ) {
        mHeroData = heroData;
        // The size is copied at construction, so later changes to displayData do not reach this
        // tile.
        mTileWidth = displayData.getItemWidth();
        mTileHeight = displayData.getItemHeight();
        mSection = section;
    }

    public Item getItem() {
        // Null when there is no hero data or the hero data has no item.
        return (mHeroData != null) ? mHeroData.getItem() : null;
    }

    public AsinBasedHeroSection getSection() {
        return mSection;
    }

    public int getItemWidth() {
        return mTileWidth;
    }

    public int getItemHeight() {
        return mTileHeight;
    }

    /**
     * Set a hero tile ref tag which overrides the ref tag of the section
     * @param refTag The ref tag.
     */
    public void setRefTag(@Nonnull final String refTag) {
        mRefTag = refTag;
    }

    /**
     * @return The ref tag set for this tile. When null is returned, the section ref tag should be used.
     */
    @Nullable
    public String getRefTag() {
        return mRefTag;
    }
}
