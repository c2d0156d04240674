package com.amazon.avod.xray.model;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.PageTypeIDSource;
import com.amazon.avod.graphics.views.models.ImageViewModel;
import com.amazon.avod.imdb.IMDbParseUtilities;
import com.amazon.avod.imdb.xray.elements.MusicProduct;
import com.amazon.avod.imdb.xray.elements.XrayElement;
import com.amazon.avod.imdb.xray.events.XrayElementEvent;
import com.amazon.avod.imdb.xray.events.XrayEvent;
import com.amazon.avod.xray.XraySelectableType;
import com.amazon.avod.xray.XraySelection;
import com.amazon.avod.xray.XraySelectionSource;
import com.amazon.avod.xray.listener.OnViewInStoreListener;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Contains the raw data needed to display the Xray Music View.
 */
public class XrayMusicViewModel extends XrayImageViewModel implements XraySelectionSource {
    private final XrayElement mElement;
    private final XrayElementEvent mEvent;
    private final String mTitle;
    private final String mDescription;
    private final String mBuyButtonText;
    private final OnViewInStoreListener mOnViewInStoreListener;
    private final MusicProduct mProduct;
    private final XraySelection mSelection;
    private final String mMusicViewModelId;

    /**
     * XrayMusicViewModel constructor.
     *
     * @param musicViewModelId   The ID of this view model, should be unique per element
     * @param element            The element represented by this view model. Will be used as identifier
     * @param title              Title of the album or track
     * @param description        Description indicating the music type
     * @param buyButtonText      Text on the buy button.
     * @param product            The product of this view model
     * @param event              The event represented by this view model, if any
     * @param onBuyButtonClick   Listener instance for the buy button
     * @param productImageModel  ImageViewModel instance for product image
     */
    public XrayMusicViewModel(@Nonnull final String musicViewModelId,
                              @Nonnull final XrayElement element,
                              @Nonnull final String title,
                              @Nullable final String description,
                              @Nullable final String buyButtonText,
                              @Nullable final MusicProduct product,
                              @Nullable final XrayElementEvent event,
                              @Nullable final OnViewInStoreListener onBuyButtonClick,
                              @Nonnull final ImageViewModel productImageModel) {
        super(productImageModel);

        mMusicViewModelId = Preconditions.checkNotNull(musicViewModelId);
        mElement = Preconditions.checkNotNull(element);
        mTitle = Preconditions.checkNotNull(title);
        mEvent = event;
        mOnViewInStoreListener = onBuyButtonClick;
        mDescription = description;
        mProduct = product;
        mBuyButtonText = buyButtonText;

        // The selection reuses the model id, so two models with the same id select the same item.
        mSelection = new XraySelection(XraySelectableType.MUSIC, mMusicViewModelId);
    }

    /**
     * @return The ID for this view model, should be unique per {@link XrayElement}.
     */
    public String getModelId() {
        return mMusicViewModelId;
    }

    /**
     * @return The Xray element represented by this view model
     */
    @Nonnull
    public XrayElement getElement() {
        return mElement;
    }

    /**
     * @return The Xray event represented by this view model, null if the model is not displayed in scene lane.
     */
    @Nullable
    public XrayEvent getEvent() {
        return mEvent;
    }

    /**
     * @return The Title for the music view
     */
    @Nonnull
    public String getTitle() {
        return mTitle;
    }

    /**
     * This is always the music placeholder, whatever product or image the model holds.
     */
    @Override
    public int getPlaceholderResourceId() {
        return R.drawable.no_music;
    }

    /**
     * Obtains the artist name.
     *
     * @return Name of the artist
     */
    @Nullable
    public String getArtistName() {
        // Artist and format come from the product. Both are null when the model has no product.
        return (mProduct == null) ? null : mProduct.getArtistDisplayName();
    }

    /**
     * Obtain the product format.
     *
     * @return {@link com.amazon.avod.imdb.xray.elements.MusicProduct.MusicCatalogFormat}
     */
    @Nullable
    public MusicProduct.MusicCatalogFormat getFormat() {
        return (mProduct == null) ? null : mProduct.getFormat();
    }

    /**
     * The onClickListener for the buy button.
     *
     * @return {@link OnViewInStoreListener}.
     */
    @Nullable
    public OnViewInStoreListener getOnViewInStoreListener() {
        return mOnViewInStoreListener;
    }

    /**
     * @return description of the music view
     */
    @Nullable
    public String getDescription() {
        return mDescription;
    }

    /**
     * @return Text on the Buy button
     */
    @Nullable
    public String getBuyButtonText() {
        return mBuyButtonText;
    }

    @Override
    public XraySelection getSelection() {
        return mSelection;
    }

    @Override
    public PageTypeIDSource getClickstreamIdSource() {
        return PageTypeIDSource.IMDB_SOUNDTRACK_ID;
    }

    @Override
    public String getClickstreamId() {
        // This is the last const of the element's composite id, not the model id. Every model for
        // one element reports the same clickstream id.
        return IMDbParseUtilities.getLastConstFromCompositeId(mElement.getId());
    }

    /**
     * Equality looks only at the element. Models for the same element with different events, ids
     * or products compare equal.
     */
    @Override
    public boolean equals(final Object obj) {
        final boolean result;

        if (obj == this) {
            result = true;
        } else if (!(obj instanceof XrayMusicViewModel)) {
            result = false;
        } else {
            final XrayMusicViewModel that = (XrayMusicViewModel)obj;
            result = Objects.equal(that.getElement(), this.getElement());
        }

        return result;
    }

    @Override
    public int hashCode() {
        // Hashes the element alone to stay consistent with equals.
        return Objects.hashCode(this.getElement());
    }

    @Override
    public String toString() {
        return String.format("%s [music=%s]", super.toString(), mElement);
    }

    /**
     * Enum to indicate product type
     *
     */
    public enum ProductType {
        ALBUM,
        TRACK
    }
}
