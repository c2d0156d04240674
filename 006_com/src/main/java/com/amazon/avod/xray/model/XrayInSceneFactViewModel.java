/*
 * Turns one trivia fact from an X-Ray element event into an in-scene list row. The fact's type
 * label is the primary text, the fact text is the secondary text, and the row has no image or
 * store action. The selection id combines the fact id with the event's start time, and the
 * clickstream id is the last const taken from the fact's composite id. Equality and hash code use
 * only the wrapped fact, so rows built from the same fact at different event indices compare
 * equal.
 */
package com.amazon.avod.xray.model;

import com.amazon.avod.clickstream.PageTypeIDSource;
import com.amazon.avod.imdb.IMDbParseUtilities;
import com.amazon.avod.imdb.xray.elements.XrayFact;
import com.amazon.avod.imdb.xray.events.XrayElementEvent;
import com.amazon.avod.xray.XraySelectableType;
import com.amazon.avod.xray.XraySelection;
import com.amazon.avod.xray.listener.OnViewInStoreListener;
import com.amazon.avod.xray.util.XraySelectionUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * View Model for X-Ray fact items shown in the in-scene detail view.
 */
public class XrayInSceneFactViewModel extends XrayInSceneAbstractViewModel {

    private final XrayFact mFact;
    private final String mFactTypeString;
    private final XraySelection mSelection;
    private final String mClickstreamId;

    /**
     * The fact is null-checked inside getIsSpoiler, which runs in the super call, so a null fact
     * fails before any field is assigned.
     */
    @VisibleForTesting
    XrayInSceneFactViewModel(@Nonnull final XrayFact fact,
                             @Nonnull final String factTypeString,
                             final int eventIndex,
                             @Nonnull final XrayElementEvent event) {
        super(InSceneViewModelType.FACT, eventIndex, getIsSpoiler(fact));
        mFact = fact;
        mFactTypeString = Preconditions.checkNotNull(factTypeString);

        Preconditions.checkNotNull(event);
        // The selection id includes the event start time, so one fact shown by two events at
        // different start times yields two distinct selections.
        final String factSelectionId = XraySelectionUtils.generateSelectionId(fact.getId(), event.getStartTime());
        mSelection = new XraySelection(XraySelectableType.FACT, factSelectionId);
        mClickstreamId = IMDbParseUtilities.getLastConstFromCompositeId(fact.getId());
    }

    /**
     * Static because it is evaluated as a super(...) argument, before instance state exists; it is
     * also where a null fact is rejected.
     */
    private static boolean getIsSpoiler(@Nonnull final XrayFact fact) {
        Preconditions.checkNotNull(fact);
        return fact.isSpoiler();
    }

    @Nonnull
    public XrayFact getFact() {
        return mFact;
    }

    @Nonnull
    @Override
    public CharSequence getPrimaryText() {
        return mFactTypeString;
    }

    @Nonnull
    @Override
    public CharSequence getSecondaryText() {
        return mFact.getText();
    }

    @Nonnull
    @Override
    public PageTypeIDSource getClickstreamIdSource() {
        return PageTypeIDSource.IMDB_TRIVIA_ID;
    }

    @Nonnull
    @Override
    public String getClickstreamId() {
        return mClickstreamId;
    }

    @Nonnull
    @Override
    public String getRefMarkerPrefix() {
        return "scn_triv_";
    }

    @Override
    public XraySelection getSelection() {
        return mSelection;
    }

    /**
     * Compares only the fact; type string, event index and selection are ignored.
     */
    @Override
    public boolean equals(final Object obj) {

        if (obj == this) { return true; }
        if (!(obj instanceof XrayInSceneFactViewModel)) { return false; }

        final XrayInSceneFactViewModel other = (XrayInSceneFactViewModel) obj;
        return Objects.equal(other.mFact, mFact);

    }

    @Override
    public int hashCode() { return Objects.hashCode(mFact); }

    /**
     * Fact rows never carry an image, store listener or store ref marker, so these three getters
     * return null.
     */
    @Nullable
    @Override
    public XrayImageViewModel getImageViewModel() {
        return null;
    }

    @Nullable
    @Override
    public OnViewInStoreListener getOnViewInStoreListener() {
        return null;
    }

    @Nullable
    @Override
    public String getViewInStoreRefMarkerPrefix() {
        return null;
    }

    @Nonnull
    @Override
    public String toString() {
        return String.format("%s [fact= %s] ",  super.toString(), mFact);
    }
}
