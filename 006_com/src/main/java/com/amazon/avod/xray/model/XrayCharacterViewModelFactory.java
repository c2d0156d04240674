/*
 * Builds an XrayCharacterViewModel from a character and the X-ray index. The character's own image
 * and one related-actor image are made through the trusted path of ImageViewModelFactory. Each
 * actor id on the character that resolves in the index becomes a link. The related image and the
 * links both come from walking the same actor ids, once each. Unlike the actor factory, ids
 * missing from the index are dropped rather than linked without a selection.
 */
package com.amazon.avod.xray.model;

import com.amazon.avod.graphics.util.ImageSizeSpec;
import com.amazon.avod.graphics.views.models.ImageViewModel;
import com.amazon.avod.imdb.xray.XrayIndex;
import com.amazon.avod.imdb.xray.elements.XrayActor;
import com.amazon.avod.imdb.xray.elements.XrayCharacter;
import com.amazon.avod.imdb.xray.elements.XrayElement;
import com.amazon.avod.xray.XraySelectableType;
import com.amazon.avod.xray.XraySelection;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class XrayCharacterViewModelFactory {
    private final ImageViewModelFactory mImageViewModelFactory;

    public XrayCharacterViewModelFactory() {
        this(new ImageViewModelFactory());
    }

    @VisibleForTesting
    XrayCharacterViewModelFactory(final ImageViewModelFactory imageViewModelFactory) {
        // Tests can inject an image factory here; the public constructor passes a new default one.
        this.mImageViewModelFactory = imageViewModelFactory;
    }

    /*
     * Create an XrayCharacterViewModel from an XrayCharacter and an XrayIndex
     * (needed for finding actors that have performed as this character)
     */
    public XrayCharacterViewModel create(@Nonnull final XrayIndex index,
                                         @Nonnull final XrayCharacter character,
                                         @Nonnull final ImageSizeSpec imageSize) {
        Preconditions.checkNotNull(index, "XrayIndex cannot be null.");
        Preconditions.checkNotNull(character, "XrayCharacter cannot be null.");
        Preconditions.checkNotNull(imageSize, "ImageSizeSpec cannot be null.");

        final ImageViewModel imageViewModel = this.mImageViewModelFactory.createTrustedImage(character.getImageData(), imageSize);
        final ImageViewModel relatedImageViewModel = createRelatedImageViewModel(index, character, imageSize);

        final XrayCharacterViewModel characterViewModel =
                new XrayCharacterViewModel(character, imageViewModel, relatedImageViewModel);

        // Example: actor ids x (absent), y and z (present) give two links, y then z, each labelled
        // with the actor's name from the index and carrying an ACTOR selection; the related image
        // comes from y.
        for (final String actorId : character.getActorIds()) {
            final XrayActor relatedActor = (XrayActor)index.getElement(XrayElement.XrayElementType.ACTOR, actorId);

            // Actors missing from the index get no link
            if (relatedActor != null) {
                final XraySelection selection = new XraySelection(XraySelectableType.ACTOR, relatedActor.getId());
                // The label is read from the resolved actor, so a link needs the index entry to
                // exist.
                final XrayLinkViewModel relatedName = new XrayLinkViewModel(relatedActor.getName(), selection);
                characterViewModel.addRelatedActorLink(relatedName);
            }
        }

        return characterViewModel;
    }

    /*
     * Takes the image of the first related actor found in the index, if any.
     */
    @Nullable
    private ImageViewModel createRelatedImageViewModel(@Nonnull final XrayIndex index,
                                                       @Nonnull final XrayCharacter character,
                                                       @Nonnull final ImageSizeSpec imageSize) {
        Preconditions.checkNotNull(index, "XrayIndex cannot be null.");
        Preconditions.checkNotNull(character, "XrayCharacter cannot be null.");
        Preconditions.checkNotNull(imageSize, "ImageSizeSpec cannot be null.");

        // Stops at the first id the index resolves; an empty id list, or one with no ids that
        // resolve, gives null, which the character view model accepts as its related image.
        for (final String actorId : character.getActorIds()) {
            final XrayActor relatedActor = (XrayActor)index.getElement(XrayElement.XrayElementType.ACTOR, actorId);
            if (relatedActor != null) {
                return this.mImageViewModelFactory.createTrustedImage(relatedActor.getImageData(), imageSize);
            }
        }
        return null;
    }

}
