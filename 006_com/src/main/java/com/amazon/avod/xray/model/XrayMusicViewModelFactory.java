/*
 * Builds XrayMusicViewModel instances for soundtrack albums and for in-scene music tracks.
 * Description and buy button text are resolved from resource strings according to the product's
 * catalog format and product type. The album path returns null unless the album's product is valid
 * for the marketplace. The track path returns a model in both of its branches, falling back to the
 * track name with no description, buy text or listener when no product is found. Track models take
 * an id generated from the music id and event start time, while album models use the soundtrack
 * id. The public constructor builds the store listener factory from the asset id.
 */
package com.amazon.avod.xray.model;

import android.content.Context;

import com.amazon.avod.R;
import com.amazon.avod.graphics.util.ImageSizeSpec;
import com.amazon.avod.graphics.views.models.ImageViewModel;
import com.amazon.avod.identity.MarketplaceManager;
import com.amazon.avod.imdb.IMDbImageData;
import com.amazon.avod.imdb.xray.elements.MusicProduct;
import com.amazon.avod.imdb.xray.elements.XrayMusic;
import com.amazon.avod.imdb.xray.elements.XraySoundtrackAlbum;
import com.amazon.avod.imdb.xray.events.XrayElementEvent;
import com.amazon.avod.playbackclient.launcher.ExternalStoreLauncher;
import com.amazon.avod.xray.listener.OnViewInStoreListener;
import com.amazon.avod.xray.util.XraySelectionUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Factory for XrayMusicViewModel instances.
 */
public class XrayMusicViewModelFactory {

    /**
     * Named nulls keep the argument positions readable in the no-product constructor call below.
     */
    private static final IMDbImageData NO_IMAGE_DATA = null;
    private static final String  NO_DESCRIPTION = null;
    private static final String NO_BUY_BUTTON_TEXT = null;
    private final ImageViewModelFactory mImageViewModelFactory;

    private final Context mContext;
    private final MarketplaceManager mMarketplaceManager;
    private final OnViewInStoreListener.Factory mOnViewInStoreListenerFactory;


    /**
     * Constructor
     * @param assetId asset id of the current title
     */
    public XrayMusicViewModelFactory(@Nonnull final Context context,
                                     @Nonnull final MarketplaceManager marketplaceManager,
                                     @Nonnull final String assetId) {
        // The null checks run while the arguments are evaluated, left to right, so context is
        // checked before it reaches ExternalStoreResolver.
        this(Preconditions.checkNotNull(context), Preconditions.checkNotNull(marketplaceManager),
                new OnViewInStoreListener.Factory(new ExternalStoreLauncher.ExternalStoreResolver(context),
                        new ExternalStoreLauncher(Preconditions.checkNotNull(assetId), marketplaceManager)),
                new ImageViewModelFactory());
    }

    /**
     * Unlike the public constructor, this one stores its arguments without null checks.
     */
    @VisibleForTesting
    XrayMusicViewModelFactory(final Context context,
                              final MarketplaceManager marketplaceManager,
                              final OnViewInStoreListener.Factory onViewInStoreListenerFactory,
                              final ImageViewModelFactory imageViewModelFactory) {
        mContext = context;
        mMarketplaceManager = marketplaceManager;
        mOnViewInStoreListenerFactory = onViewInStoreListenerFactory;
        mImageViewModelFactory = imageViewModelFactory;
    }

    /**
     * Creates an instance for a soundtrack album.
     *
     * @param soundtrack the XraySoundtrackAlbum instance the {@link ImageViewModel} will represent
     * @param imageSizeSpec the exact dimensions to which the {@link ImageViewModel} will be resized
     * @return an {@link XrayMusicViewModel} instance for the album, or null if its product is not
     *         valid for the current marketplace.
     */
    @Nullable
    public XrayMusicViewModel createFrom(@Nonnull final XraySoundtrackAlbum soundtrack,
                                         @Nonnull final ImageSizeSpec imageSizeSpec) {
        Preconditions.checkNotNull(soundtrack);
        Preconditions.checkNotNull(imageSizeSpec);

        XrayMusicViewModel result = null;
        final MusicProduct productToDisplay = soundtrack.getMusicProduct();
        // When the product is not valid for the marketplace, result stays null and the product is
        // never dereferenced.
        if (XrayViewModelUtil.isProductMarketplaceValid(productToDisplay, mMarketplaceManager)) {
            final ImageViewModel productImageModel =
                    mImageViewModelFactory.createTrustedImage(
                            productToDisplay.getImageData(), imageSizeSpec);

            // Album models have no event because they are not tied to a scene. Passing true for
            // isSoundtrack makes the buy text the buy-album string whatever the format.
            result = new XrayMusicViewModel(
                    soundtrack.getId(),
                    soundtrack,
                    productToDisplay.getAlbumTitle(),
                    getContentDescription(productToDisplay.getFormat(), XrayMusicViewModel.ProductType.ALBUM),
                    getBuyButtonText(productToDisplay.getFormat(), XrayMusicViewModel.ProductType.ALBUM, true),
                    productToDisplay,
                    null,
                    mOnViewInStoreListenerFactory.createFrom(productToDisplay, XrayMusicViewModel.ProductType.ALBUM),
                    productImageModel);
        }
        return result;
    }

    /**
     * Creates an instance for a music element.
     *
     * @param music element to create a view model
     * @param imageSizeSpec target image size
     * @param event the event in which the music appears
     * @return an {@link XrayMusicViewModel} instance for the track. Without a product for the
     *         current marketplace, it has no description, buy button text or store listener.
     */
    @Nullable
    public XrayMusicViewModel createFrom(@Nonnull final XrayMusic music,
                                         @Nonnull final ImageSizeSpec imageSizeSpec,
                                         @Nonnull final XrayElementEvent event) {
        // The event is not checked, but its start time is read in both branches, so a null event
        // fails there.
        Preconditions.checkNotNull(music);
        Preconditions.checkNotNull(imageSizeSpec);

        XrayMusicViewModel result;
        // A null product selects the bare branch: track name only, no listener, and an image built
        // from null data.
        MusicProduct productToDisplay = XrayViewModelUtil.getMusicProduct(music, mMarketplaceManager);
        if (productToDisplay == null) {
            final ImageViewModel productImageModel =
                    mImageViewModelFactory.createTrustedImage(NO_IMAGE_DATA, imageSizeSpec);
            // The selection id combines the music id with the event start time, so one track in
            // two events gets two ids.
            result = new XrayMusicViewModel(
                    XraySelectionUtils.generateSelectionId(music.getId(), event.getStartTime()),
                    music,
                    music.getTrackName(),
                    NO_DESCRIPTION,
                    NO_BUY_BUTTON_TEXT,
                    productToDisplay,
                    event,
                    null,
                    productImageModel);
        } else {
            // With a product, the image, description, buy text and listener all come from it,
            // typed as a TRACK.
            final ImageViewModel productImageModel =
                    mImageViewModelFactory.createTrustedImage(productToDisplay.getImageData(), imageSizeSpec);
            result = new XrayMusicViewModel(
                    XraySelectionUtils.generateSelectionId(music.getId(), event.getStartTime()),
                    music,
                    music.getTrackName(),
                    getContentDescription(productToDisplay.getFormat(), XrayMusicViewModel.ProductType.TRACK),
                    getBuyButtonText(productToDisplay.getFormat(), XrayMusicViewModel.ProductType.TRACK, false),
                    productToDisplay,
                    event,
                    mOnViewInStoreListenerFactory.createFrom(productToDisplay, XrayMusicViewModel.ProductType.TRACK),
                    productImageModel);
        }
        return result;
    }

    /**
     * Checks run in order: a soundtrack wins, then CD format, then ALBUM type, else song. A CD
     * track gives the buy-CD string, and a digital track gives the buy-song string. A null format
     * reaches format.equals and throws unless isSoundtrack is true.
     */
    private String getBuyButtonText(final MusicProduct.MusicCatalogFormat format,
                                    final XrayMusicViewModel.ProductType productType, boolean isSoundtrack) {
        if (isSoundtrack) {
            return mContext.getString(R.string.xray_music_buy_album);
        } else if (format.equals(MusicProduct.MusicCatalogFormat.CD)) {
            return mContext.getString(R.string.xray_music_buy_cd);
        } else if (productType.equals(XrayMusicViewModel.ProductType.ALBUM)) {
            return mContext.getString(R.string.xray_music_buy_album);
        } else {
            return mContext.getString(R.string.xray_music_buy_song);
        }
    }

    /**
     * Resolves the base string, then wraps any non-TRACK result in the soundtrack format. For
     * example, ALBUM with DIGITAL gives the mp3-album string passed through String.format, while
     * TRACK returns the base string unwrapped.
     */
    private String getContentDescription(final MusicProduct.MusicCatalogFormat format,
                                         final XrayMusicViewModel.ProductType productType) {
        int base = getBaseDescriptionId(format, productType);
        String result = mContext.getString(base);
        if (!productType.equals(XrayMusicViewModel.ProductType.TRACK)) {
            // non-track descriptions are wrapped in the soundtrack description format
            String soundtrack = mContext.getString(R.string.xray_music_soundtrack_description_format);
            result = String.format(soundtrack, result);
        }
        return result;
    }

    /**
     * CD wins regardless of product type. Otherwise DIGITAL picks the mp3 variant for the album or
     * track. DIGITAL.equals is null-safe, but the CD check before it is not.
     */
    private static int getBaseDescriptionId(MusicProduct.MusicCatalogFormat format,
                                            XrayMusicViewModel.ProductType productType) {
        if (format.equals(MusicProduct.MusicCatalogFormat.CD)) {
            return R.string.xray_music_audio_cd;
        } else if (productType.equals(XrayMusicViewModel.ProductType.ALBUM)) {
            return MusicProduct.MusicCatalogFormat.DIGITAL.equals(format) ? R.string.xray_music_mp3_album : R.string.xray_music_album;
        }
        return MusicProduct.MusicCatalogFormat.DIGITAL.equals(format) ? R.string.xray_music_mp3_track : R.string.xray_music_track;
    }
}
