package com.amazon.avod.client.views.hero;

import amazon.widget.BadgeableCoverView;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.client.activity.offline.OfflineTransitionFeature;
import com.amazon.avod.client.clicklistener.LinkActionResolver;
import com.amazon.avod.client.loadlistener.LoadEventListener;
import com.amazon.avod.client.views.gallery.CarouselCache;
import com.amazon.avod.client.views.models.HeroImageViewModel;
import com.amazon.avod.config.ImageMemoryConfig;
import com.amazon.avod.controls.base.util.AccessibilityUtils;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.TitleOwnershipModel;
import com.amazon.avod.graphics.url.ImageUrlUtils;
import com.amazon.avod.graphics.util.ImageSizeSpec;
import com.amazon.avod.nitro.NitroController;
import com.amazon.avod.resume.IWatchOption;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.ProfiledLayoutInflater;
import com.amazon.avod.util.config.categories.AsinBasedHeroSection;
import com.amazon.avod.util.config.categories.LinkAction;
import com.amazon.avod.util.config.categories.LinkToAsinBasedAction;
import com.amazon.sics.FileIdentifiers;
import com.amazon.sics.IFileIdentifier;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;

import java.util.EnumMap;
import java.util.EnumSet;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

/** Operations related to ASIN based hero tiles.
 *
 * The hero tile creator creates tile views and attaches their art and click handling. The data that is
 * displayed on the tiles is not stored in this class.
 */
public class AsinBasedHeroTileCreator {

    /**
     * This object maintains references to the objects required to make the Hero tile's action button visible and
     * its {@link View.OnClickListener} work properly.
     */
    public static class HeroItemClickSettings {

        /** Settings object to use when there is no CallToAction that should be displayed */
        public static final HeroItemClickSettings NULL_MAIN_BUTTON_SETTINGS = new HeroItemClickSettings(null, null);

        /**
         * Maps each LinkActionType to the style of call to action it is displayed with.
         */
        private static final EnumMap<LinkAction.LinkActionType, HeroCallToActionCreator.CallToActionType> CALL_TO_ACTION_MAP = new EnumMap<LinkAction.LinkActionType, HeroCallToActionCreator.CallToActionType>(
                LinkAction.LinkActionType.class);
        static {
            // Types missing from this map get a null CallToActionType from getCallToActionType(),
            // and HeroCallToActionCreator.create() then returns no view. Only PURCHASE_ASIN and
            // WATCH_ASIN get the price-button styles.
            CALL_TO_ACTION_MAP.put(LinkAction.LinkActionType.LAUNCH_STATIC_BROWSE, HeroCallToActionCreator.CallToActionType.NORMAL);
            CALL_TO_ACTION_MAP.put(LinkAction.LinkActionType.LAUNCH_WATCHLIST, HeroCallToActionCreator.CallToActionType.NORMAL);
            CALL_TO_ACTION_MAP.put(LinkAction.LinkActionType.LAUNCH_ASIN_DETAIL_PAGE, HeroCallToActionCreator.CallToActionType.NORMAL);
            CALL_TO_ACTION_MAP.put(LinkAction.LinkActionType.PURCHASE_ASIN, HeroCallToActionCreator.CallToActionType.PRICE);
            CALL_TO_ACTION_MAP.put(LinkAction.LinkActionType.WATCH_ASIN_TRAILER, HeroCallToActionCreator.CallToActionType.NORMAL);
            CALL_TO_ACTION_MAP.put(LinkAction.LinkActionType.WATCH_ASIN,
                    HeroCallToActionCreator.CallToActionType.WATCH);
            CALL_TO_ACTION_MAP.put(LinkAction.LinkActionType.DISPLAY_ITEM_OPTIONS, HeroCallToActionCreator.CallToActionType.NORMAL);
        }
        /**
         * Both actions are null in NULL_MAIN_BUTTON_SETTINGS, so the action to execute can reach
         * the click resolver as null.
         */
        private final LinkAction mLinkActionToExecute;
        private final LinkAction mLinkActionToDisplay;
        private IWatchOption mWatchOption;

        /** Constructs a HeroItemClickSettings where the LinkAction to associate with the Call To Action button is passed
         * in along with an explicit LinkAction to perform on Tile click
         *
         * @param linkToDisplay LinkAction to get the text to display on a Call To Action Button.
         * @param linkToExecute LinkAction to get the LinkActionType and to execute upon a click event.
         */
        public HeroItemClickSettings(@Nullable LinkAction linkToDisplay,
                             @Nullable LinkAction linkToExecute) {
            mLinkActionToExecute = linkToExecute;
            mLinkActionToDisplay = linkToDisplay;
        }

        /** Sets an optional watch option.
         *
         * @param watchOption The optional watch option.
         */
        public void setWatchOption(@Nonnull final IWatchOption watchOption) {
            // NULL_MAIN_BUTTON_SETTINGS is one shared static instance, so a watch option set on it
            // would be seen by every tile using it.
            mWatchOption = watchOption;
        }

        /**
         * Null until setWatchOption is called.
         */
        @Nullable
        public IWatchOption getWatchOption() {
            return mWatchOption;
        }

        @Nullable
        public LinkAction getLinkActionToExecute() {
            return mLinkActionToExecute;
        }

        /** Returns the text that should be displayed on a Call To Action implied by the Call To Action Link used to
         * construct this object
         *
         * @return Text to display on a Call To Action Button
         */
        @Nullable
        public String getLinkText() {
            // The display action is dereferenced directly, so call this only when shouldDisplay()
            // is true.
            return mLinkActionToDisplay.getLinkText();
        }

        /** Returns the CallToActionType that implies how a view on the Hero Tile should look when shown
         *
         * @return CallToActionType implied by this click setting
         */
        @Nullable
        public HeroCallToActionCreator.CallToActionType getCallToActionType() {
            // Same precondition as getLinkText(): shouldDisplay() must be true.
            return CALL_TO_ACTION_MAP.get(mLinkActionToDisplay.getType());
        }

        /** Returns true if this click setting has a LinkAction to display.
         *
         * @return true iff the LinkAction to display is not null
         */
        public boolean shouldDisplay() {
            return mLinkActionToDisplay != null;
        }
    }

    @VisibleForTesting
    public static class OwnershipModelFactory {
        @Nonnull
        public TitleOwnershipModel create(@Nonnull final Item item) {
            return new TitleOwnershipModel(item);
        }
    }

    /**
     * deriveOnClickSettings rewrites every type in this set to a detail-page launch for the
     * section's ASIN.
     */
    private static final EnumSet<LinkAction.LinkActionType> MORE_DETAILS_ACTIONS = EnumSet.of(
            LinkAction.LinkActionType.LAUNCH_ASIN_DETAIL_PAGE, LinkAction.LinkActionType.PURCHASE_ASIN,
            LinkAction.LinkActionType.WATCH_ASIN, LinkAction.LinkActionType.WATCH_ASIN_TRAILER);

    private final LinkActionResolver mLinkActionResolver;
    private final ImageMemoryConfig mImageMemoryConfig;
    private final NitroController mNitroController;

    @Inject
    public AsinBasedHeroTileCreator(@Nonnull final LinkActionResolver linkActionResolver, @Nullable Context context,
                                    @Nonnull final NitroController nitroController) {
        // Uses the process-wide ImageMemoryConfig; the package-private constructor lets tests
        // supply their own.
        this(linkActionResolver, ImageMemoryConfig.getInstance(), context, nitroController);
    }

    @VisibleForTesting
    AsinBasedHeroTileCreator(@Nonnull final LinkActionResolver linkActionResolver, @Nonnull final ImageMemoryConfig imageMemoryConfig,
                             @Nullable Context context,
                             @Nonnull final NitroController nitroController) {
        mLinkActionResolver = linkActionResolver;
        mImageMemoryConfig = imageMemoryConfig;
        mNitroController = nitroController;
    }

    /**
     * Creates a Hero tile view that represents the data provided.
     *
     * @param context the context.
     * @param tileData the tile data for this item
     * @param carouselCache the art cache.
     * @param heroArtLoadListener an optional load listener for hero art loads.
     * @param offlineTransitionFeature the feature used to enter offline mode on hero click
     * @return the Hero tile view.
     */
    @Nonnull
    public View create(@Nonnull final Context context, @Nonnull final AsinBasedHeroTileData tileData,
                       @Nonnull final CarouselCache carouselCache,
                       @Nullable final LoadEventListener heroArtLoadListener,
                       @Nonnull final OfflineTransitionFeature offlineTransitionFeature) {
        final Item item = tileData.getItem();
        final String heroTileRefTag = getHeroTileRefTag(tileData);
        final HeroTile heroTileView = createHeroTile(context, tileData);

        attachHeroArt(heroTileView, context, tileData, carouselCache, heroArtLoadListener);

        // Figure out what type of LinkAction is associated with this Hero Tile and create a HeroItemClickSettings
        // based on that.
        final LinkAction onClickLinkAction = tileData.getSection().getOnClickLinkAction();
        // Returns NULL_MAIN_BUTTON_SETTINGS when the section has no on-click action, and the
        // action to execute is then null.
        final HeroItemClickSettings onClickSettings = deriveOnClickSettings(onClickLinkAction, tileData.getSection());

        // Get the LinkAction that should control what is done when the Tile is clicked.
        final LinkAction onClick = onClickSettings.getLinkActionToExecute();

        // Create the click listener to do what is requested.
        final View.OnClickListener listener = mLinkActionResolver.newClickListenerForItem(onClick, item, offlineTransitionFeature);

        // setOnClickListener makes a view clickable, so setClickable(false) must come after it.
        // That keeps the listener attached while touches do not trigger it.
        heroTileView.setOnClickListener(listener);
        heroTileView.setClickable(false);

        RefMarkerUtils.setRefMarker(heroTileView, heroTileRefTag);

        // Nitro is set up only for sections with a non-empty ASIN.
        if (!Strings.isNullOrEmpty(tileData.getSection().getAsin())) {
            mNitroController.setUpForSipping(heroTileView, tileData.getSection().getAsin(), heroTileView.getHeroArtView());
        }

        return heroTileView;
    }

    /**
     * Determines the ref tag set for this ASIN based hero tile. A tile ref tag takes precedence over the section ref tag.
     * @return The hero tile ref tag.
     */
    private String getHeroTileRefTag(@Nonnull final AsinBasedHeroTileData tileData) {
        // Empty strings count as absent. When neither the tile nor the section has a ref tag, the
        // result is null.
        return Strings.isNullOrEmpty(tileData.getRefTag())
                ? Strings.emptyToNull(tileData.getSection().getRefTag())
                : tileData.getRefTag();
    }

    @Nonnull
    public IFileIdentifier getFileIdentifierForDisplayData(@Nonnull final AsinBasedHeroTileData displayData) {
        final String heroImageUrl = getHeroImageUrl(displayData);
        // Built from the same sized URL that attachHeroArt checks, so the cached art is keyed by
        // the URL at the tile's dimensions.
        return FileIdentifiers.valueOf(heroImageUrl, 0L);

    }

    @Nonnull
    private String getHeroImageUrl(@Nonnull final AsinBasedHeroTileData displayData) {
        final String sectionHeroImageUrl =
                displayData.getSection() != null ? displayData.getSection().getImageUrl() : null;
        final String itemHeroImageUrl =
                displayData.getItem() != null ? displayData.getItem().getHeroImageUrl() : null;
        // The section image takes precedence over the item's hero image, and empty strings count
        // as absent. When both are absent an empty string is returned.
        final String rawHeroImageUrl = !Strings.isNullOrEmpty(sectionHeroImageUrl) ? sectionHeroImageUrl
                : Strings.nullToEmpty(itemHeroImageUrl);
        if (rawHeroImageUrl.isEmpty()) {
            return rawHeroImageUrl;
        }

        // The scale factor for the HERO_CAROUSEL widget is applied to the requested width and
        // height when the fixed-size URL is built.
        final float resolutionFactor =
                mImageMemoryConfig.getImageResolutionFactor(ImageMemoryConfig.ImageWidget.HERO_CAROUSEL);
        final String fixedSizeImageUrl = ImageUrlUtils.getFixedSizeImageUrl(rawHeroImageUrl,
                displayData.getItemWidth(), displayData.getItemHeight(), resolutionFactor);
        return fixedSizeImageUrl;
    }

    @Nonnull
    private HeroTile createHeroTile(@Nonnull final Context context, @Nonnull final AsinBasedHeroTileData tileData) {
        final HeroTile heroTileView =
                (HeroTile) ProfiledLayoutInflater.from(context).inflate(R.layout.styled_hero_tile, null);
        heroTileView.setHeroArtDimensions(tileData.getItemWidth(), tileData.getItemHeight());
        final String description = tileData.getSection().getDescription();
        // Without a section description, use a placeholder so hero tile cells
        // populate the content description of the cell
        if (TextUtils.isEmpty(description)) {
            // A placeholder description, so the cell still gets a content description when the
            // section has none.
            AccessibilityUtils.setDescription(heroTileView, true, heroTileView.getContext().getString(R.string.description_will_generate));
        } else {
            AccessibilityUtils.setDescription(heroTileView, true, description);
        }

        return heroTileView;
    }

    /**
     * Clears only the drawable. The tile stays usable, and attachHeroArt can fill it again.
     */
    public void removeHeroArt(@Nonnull final HeroTile heroTile) {
        final BadgeableCoverView heroView = heroTile.getHeroArtView();
        heroView.setCoverDrawable(null);
    }

    public void attachHeroArt(@Nonnull final HeroTile heroTile, @Nullable final Context context, @Nonnull final AsinBasedHeroTileData tileData,
                              @Nonnull final CarouselCache carouselCache,
                              @Nullable final LoadEventListener heroArtLoadListener) {
        final String heroImageUrl = getHeroImageUrl(tileData);
        final boolean hasHeroArtUrl = !Strings.isNullOrEmpty(heroImageUrl);

        final BadgeableCoverView heroView = heroTile.getHeroArtView();

        // With no art URL, the caller's listener is still told the load finished so it is not left
        // waiting. The loading indicator is never shown.
        if (!hasHeroArtUrl) {
            if (heroArtLoadListener != null) {
                heroArtLoadListener.onLoad();
            }
        } else {
            // Hides the loading indicator before forwarding to the caller's listener.
            final LoadEventListener onHeroArtLoadListener = new LoadEventListener() {
                @Override
                public void onLoad() {
                    heroTile.setLoading(false);
                    if (heroArtLoadListener != null) {
                        heroArtLoadListener.onLoad();
                    }
                }
            };

            final IFileIdentifier fileId = getFileIdentifierForDisplayData(tileData);

            final ImageSizeSpec size = new ImageSizeSpec(tileData.getItemWidth(), tileData.getItemHeight());
            final HeroImageViewModel viewModel = new HeroImageViewModel(fileId, size);
            // False when the image is not yet in the cache. The listener then fires once the image
            // arrives.
            final boolean hasHeroArt = carouselCache.attachImageToGalleryChildViewIfAvailable(heroView, viewModel, onHeroArtLoadListener);
            // If the image isn't loaded at this point, show the loading indicator
            if (!hasHeroArt)
            {
                heroTile.setLoading(true);
            }
        }
    }

    /** Derive the settings to use for the button and click events.
     *
     * @param callToAction the call to action
     * @param section the section
     * @return the settings for the button click events or NULL_MAIN_BUTTON_SETTINGS if there should be no button
     */
    @Nonnull
    @VisibleForTesting
    HeroItemClickSettings deriveOnClickSettings(final @Nullable LinkAction callToAction, final AsinBasedHeroSection section) {
        // More-details types become a new LAUNCH_ASIN_DETAIL_PAGE action on the section's ASIN.
        // This action is used for both the button and the click, so purchase, watch and trailer
        // actions never run from here.
        final HeroItemClickSettings settings;
        if (callToAction == null) {
            settings = HeroItemClickSettings.NULL_MAIN_BUTTON_SETTINGS;
        } else {
            if (MORE_DETAILS_ACTIONS.contains(callToAction.getType())) {
                if (!(callToAction instanceof LinkToAsinBasedAction)) {
                    // Those types without an ASIN-based action give no button and a null click
                    // action.
                    DLog.warn("An unexpected type of LinkAction tried to create a link to 'More Details'");
                    settings = HeroItemClickSettings.NULL_MAIN_BUTTON_SETTINGS;
                } else {
                    // Builds a fresh action, so the configured LinkAction is never modified.
                    final LinkToAsinBasedAction linkToAsinBasedAction = new LinkToAsinBasedAction(LinkAction.LinkActionType.LAUNCH_ASIN_DETAIL_PAGE);
                    linkToAsinBasedAction.setAsin(section.getAsin());
                    settings = new HeroItemClickSettings(linkToAsinBasedAction, linkToAsinBasedAction);
                }
            } else {
                // Any other type is both shown and executed as configured.
                settings = new HeroItemClickSettings(callToAction, callToAction);
            }
        }

        return settings;
    }
}
