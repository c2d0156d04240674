/*
 * Wraps a search result title model as an image view model. The constructor checks its inputs and
 * asks ImageUrlUtils for an image URL sized to the given width, height and pixel density. It keeps
 * that URL as a file identifier for image loading. The title model and identifier together define
 * equality and the cached hash, while the size spec is only carried for getImageSize.
 */
package com.amazon.avod.client.views.models;

import android.text.TextUtils;

import com.amazon.avod.core.SearchResultTitleModel;
import com.amazon.avod.graphics.url.ImageUrlUtils;
import com.amazon.avod.graphics.util.ImageSizeSpec;
import com.amazon.avod.graphics.views.models.ImageViewModel;
import com.amazon.sics.FileIdentifiers;
import com.amazon.sics.IFileIdentifier;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Contains data used to populate a search result view.
 *
 * This is an {@link com.amazon.avod.graphics.views.models.ImageViewModel}, including
 * the required image size for the underlying view.
 */
public class SearchResultViewModel implements ImageViewModel {
    private final SearchResultTitleModel mTitleModel;
    /**
     * Not final, but set only in the constructor; it stays null when the sized URL comes back
     * empty, which is why getUrlIdentifier is marked nullable.
     */
    private IFileIdentifier mImageUrlIdentifier;
    private final ImageSizeSpec mSizeSpec;
    /**
     * Lazily computed hash where zero means not yet computed, so a real hash of zero is recomputed
     * on every call.
     */
    private int mHashCode;

    /**
     * Create a ViewModel for a search result view.
     *
     * @throws NullPointerException if searchResultTitleModel or imageSizeSpec is null.
     * @throws IllegalArgumentException if the width in the image spec is 0
     */
    public SearchResultViewModel(final SearchResultTitleModel searchResultTitleModel,
                                 final ImageSizeSpec imageSizeSpec,
                                 final float pixelDensity) {
        Preconditions.checkNotNull(searchResultTitleModel, "TitleModel cannot be null");
        Preconditions.checkNotNull(imageSizeSpec, "size spec cannot be null");
        // Only the width is checked; the height is passed to the URL builder as given.
        Preconditions.checkArgument(imageSizeSpec.getWidth() > 0, "size spec width must be greater than 0. %s ", imageSizeSpec.getWidth());

        //set the required fields for SearchResultView
        mTitleModel = searchResultTitleModel;
        mSizeSpec = imageSizeSpec;

        final String fixedSizeImageUrl = ImageUrlUtils.getFixedSizeImageUrl(
                mTitleModel.getRawImageUrl(), imageSizeSpec.getWidth(), imageSizeSpec.getHeight(), pixelDensity);
        // An empty or null URL leaves mImageUrlIdentifier null instead of building an identifier
        // from it.
        if (!TextUtils.isEmpty(fixedSizeImageUrl)) {
            mImageUrlIdentifier = FileIdentifiers.valueOf(fixedSizeImageUrl, 0L);
        }
    }

    @Nonnull
    public SearchResultTitleModel getTitleModel() {
        return mTitleModel;
    }

    @Override
    @Nullable
    public IFileIdentifier getUrlIdentifier() {
        return mImageUrlIdentifier;
    }

    @Override
    public ImageSizeSpec getImageSize() {
        return mSizeSpec;
    }

    @Override
    public boolean isAdultContent() {
        return mTitleModel.isAdultContent();
    }

    @Override
    public boolean equals(final Object o) {
        boolean eq = true;

        if (o != this) {
            // Also covers null, since instanceof is false for null.
            if (!(o instanceof SearchResultViewModel)) {
                eq = false;
            } else {
                final SearchResultViewModel other = (SearchResultViewModel)o;

                // The size spec is left out, so two models that differ only in image size are
                // equal; hashCode uses the same two fields to stay consistent with this.
                if (!Objects.equal(other.getTitleModel(), this.getTitleModel())) {
                    eq = false;
                } else if (!Objects.equal(other.getUrlIdentifier(), this.getUrlIdentifier())) {
                    eq = false;
                }
            }
        }

        return eq;
    }

    @Override
    public int hashCode() {
        if (0 == mHashCode) {
            mHashCode = Objects.hashCode(getTitleModel(), getUrlIdentifier());
        }

        return mHashCode;
    }

    @Override
    public String toString() {
        return String.format("SearchResultViewModel[titleModel=%s, urlId=%s]", mTitleModel, mImageUrlIdentifier);
    }
}
