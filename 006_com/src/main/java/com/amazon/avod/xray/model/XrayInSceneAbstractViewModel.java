package com.amazon.avod.xray.model;

import com.amazon.avod.R;
import com.amazon.avod.xray.XraySelectionSource;
import com.amazon.avod.xray.listener.OnViewInStoreListener;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Base type for in-scene tiles. The tile type fixes the layout, and subclasses must give their own
 * equality.
 */
public abstract class XrayInSceneAbstractViewModel implements XraySelectionSource {
    /**
     * Each tile type carries the layout resource used for its tile. A new type needs its own
     * layout id.
     */
    public enum InSceneViewModelType {
        ACTOR(R.layout.xray_in_scene_actor_tile_layout),
        FACT(R.layout.xray_in_scene_fact_tile_layout),
        MUSIC(R.layout.xray_in_scene_music_tile_layout);

        public int getLayoutId() {
            return mLayoutId;
        }

        private final int mLayoutId;

        InSceneViewModelType(final int layoutId) {
            mLayoutId = layoutId;
        }
    }
    
    private final InSceneViewModelType mType;
    private final int mEventIndex;
    private final boolean mIsSpoiler;
    
    public XrayInSceneAbstractViewModel(final @Nonnull InSceneViewModelType type,
                                        final int eventIndex,
                                        final boolean isSpoiler) {
        mType = Preconditions.checkNotNull(type);
        // The event index is stored as given, with no range check.
        mEventIndex = eventIndex;
        mIsSpoiler = isSpoiler;
    }
    
    public int getEventIndex() {
        return mEventIndex;
    }
    
    public int getLayoutId() {
        return mType.getLayoutId();
    }
    
    public InSceneViewModelType getModelType() {
        return mType;
    }

    public boolean isSpoiler() {
        return mIsSpoiler;
    }

    /**
     * Redeclared abstract so that subclasses must define equals and hashCode rather than inherit
     * identity equality.
     */
    @Override
    public abstract boolean equals(Object object);

    @Override
    public abstract int hashCode();

    /**
     * @return The primary text for the item.  Most of the time this is the "name" of the item itself.
     */
    public abstract CharSequence getPrimaryText();

    /**
     * @return The secondary text for the item if there is any, or <code>null</code> if no secondary text
     * is available.  Most of the time this text will either be the relationship of the item to the
     * thing that is in the scene (such as an Actor's relationship to a character), or some descriptive text.
     */
    public abstract CharSequence getSecondaryText();

    /**
     * Provides the ref marker prefix for the view.
     * @return The ref marker prefix for the item.
     */
    public abstract String getRefMarkerPrefix();
    
    /**
     * Returns the webservice parameterized image view model for the item.
     */
    @Nullable
    public abstract XrayImageViewModel getImageViewModel();

    /**
     * Implementing classes should return the non-{@code null} target ID to be reported for clickstream purposes
     * that is associated with a store links for, for example, buying the item, if store links are provided.
     *
     * @return The non-{@code null} target ID to be reported for clickstream purposes that is associated with the
     * store links if {@link #getOnViewInStoreListener()} returns non-{@code null}, or {@code null} if no store links
     * are provided.
     */
    @Nullable
    public abstract String getViewInStoreRefMarkerPrefix();

    /**
     * Returns the action to perform when the View In Store header is clicked.  If this
     * returns {@code null} then the View In Store row should not be displayed.
     * @return The listener to use for View In Store clicks, or {@code null} if no View In Store
     * row should be shown.
     */
    @Nullable
    public abstract OnViewInStoreListener getOnViewInStoreListener();

    @Override
    public String toString() {
        // Shows both the layout id and the type, because the layout id alone does not name the
        // tile kind.
        return String.format("%s [layoutId %d, modelType %s]",
                getClass().getSimpleName(),
                mType.getLayoutId(),
                mType);
    }
}
