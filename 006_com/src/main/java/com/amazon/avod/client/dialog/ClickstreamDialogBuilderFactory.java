package com.amazon.avod.client.dialog;

import android.app.Activity;

import com.amazon.avod.clickstream.ui.ClickstreamUILogger;
import com.amazon.avod.client.dialog.internal.ClickstreamDialogBuilder;
import com.amazon.avod.client.dialog.internal.DialogTransformer;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Creates {@link ClickstreamDialogBuilder}s, which log clickstream events for the dialogs
 * they build.
 */
public class ClickstreamDialogBuilderFactory implements DialogBuilderFactory {
    /**
     * This eager singleton is unusable until initialize has been called.
     */
    private static final ClickstreamDialogBuilderFactory INSTANCE = new ClickstreamDialogBuilderFactory();

    private final DialogTransformer mTransformer;
    private final ClickstreamUILogger mClickstreamLogger;
    private boolean mIsInitialized;

    /*
     * The fields below define views that can exist within a dialog.
     */

    /** The refmarker ID for dialog shown page info change event. */
    private int mDialogShownRefMarkerId;
    /** The layout resourceId for the title view including a close button. */
    private int mTitleLayoutResId;
    /** The view id of the dialog's title within the custom view. */
    private int mTitleViewId;
    /** The view id of the custom view's close button. */
    private int mTitleCloseButtonViewId;

    /**
     * The default wiring uses the clickstream logger singleton.
     */
    private ClickstreamDialogBuilderFactory() {
        this(new DialogTransformer(), ClickstreamUILogger.getInstance());
    }

    @VisibleForTesting
    ClickstreamDialogBuilderFactory(
            final DialogTransformer transformer,
            final ClickstreamUILogger clickstreamLogger) {
        mTransformer = transformer;
        mClickstreamLogger = clickstreamLogger;
    }

    @Nonnull
    public static ClickstreamDialogBuilderFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Initializes the factory with a given {@link DialogResourceProvider} that can be used to
     * retrieve info about an alert dialog's views.  Must be called before {@link #newBuilder(Activity)}.
     *
     * @param dialogResourceProvider the dialog view info provider
     */
    public void initialize(@Nonnull final DialogResourceProvider dialogResourceProvider) {
        // The ids are copied once. Later changes in the provider are not seen, and calling
        // initialize again overwrites these values.
        mDialogShownRefMarkerId = dialogResourceProvider.getPageInfoChangeRefMarker();
        mTitleLayoutResId = dialogResourceProvider.getTitleWithCloseLayoutResId();
        mTitleViewId = dialogResourceProvider.getTitleViewId();
        mTitleCloseButtonViewId = dialogResourceProvider.getCloseButtonViewId();
        // The flag is set only after every id has been copied.
        mIsInitialized = true;
    }

    @Override
    public DialogBuilder newBuilder(final Activity activity) {
        // Throws IllegalStateException when initialize has not been called.
        Preconditions.checkState(mIsInitialized,
                "Must call initialize before using " + ClickstreamDialogBuilderFactory.class.getSimpleName());

        return new ClickstreamDialogBuilder(activity, mTransformer, mClickstreamLogger,
                mDialogShownRefMarkerId, mTitleLayoutResId, mTitleViewId, mTitleCloseButtonViewId);
    }
}
