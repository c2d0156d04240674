package com.amazon.avod.xray.navbar.view;

import android.view.View;

import com.amazon.avod.R;
import com.amazon.avod.xray.model.XrayAppearanceViewModel;
import com.amazon.avod.xray.model.XrayFactViewModel;
import com.amazon.avod.xray.model.XrayMusicViewModel;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Maps each X-Ray item view model type to its thumbnail view, ref marker prefix and layout.
 *
 */
public enum ThumbnailViewModelType {
    /**
     * Each constant ties a model class to its thumbnail view class, the ref marker prefix and the
     * layout id.
     */
    APPEARANCE (XrayAppearanceViewModel.class, XrayCastThumbnailView.class,
                "bbl_bio_", R.layout.xray_cast_thumbnail_view),
    FACT (XrayFactViewModel.class, XrayFactThumbnailView.class,
            "bbl_triv_", R.layout.xray_fact_thumbnail_view),
    MUSIC (XrayMusicViewModel.class, XrayMusicThumbnailView.class,
            "bbl_mus_", R.layout.xray_music_thumbnail_view);

    private final Class<?> mModelClazz;
    private final Class<? extends View> mViewClazz;
    private final String mRefMarkerPrefix;
    private final int mLayoutId;

    /**
     * Called to retrieve the ref marker prefix for the provided class.
     */
    @Nonnull
    public String getRefMarkerPrefix() {
        return mRefMarkerPrefix;
    }

    /**
     * Retrieve the layout id for this item.
     */
    public int getLayoutId() {
        return mLayoutId;
    }

    /**
     * @return The {@link Class} of the {@link Object} that this thumbnail view stores.
     */
    @Nonnull
    public Class<?> getItemClass() {
        return mModelClazz;
    }

    /**
     * @return the {@link Class} of the {@link View} that provides the thumbnail through this type.
     */
    @Nonnull
    public Class<? extends View> getViewClass() {
        return mViewClazz;
    }

    /**
     * A null class or prefix throws while the enum initializes, so the type fails to load. The
     * layout id is not checked.
     */
    private ThumbnailViewModelType(@Nonnull final Class<?> modelClazz,
            @Nonnull final Class<? extends View> viewClazz,
            @Nonnull final String refMarkerPrefix,
            final int layoutId) {

        mRefMarkerPrefix = Preconditions.checkNotNull(refMarkerPrefix);
        mModelClazz = Preconditions.checkNotNull(modelClazz);
        mViewClazz = Preconditions.checkNotNull(viewClazz);
        mLayoutId = layoutId;
    }

}
