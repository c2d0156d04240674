/*
 * Rebuilds the controller's flattened image index whenever the observed adapter reports that its
 * data changed or became invalid, by passing the same stored source to
 * SlidingImageAdapterController.rebuild. Both callbacks take the same path. The controller must
 * already be initialized, or its state check throws. Each rebuild evicts all cached images to
 * disk.
 */
package com.amazon.avod.xray.card.controller.slidingwindow;

import android.database.DataSetObserver;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * A {@link DataSetObserver} for the {@link SlidingImageAdapter}
 */
public class SlidingImageAdapterDataSetObserver extends DataSetObserver {
    private final SlidingImageAdapterController mSlidingImageAdapterController;
    private final SlidingImageAdapter.SlidingImageSource mSlidingImageSource;

    /**
     * @param controller The controller to notify if the dataset of the source adapter changes.
     * @param slidingImageSource The source.
     */
    public SlidingImageAdapterDataSetObserver(@Nonnull final SlidingImageAdapterController controller,
        @Nonnull final SlidingImageAdapter.SlidingImageSource slidingImageSource) {
        mSlidingImageAdapterController = Preconditions.checkNotNull(controller, "Controller is required to invoke the #rebuild on data set changes");
        mSlidingImageSource = Preconditions.checkNotNull(slidingImageSource, "Source of data is required to invoke the #rebuild on data set changes");
    }

    @Override
    public void onChanged() {
        super.onChanged();
        rebuild();
    }

    @Override
    public void onInvalidated() {
        super.onInvalidated();
        rebuild();
    }

    /**
     * Reuses the source given at construction, so that source must already reflect the new data
     * when the callback fires, since the rebuild reads its size and images fresh each time.
     */
    private void rebuild() {
        mSlidingImageAdapterController.rebuild(mSlidingImageSource);
    }
}
