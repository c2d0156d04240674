package com.amazon.avod.xray.model;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.PageTypeIDSource;
import com.amazon.avod.graphics.views.models.ImageViewModel;
import com.amazon.avod.imdb.IMDbParseUtilities;
import com.amazon.avod.imdb.xray.elements.XrayCharacter;
import com.amazon.avod.xray.XraySelectableType;
import com.amazon.avod.xray.XraySelection;
import com.amazon.avod.xray.XraySelectionSource;
import com.google.common.base.Objects;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/*
 * Represents a character to be rendered from the model
 */
public class XrayCharacterViewModel extends XrayImageViewModel implements XraySelectionSource {
    /**
     * Equality and hashing use only this character, not the images or the related links.
     */
    private final XrayCharacter mCharacter;
    private final List<XrayLinkViewModel> mRelatedActorLinks;
    private final XraySelection mSelection;

    public XrayCharacterViewModel(@Nonnull final XrayCharacter character, @Nonnull final ImageViewModel imageViewModel,
                                  @Nullable final ImageViewModel relatedImageViewModel) {
        super(imageViewModel, relatedImageViewModel);
        this.mCharacter = character;
        // Keeps links in insertion order. Duplicates are not filtered.
        this.mRelatedActorLinks = Lists.newLinkedList();
        // The selection is built once from the character id, and getSelection always returns this
        // same instance.
        this.mSelection = new XraySelection(XraySelectableType.CHARACTER, this.mCharacter.getId());
    }

    /*
     * Adds a link which refers to an actor which has played this character before
     */
    public void addRelatedActorLink(@Nonnull final XrayLinkViewModel relatedActorLink) {
        this.mRelatedActorLinks.add(relatedActorLink);
    }

    // Return a collection of linked actors related by this character.
    @Nonnull
    public Collection<XrayLinkViewModel> getRelatedActorLinks() {
        // Returns the backing list itself, so links added later are visible through it.
        return this.mRelatedActorLinks;
    }

    // Return the {@link XrayCharacter} currently managed by this view model.
    @Nonnull
    public XrayCharacter getCharacter() {
        return this.mCharacter;
    }

    @Override
    public int getPlaceholderResourceId() {
        return R.drawable.no_person;
    }

    /**
     * Returns the selection referring to the character of this
     * <code>XrayCharacterViewModel</code>
     * @return the character selection
     */
    @Override
    public XraySelection getSelection() {
        return this.mSelection;
    }

    @Override
    public PageTypeIDSource getClickstreamIdSource() {
        // Uses the character id source, unlike the actor and appearance models, which report cast
        // ids.
        return PageTypeIDSource.IMDB_CHARACTER_ID;
    }

    @Override
    public String getClickstreamId() {
        // Derived from the character id, paired with the character id source.
        return IMDbParseUtilities.getCharacterConstantFromId(this.mCharacter.getId());
    }

    @Override
    public boolean equals(final Object obj) {
        // Two models of the same character are equal even when their images or related actor links
        // differ.
        return (obj == this) ? true
                : (!(obj instanceof XrayCharacterViewModel)) ? false
                        : Objects.equal(((XrayCharacterViewModel)obj).getCharacter(), getCharacter());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getCharacter());
    }

    @Override
    public String toString() {
        // Appends the character to the superclass description.
        return String.format("%s [character=%s]", super.toString(), this.mCharacter);
    }
}
