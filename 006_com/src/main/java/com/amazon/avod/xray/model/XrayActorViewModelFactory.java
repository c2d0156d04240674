/*
 * Builds an XrayActorViewModel from an actor and the X-ray index. The actor's own image and a
 * related-character image come from the trusted path of ImageViewModelFactory, and each related
 * character becomes a link. The index is walked twice over the same related characters: once to
 * pick the related image and once to resolve the link selections. The injected image factory is
 * kept for the life of this object, and the no-argument constructor supplies a default one.
 */
package com.amazon.avod.xray.model;

import com.amazon.avod.graphics.util.ImageSizeSpec;
import com.amazon.avod.graphics.views.models.ImageViewModel;
import com.amazon.avod.imdb.xray.XrayIndex;
import com.amazon.avod.imdb.xray.elements.RelatedCharacter;
import com.amazon.avod.imdb.xray.elements.XrayActor;
import com.amazon.avod.imdb.xray.elements.XrayCharacter;
import com.amazon.avod.imdb.xray.elements.XrayElement;
import com.amazon.avod.xray.XraySelectableType;
import com.amazon.avod.xray.XraySelection;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class XrayActorViewModelFactory {
    private final ImageViewModelFactory mImageViewModelFactory;

    public XrayActorViewModelFactory() {
        this(new ImageViewModelFactory());
    }

    @VisibleForTesting
    XrayActorViewModelFactory(final ImageViewModelFactory imageViewModelFactory) {
        this.mImageViewModelFactory = imageViewModelFactory;
    }

    /*
     * Create an XrayActorViewModel from an XrayActor and an XrayIndex
     * XrayIndex is needed to find related characters
     */
    public XrayActorViewModel create(@Nonnull final XrayIndex index,
                                     @Nonnull final XrayActor actor,
                                     @Nonnull final ImageSizeSpec imageSize) {
        Preconditions.checkNotNull(index, "XrayIndex cannot be null.");
        Preconditions.checkNotNull(actor, "XrayActor cannot be null.");
        Preconditions.checkNotNull(imageSize, "ImageSizeSpec cannot be null.");

        // The trusted path marks the image as not adult content.
        final ImageViewModel imageViewModel = this.mImageViewModelFactory.createTrustedImage(actor.getImageData(), imageSize);
        final ImageViewModel relatedImageViewModel = createRelatedImageViewModel(index, actor, imageSize);

        final XrayActorViewModel actorViewModel = new XrayActorViewModel(actor, imageViewModel, relatedImageViewModel);

        // Example: related characters A (absent from the index), B and C (both present) give three
        // links in that order, A with a null selection and B and C with CHARACTER selections; the
        // related image above comes from B.
        for (final RelatedCharacter relatedCharacter : actor.getRelatedCharacters()) {
            final XrayCharacter character =
                (XrayCharacter)index.getElement(XrayElement.XrayElementType.CHARACTER, relatedCharacter.getId());

            // Characters missing from the index get a link without a selection
            final XraySelection selection =
                    (character != null) ? new XraySelection(XraySelectableType.CHARACTER, character.getId()) : null;

            // The link label comes from the related-character entry, not from the index, so
            // characters missing from the index still get a name.
            final XrayLinkViewModel relatedName = new XrayLinkViewModel(relatedCharacter.getDisplayName(), selection);

            actorViewModel.addRelatedCharacterLink(relatedName);
        }
        return actorViewModel;
    }

    /*
     * Takes the image of the first related character found in the index, if any.
     */
    @Nullable
    private ImageViewModel createRelatedImageViewModel(@Nonnull final XrayIndex index,
                                                       @Nonnull final XrayActor actor,
                                                       @Nonnull final ImageSizeSpec imageSize) {
        Preconditions.checkNotNull(index, "XrayIndex cannot be null.");
        Preconditions.checkNotNull(actor, "XrayActor cannot be null.");
        Preconditions.checkNotNull(imageSize, "ImageSizeSpec cannot be null.");

        // Returns as soon as one character resolves; when none resolves or the list is empty the
        // result is null, which the actor view model accepts.
        for (final RelatedCharacter relatedCharacter : actor.getRelatedCharacters()) {
            final XrayCharacter character =
                    (XrayCharacter) index.getElement(XrayElement.XrayElementType.CHARACTER, relatedCharacter.getId());

            if (character != null) {
                return this.mImageViewModelFactory.createTrustedImage(character.getImageData(), imageSize);
            }
        }
        return null;
    }

}
