package com.amazon.avod.xray.model;

import com.amazon.avod.graphics.util.ImageSizeSpec;
import com.amazon.avod.graphics.views.models.ImageViewModel;
import com.amazon.avod.imdb.xray.XrayIndex;
import com.amazon.avod.imdb.xray.elements.XrayActor;
import com.amazon.avod.imdb.xray.elements.XrayAppearance;
import com.amazon.avod.imdb.xray.elements.XrayElement;
import com.amazon.avod.imdb.xray.events.XrayElementEvent;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Builds appearance view models from actor events, resolving the actor through the index.
 */
public class XrayAppearanceViewModelFactory {
    private final ImageViewModelFactory mImageViewModelFactory;

    public XrayAppearanceViewModelFactory() {
           this(new ImageViewModelFactory());
    }

    @VisibleForTesting
    XrayAppearanceViewModelFactory(final ImageViewModelFactory imageViewModelFactory) {
        this.mImageViewModelFactory = imageViewModelFactory;
    }

    /**
     * Construct an {@link XrayAppearanceViewModel} by properly configuring an {@link XrayAppearance}
     * to be represented by it.
     * @param index Xray index representing the metadata for the cast and crew.
     * @param actorEvent an actor event which contains the character name to be played in the appearance
     * @param imageSize specific size and format of the image to be rendered.
     * @return    view Model of an x-ray appearance, or <code>null</code> if the actor id
     *            provided by the actor event cannot be found within the index.
     */
    @Nullable
    public XrayAppearanceViewModel create(@Nonnull final XrayIndex index,
                                          @Nonnull final XrayElementEvent actorEvent,
                                          @Nonnull final ImageSizeSpec imageSize) {
        Preconditions.checkNotNull(index, "XrayIndex cannot be null.");
        Preconditions.checkNotNull(actorEvent, "XrayElementEvent cannot be null.");
        Preconditions.checkNotNull(imageSize, "ImageSizeSpec cannot be null.");

        /* look up appearance details using the index */
        final XrayActor actor = (XrayActor)index.getElement(XrayElement.XrayElementType.ACTOR, actorEvent.getElementId());
        // An actor id not in the index is logged and yields null, so callers must handle a null
        // result.
        if (actor == null) {
            DLog.warnf("Could not find actor with id %s", actorEvent.getElementId());
            return null;
        }
        // The character name comes from the event. The actor comes from the index.
        final XrayAppearance appearance = new XrayAppearance(actor, actorEvent.getCharacterName());

        /* construct view model */
        final ImageViewModel imageViewModel = this.mImageViewModelFactory.createTrustedImage(appearance.getActor().getImageData(), imageSize);
        // The image is built from the appearance's actor through createTrustedImage, so it is
        // never flagged as adult content.
        return new XrayAppearanceViewModel(appearance, imageViewModel);
    }
}
