/*
 * Wraps an XrayAppearance, an actor paired with a character name, as a selectable view model with
 * a single image. Selection and clickstream reporting both point at the appearance's actor, so
 * choosing an appearance selects that actor under the IMDb cast source, just as an actor view
 * model does. Equality and hashing rest only on the appearance.
 */
package com.amazon.avod.xray.model;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.PageTypeIDSource;
import com.amazon.avod.graphics.views.models.ImageViewModel;
import com.amazon.avod.imdb.IMDbParseUtilities;
import com.amazon.avod.imdb.xray.elements.XrayAppearance;
import com.amazon.avod.xray.XraySelectableType;
import com.amazon.avod.xray.XraySelection;
import com.amazon.avod.xray.XraySelectionSource;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/*
 * Represents an actor's appearance to be rendered from the model
 */
public class XrayAppearanceViewModel extends XrayImageViewModel implements XraySelectionSource {
    private final XrayAppearance mAppearance;
    private final XraySelection mSelection;

    public XrayAppearanceViewModel(@Nonnull final XrayAppearance appearance,
                                   @Nonnull final ImageViewModel imageViewModel) {
        super(imageViewModel);
        // The null check runs before the appearance is dereferenced for the selection on the next
        // line; the image view model is not checked here.
        this.mAppearance = Preconditions.checkNotNull(appearance);
        this.mSelection = new XraySelection(XraySelectableType.ACTOR, this.mAppearance.getActor().getId());
    }

    /**
     * Returns the {@link XrayAppearance} representing this <code>XrayAppearanceViewModel</code>.
     * @return view model's {@link XrayAppearance} representation
     */
    @Nonnull
    public XrayAppearance getAppearance() {
        return this.mAppearance;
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
        // Uses the same actor id as the selection, turned into a name constant for the
        // clickstream.
        return IMDbParseUtilities.getNameConstantFromId(this.mAppearance.getActor().getId());
    }

    @Override
    public boolean equals(final Object obj) {
        // Uses instanceof, so an instance of a subclass holding an equal appearance also compares
        // equal.
        return (obj == this) ? true
                : (!(obj instanceof XrayAppearanceViewModel)) ? false :
                  Objects.equal(((XrayAppearanceViewModel)obj).getAppearance(), getAppearance());
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing the appearance alone.
        return Objects.hashCode(getAppearance());
    }

    @Override
    public String toString() {
        return String.format("%s [appearance=%s]", super.toString(), this.mAppearance);
    }
}
