/*
 * Immutable CollectionModel whose type is always TitleItem. It holds a display context, a required
 * header, an optional subheader, a list of cover art titles and an optional remove action.
 * CollectionViewControllerFactory reads getType and then getDisplayContext to decide which view
 * controller to build for it.
 */
package com.amazon.avod.sections.collections;

import com.amazon.avod.core.CoverArtTitleModel;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * A device side representation of a {@code collection} element which is of title
 * type, as defined by {@code GetSections} service entity.
 * 
 */
@Immutable
public class TitleCollectionModel implements CollectionModel {

    /**
     * GridPreview is the only value, and it is the only context for which the controller factory
     * returns a controller.
     */
    public enum DisplayContext {
        GridPreview
    }

    private final DisplayContext mDisplayContext;
    private final String mHeaderText;
    private final String mSubheaderText;
    private final ImmutableList<CoverArtTitleModel> mCoverArtData;
    private final Optional<RemoveAction> mRemoveAction;

    public TitleCollectionModel(final DisplayContext displayContext,
                                @Nonnull final String headerText,
                                @Nullable final String subheaderText,
                                @Nonnull final ImmutableList<CoverArtTitleModel> coverArtData,
                                @Nonnull Optional<RemoveAction> removeAction) {
        this.mDisplayContext = Preconditions.checkNotNull(displayContext, "DisplayContext");
        this.mHeaderText = Preconditions.checkNotNull(headerText, "headerText");
        // The subheader is the only field that is not null-checked, so a null here means no
        // subheader and getSubheaderText may return null.
        this.mSubheaderText = subheaderText;
        this.mCoverArtData = Preconditions.checkNotNull(coverArtData, "CoverArtData");
        // A missing remove action must be passed as Optional.absent(); a null throws
        // NullPointerException.
        this.mRemoveAction = Preconditions.checkNotNull(removeAction, "RemoveAction");
    }

    @Override
    @Nonnull
    public Type getType() {
        // Returns TitleItem whatever the field values are, which is what lets the controller
        // factory cast a TitleItem model to this class.
        return Type.TitleItem;
    }

    @Nonnull
    public DisplayContext getDisplayContext() {
        return mDisplayContext;
    }

    @Nonnull
    public String getHeaderText() {
        return this.mHeaderText;
    }

    @Nullable
    public String getSubheaderText() {
        return this.mSubheaderText;
    }

    @Nonnull
    public ImmutableList<CoverArtTitleModel> getCoverArtData() {
        return this.mCoverArtData;
    }

    @Nonnull
    @Override
    public Optional<RemoveAction> getRemoveAction() {
        return this.mRemoveAction;
    }
}
