/*
 * Picks and builds the view controller for one CollectionModel. create rejects null arguments, and
 * only a TitleItem model moves on to createInner. createInner builds a GridPreviewViewController
 * only when the model's display context is GridPreview. The controller receives the three injected
 * collaborators, the activity, the model and the optional data status listener. Any other model
 * type or display context gives null, so callers must handle a null result.
 */
package com.amazon.avod.sections.viewcontrollers;

import com.amazon.avod.client.BaseActivity;
import com.amazon.avod.client.activity.offline.OfflineTransitionFeature;
import com.amazon.avod.client.clicklistener.ClickListenerFactory;
import com.amazon.avod.graphics.supplier.DrawableSupplierFactory;
import com.amazon.avod.sections.collections.CollectionModel;
import com.amazon.avod.sections.collections.DataStatusListener;
import com.amazon.avod.sections.collections.TitleCollectionModel;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;
import javax.inject.Inject;

/**
 * Factory class that knows how to construct the correct collection view controller for the given {@link CollectionModel}
 */
@NotThreadSafe
public class CollectionViewControllerFactory {
    private final ClickListenerFactory mClickListenerFactory;
    private final DrawableSupplierFactory mDrawableSupplierFactory;
    private final OfflineTransitionFeature mOfflineTransitionFeature;

    @Inject
    CollectionViewControllerFactory(@Nonnull final ClickListenerFactory clickListenerFactory,
                                    @Nonnull final DrawableSupplierFactory drawableSupplierFactory,
                                    @Nonnull final OfflineTransitionFeature offlineTransitionFeature) {
        mClickListenerFactory = Preconditions.checkNotNull(clickListenerFactory, "ClickListenerFactory");
        mDrawableSupplierFactory = Preconditions.checkNotNull(drawableSupplierFactory, "DrawableSupplierFactory");
        mOfflineTransitionFeature = Preconditions.checkNotNull(offlineTransitionFeature, "OfflineTransitionFeature");
    }

    /**
     * @param baseActivity - The parent {@link BaseActivity}
     * @param model - The model holding the specific information about the view controller.
     * @param dataStatusListener - An optional listener which will be notified of data status changes for the collection
     */
    @Nullable
    public TitleCollectionViewController create(@Nonnull final BaseActivity baseActivity,
                                                @Nonnull final CollectionModel model,
                                                @Nonnull final Optional<DataStatusListener> dataStatusListener) {
        Preconditions.checkNotNull(baseActivity, "BaseActivity");
        Preconditions.checkNotNull(model, "CollectionModel");
        // The cast assumes that any model reporting TitleItem is a TitleCollectionModel; any other
        // implementation would throw ClassCastException. For example, a TitleCollectionModel with
        // GridPreview yields a GridPreviewViewController.
        return model.getType() == CollectionModel.Type.TitleItem ? createInner(baseActivity, (TitleCollectionModel) model, dataStatusListener) : null;
    }

    @Nullable
    private TitleCollectionViewController createInner(@Nonnull final BaseActivity baseActivity,
                                                      @Nonnull final TitleCollectionModel model,
                                                      @Nonnull final Optional<DataStatusListener> dataStatusListener) {
        // The listener Optional is passed through unchanged and is not null-checked here; the
        // caller passes Optional.absent() when no status callbacks are wanted.
        return model.getDisplayContext() == TitleCollectionModel.DisplayContext.GridPreview ? new GridPreviewViewController
                (baseActivity, mClickListenerFactory, mDrawableSupplierFactory, mOfflineTransitionFeature, model, dataStatusListener) : null;
    }
}
