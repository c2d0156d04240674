package com.amazon.avod.xray.model;

import com.amazon.avod.clickstream.PageTypeIDSource;
import com.amazon.avod.imdb.IMDbParseUtilities;
import com.amazon.avod.imdb.xray.elements.XrayAppearance;
import com.amazon.avod.xray.XraySelectableType;
import com.amazon.avod.xray.XraySelection;
import com.amazon.avod.xray.listener.OnViewInStoreListener;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Appearances always use the ACTOR tile and are never marked as spoilers.
 */
public class XrayInSceneAppearanceViewModel extends XrayInSceneAbstractViewModel {

    private final XrayAppearance mAppearance;
    private final XrayImageViewModel mImageViewModel;
    private final XraySelection mSelection;
    private final String mClickstreamId;

    public XrayInSceneAppearanceViewModel(final @Nonnull XrayAppearance appearance,
                                          final @Nonnull XrayImageViewModel xrayImageViewModel,
                                          final int eventIndex) {
        // The isSpoiler flag is fixed at false for every appearance.
        super(InSceneViewModelType.ACTOR, eventIndex, false);
        mAppearance = Preconditions.checkNotNull(appearance);
        mImageViewModel = Preconditions.checkNotNull(xrayImageViewModel);
        // The selection and clickstream ids both come from the actor id and are computed once. The
        // appearance must have its actor at construction time.
        mSelection = new XraySelection(XraySelectableType.ACTOR, mAppearance.getActor().getId());
        mClickstreamId = IMDbParseUtilities.getNameConstantFromId(mAppearance.getActor().getId());
    }

    @Override
    public XraySelection getSelection() {
        return mSelection;
    }

    @Override
    public boolean equals(final Object o) {
        boolean result;

        if (o == this) {
            result = true;
        } else if (!(o instanceof XrayInSceneAppearanceViewModel)) {
            result = false;
        } else {
            final XrayInSceneAppearanceViewModel other = (XrayInSceneAppearanceViewModel) o;
            // Only the appearance is compared. The image view model and event index are ignored,
            // so the same appearance at two event indexes compares equal.
            result = Objects.equal(other.mAppearance, mAppearance);
        }

        return result;
    }
    
    @Override
    public int hashCode() {
        return Objects.hashCode(mAppearance);
    }

    @Override
    public CharSequence getPrimaryText() {
        return mAppearance.getActor().getName();
    }

    @Override
    public CharSequence getSecondaryText() {
        return mAppearance.getCharacterName();
    }

    @Override
    public String getRefMarkerPrefix() {
        // All appearance tiles share this fixed ref marker prefix.
        return "scn_bio_";
    }

    @Override
    public XrayImageViewModel getImageViewModel() {
        return mImageViewModel;
    }
    
    @Override
    public String toString() {
        return String.format("%s [appearance=%s]", super.toString(), mAppearance);
    }

    @Override
    public PageTypeIDSource getClickstreamIdSource() {
        return PageTypeIDSource.IMDB_CAST_ID;
    }

    @Override
    public String getClickstreamId() {
        return mClickstreamId;
    }

    @Override
    public OnViewInStoreListener getOnViewInStoreListener() {
        // Null means no View In Store row is shown. This matches the null store ref marker prefix
        // below.
        return null;
    }

    /**
     * Implementing classes should return the non-{@code null} target ID to be reported for clickstream purposes
     * that is associated with a store links for, for example, buying the item, if store links are provided.
     *
     * This method currently returns {@code null}, as no store links are provided for the appearance information view model.
     *
     * @return The non-{@code null} target ID to be reported for clickstream purposes that is associated with the
     * store links if {@link #getOnViewInStoreListener()} returns non-{@code null}, or {@code null} if no store links
     * are provided.
     */
    @Override
    public String getViewInStoreRefMarkerPrefix() {
        // The appearance/info view model doesn't have store links
        return null;
    }
}
