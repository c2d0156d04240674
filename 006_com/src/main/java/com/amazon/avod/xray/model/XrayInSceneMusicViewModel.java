/*
 * Turns one music element from an X-Ray element event into an in-scene list row. The title is the
 * primary text, and the optional product supplies the artist display name as secondary text. The
 * image view model is required, while the store listener may be absent. As with other in-scene
 * rows, the selection id combines the element id with the event's start time, and the clickstream
 * id is the last const of the element's composite id. Equality and hash code use only the element,
 * so title, product, image and event index do not affect them.
 */
package com.amazon.avod.xray.model;

import com.amazon.avod.clickstream.PageTypeIDSource;
import com.amazon.avod.imdb.IMDbParseUtilities;
import com.amazon.avod.imdb.xray.elements.MusicProduct;
import com.amazon.avod.imdb.xray.elements.XrayElement;
import com.amazon.avod.imdb.xray.events.XrayElementEvent;
import com.amazon.avod.xray.XraySelectableType;
import com.amazon.avod.xray.XraySelection;
import com.amazon.avod.xray.listener.OnViewInStoreListener;
import com.amazon.avod.xray.util.XraySelectionUtils;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * View Model for X-Ray music items shown in the in-scene detail view.
 */
public class XrayInSceneMusicViewModel extends XrayInSceneAbstractViewModel {

    private final XrayElement mElement;
    private final String mTitle;
    private final MusicProduct mProduct;
    private final String mClickstreamId;
    private final XraySelection mSelection;
    private final XrayImageViewModel mImageViewModel;
    private final OnViewInStoreListener mOnViewInStoreListener;

    public XrayInSceneMusicViewModel(@Nonnull final XrayElement element,
                                     @Nonnull final String title,
                                     @Nullable final MusicProduct product,
                                     @Nonnull final XrayImageViewModel xrayImageViewModel,
                                     @Nullable final OnViewInStoreListener onViewInStoreListener,
                                     final int eventIndex,
                                     @Nonnull final XrayElementEvent event) {

        // Music rows are never flagged as spoilers, unlike facts, which read the flag from the
        // fact itself.
        super(InSceneViewModelType.MUSIC, eventIndex, false);
        mElement = Preconditions.checkNotNull(element);
        mTitle = Preconditions.checkNotNull(title);
        // The product may be null, and getSecondaryText then returns an empty string instead of an
        // artist name.
        mProduct = product;
        mImageViewModel = Preconditions.checkNotNull(xrayImageViewModel);
        // The listener may be null, meaning the row offers no store action.
        mOnViewInStoreListener = onViewInStoreListener;

        Preconditions.checkNotNull(event);
        // mElement has already passed its null check above, so its id can be read safely here.
        final String musicSelectionId = XraySelectionUtils.generateSelectionId(mElement.getId(), event.getStartTime());
        mSelection = new XraySelection(XraySelectableType.MUSIC, musicSelectionId);
        mClickstreamId = IMDbParseUtilities.getLastConstFromCompositeId(element.getId());
    }

    @Nonnull
    @Override
    public CharSequence getPrimaryText() {
        return mTitle;
    }

    @Nonnull
    @Override
    public CharSequence getSecondaryText() {
        return mProduct == null ? "" : mProduct.getArtistDisplayName();
    }

    @Nonnull
    @Override
    public PageTypeIDSource getClickstreamIdSource() {
        return PageTypeIDSource.IMDB_SOUNDTRACK_ID;
    }

    @Nonnull
    @Override
    public String getClickstreamId() {
        return mClickstreamId;
    }

    @Nonnull
    @Override
    public String getRefMarkerPrefix() {
        return "scn_mus_";
    }

    @Nullable
    @Override
    public OnViewInStoreListener getOnViewInStoreListener() {
        return mOnViewInStoreListener;
    }

    /**
     * This prefix is returned even when no store listener was supplied.
     */
    @Nullable
    @Override
    public String getViewInStoreRefMarkerPrefix() {
        return "scn_mus_buy_";
    }

    @Override
    public XraySelection getSelection() {
        return mSelection;
    }

    /**
     * Rows compare equal when they wrap equal elements, even if they came from different events.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) { return true; }
        if (!(obj instanceof XrayInSceneMusicViewModel)) { return false; }

        final XrayInSceneMusicViewModel other = (XrayInSceneMusicViewModel) obj;
        return Objects.equal(other.mElement, mElement);
    }

    @Override
    public int hashCode() { return Objects.hashCode(mElement); }

    @Nullable
    @Override
    public XrayImageViewModel getImageViewModel() {
        return mImageViewModel;
    }

    @Nonnull
    @Override
    public String toString() {
        return String.format("%s [music=%s]", super.toString(), mElement);
    }
}
