/*
 * Pairs a navigation-bar thumbnail item with its ThumbnailViewModelType, and checks when it is
 * built that the item is an instance of the class the type names. Callers read the pair back and
 * ask whether the item is an XrayImageViewModel with a URL, so that an image can be drawn.
 * Equality covers both fields, so equal pairs collapse in hashed collections.
 */
package com.amazon.avod.xray.model;

import com.amazon.avod.util.CastUtils;
import com.amazon.avod.xray.navbar.view.ThumbnailViewModelType;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/*
 * Represents a thumbnail item together with its type
 */
public class ThumbnailViewModel {
    private final Object mItem;
    private final ThumbnailViewModelType mItemType;

    public ThumbnailViewModel(@Nonnull final Object item, @Nonnull final ThumbnailViewModelType itemType) {
        Preconditions.checkNotNull(itemType);
        Preconditions.checkNotNull(item);
        // Rejects an item whose class does not match its type, so callers can cast getItem by its
        // type; both null checks come first, so this line never sees a null.
        Preconditions.checkArgument(itemType.getItemClass().isInstance(item));
        this.mItem = item;
        this.mItemType = itemType;
    }

    public ThumbnailViewModelType getItemType() {
        return this.mItemType;
    }

    public Object getItem() {
        return this.mItem;
    }

    @Nullable
    public XrayImageViewModel getThumbnailImageViewModel() {
        return CastUtils.castTo(getItem(), XrayImageViewModel.class);
    }

    public boolean hasImage() {
        final XrayImageViewModel imageViewModel = getThumbnailImageViewModel();
        // True only for an image view model whose URL identifier is set; an image view model with
        // a null identifier counts as having no image.
        return (imageViewModel != null && imageViewModel.getUrlIdentifier() != null);
    }

    public static int getNumberModelTypes() {
        return ThumbnailViewModelType.values().length;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.mItem, this.mItemType);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final ThumbnailViewModel that = (ThumbnailViewModel)obj;
        if (this.mItemType != that.mItemType) {
            return false;
        }
        if (!Objects.equal(this.mItem, that.mItem)) {
            return false;
        }
        return true;
    }
}
