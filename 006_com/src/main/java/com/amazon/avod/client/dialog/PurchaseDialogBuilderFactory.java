package com.amazon.avod.client.dialog;

import android.app.Activity;

import com.amazon.avod.client.dialog.internal.DefaultPurchaseDialogBuilder;
import com.amazon.avod.util.MarketplaceAwarePriceFormatter;
import com.google.common.base.Preconditions;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

/**
 * A Dialog Builder for displaying dialog boxes regarding purchase of an item.
 * Use the {@link DialogBuilderFactory} for generic dialog needs.
 */
public class PurchaseDialogBuilderFactory {

    /**
     * Process-wide instance; it stays unusable until initialize is called.
     */
    private static final PurchaseDialogBuilderFactory INSTANCE = new PurchaseDialogBuilderFactory();
    /**
     * One formatter is shared by every builder this factory creates.
     */
    private final MarketplaceAwarePriceFormatter mMarketplaceAwarePriceFormatter = new MarketplaceAwarePriceFormatter();
    private AtomicBoolean mIsInitialized = new AtomicBoolean(false);
    private PurchaseDialogResourceProvider mDialogResourceProvider;

    private PurchaseDialogBuilderFactory() {
        // Prevent external instantiation
    }

    /**
     * Gets the instance of the purchase dialog builder factory.
     *
     * @return a purchase dialog builder factory instance
     */
    @Nonnull
    public static PurchaseDialogBuilderFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Initializes the builder with a provider from which resources used for building the dialog are obtained.
     *
     * @param purchaseDialogResourceProvider the provider of layouts, strings and IDs for the dialog
     */
    public void initialize(@Nonnull final PurchaseDialogResourceProvider purchaseDialogResourceProvider) {
        // A null provider throws NullPointerException before the flag is set. Calling initialize
        // again replaces the provider for later builders.
        mDialogResourceProvider = Preconditions.checkNotNull(purchaseDialogResourceProvider, "PurchaseDialogResourceProvider cannot be null");
        // The flag is set only after the provider is stored, so newBuilder's check passes once a
        // non-null provider is in place.
        mIsInitialized.getAndSet(true);
    }

    /**
     * The given formatter is ignored; this simply delegates to {@link #newBuilder(Activity)}.
     *
     * @deprecated use {@link #newBuilder(Activity)}
     * @return A new {@code Builder} to create a Purchase DialogBuilder
     */
    @Deprecated
    public PurchaseDialogBuilder newBuilder(final Activity activity, final MarketplaceAwarePriceFormatter marketplaceAwarePriceFormatter) {
        // The formatter argument is ignored; the shared formatter is used instead.
        return newBuilder(activity);
    }

    /**
     * @return A new {@code Builder} to create a Purchase DialogBuilder
     */
    public PurchaseDialogBuilder newBuilder(final Activity activity) {
        // Throws IllegalStateException if initialize has not been called yet.
        Preconditions.checkState(mIsInitialized.get(), "Must call initialize before using PurchaseDialogBuilderFactory");
        return new DefaultPurchaseDialogBuilder(activity, mMarketplaceAwarePriceFormatter, mDialogResourceProvider);
    }
}
