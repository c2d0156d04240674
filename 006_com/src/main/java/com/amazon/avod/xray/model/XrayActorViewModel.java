/*
 * Wraps an XrayActor as a selectable view model backed by images. It carries the actor's own
 * image, an optional related image, a growing list of links to related characters, and a fixed
 * ACTOR selection built from the actor's id. Clickstream reporting uses the IMDb cast source with
 * a name constant made from the same id. Equality and hashing depend only on the actor, so two
 * view models for equal actors compare equal whatever their images or links.
 */
package com.amazon.avod.xray.model;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.PageTypeIDSource;
import com.amazon.avod.graphics.views.models.ImageViewModel;
import com.amazon.avod.imdb.IMDbParseUtilities;
import com.amazon.avod.imdb.xray.elements.XrayActor;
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
 * Represents an actor to be rendered from the model
 */
public class XrayActorViewModel extends XrayImageViewModel implements XraySelectionSource {
    private final XrayActor mActor;
    /**
     * Kept in insertion order; the factory adds one link for each related character, in the
     * actor's order.
     */
    private final List<XrayLinkViewModel> mRelatedCharacterLinks;
    private final XraySelection mSelection;

    public XrayActorViewModel(@Nonnull final XrayActor actor, @Nonnull final ImageViewModel imageViewModel,
                              @Nullable final ImageViewModel relatedImageViewModel) {
        super(imageViewModel, relatedImageViewModel);
        this.mActor = actor;
        this.mRelatedCharacterLinks = Lists.newLinkedList();
        // Built once from the actor id; the actor field is final, so the selection never changes
        // afterwards.
        this.mSelection = new XraySelection(XraySelectableType.ACTOR, this.mActor.getId());
    }

    /*
     * Adds a link which refers to a character which is related to the actor (maybe the actor also
     * appeared as this character).
     */
    public void addRelatedCharacterLink(@Nonnull final XrayLinkViewModel relatedCharacterLink) {
        this.mRelatedCharacterLinks.add(relatedCharacterLink);
    }

    // Return a collection of linked characters related to this actor.
    @Nonnull
    public Collection<XrayLinkViewModel> getRelatedCharacterLinks() {
        // Returns the internal list itself, not a copy, so links added later show up through it
        // and changes made by callers reach this view model.
        return this.mRelatedCharacterLinks;
    }

    // Return the {@link XrayActor} currently managed by this view model.
    @Nonnull
    public XrayActor getActor() {
        return this.mActor;
    }

    @Override
    public int getPlaceholderResourceId() {
        return R.drawable.no_person;
    }

    @Override
    public XraySelection getSelection() {
        return this.mSelection;
    }

    @Override
    public PageTypeIDSource getClickstreamIdSource() {
        return PageTypeIDSource.IMDB_CAST_ID;
    }

    @Override
    public String getClickstreamId() {
        return IMDbParseUtilities.getNameConstantFromId(this.mActor.getId());
    }

    @Override
    public boolean equals(final Object obj) {
        return (obj == this) ? true
                : (!(obj instanceof XrayActorViewModel)) ? false :
                  Objects.equal(((XrayActorViewModel)obj).getActor(), getActor());
    }

    @Override
    public int hashCode() {
        // Hashes the actor alone to stay consistent with equals.
        return Objects.hashCode(getActor());
    }

    @Override
    public String toString() {
        return String.format("%s [actor=%s]", super.toString(), this.mActor);
    }
}
